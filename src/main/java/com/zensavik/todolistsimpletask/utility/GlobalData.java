/*
 * Static helpers for the app: a network check, runtime-permission checks and requests for storage
 * and contacts, social-page links that prefer an installed app and fall back to web URLs, opening
 * the store page, and making sure the daily AlarmReceiver broadcast is scheduled. Each call works
 * only from its arguments and the system services, except checkAlarm, which reads the stored hour
 * and minute from SettingPrefrences.
 */
package com.zensavik.todolistsimpletask.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.zensavik.todolistsimpletask.taskmanager.AlarmReceiver;

import java.util.Calendar;

public class GlobalData {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, hence the null test before
        // isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean check_storage_permission(Context context) {
        int hasStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return hasStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    public static void request_storage_permission(Activity activity, int REQUEST_CODE_ASK_PERMISSIONS) {
        // Below API 23 nothing is requested and no permission-result callback follows, since
        // permissions are granted at install there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Returns true below API 23 and for any permission outside the two listed. For a listed one it
     * returns shouldShowRequestPermissionRationale, which is false after the user chose "don't ask
     * again" and also before the first request.
     */
    public static boolean check_permission_dont_ask(Activity context, String my_permission) {
        boolean check = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            for (String permission : permissions) {
                if (my_permission.equals(permission))
                    check = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
            }
        }
        return check;
    }


    public static boolean check_contact_permission(Context context) {
        int hasContactsPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        return hasContactsPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static void request_contact_permission(Activity activity, int REQUEST_CODE_ASK_PERMISSIONS) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_ASK_PERMISSIONS);
    }

    public static int Min_Len = 0;


    public static String getFacebookPageURL(Context context, String FACEBOOK_URL, String FACEBOOK_PAGE_ID) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // An installed app at or above this versionCode gets the facewebmodal link wrapping
            // the full page URL, a lower one gets the page-id link, and no installed app gets the
            // plain URL.
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    public static String getTwitterPageURL(Context context, String Twitter_PAGE_ID) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo("com.twitter.android", 0);
            // The app link is returned only when the PackageInfo's string form equals the package
            // name; otherwise, and when the app is absent, the web profile URL is used.
            if (pkgInfo.toString().equals("com.twitter.android")) {
                try {
                    return "twitter://user?screen_name=" + Twitter_PAGE_ID;
                } catch (Exception e) {
                    return "https://twitter.com/#!/" + Twitter_PAGE_ID;
                }
            } else {
                return "https://twitter.com/" + Twitter_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "https://twitter.com/" + Twitter_PAGE_ID;
        }
    }

    /**
     * Returns an Intent instead of a string: the app path targets a named activity with the
     * community path as an extra, and the other paths open the web community page.
     */
    public static Intent getGooglePlPageURL(Context context, String GooglePlus_PAGE_ID) {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo("com.google.android.apps.plus", 0);
            if (pkgInfo.toString().equals("com.google.android.apps.plus")) {
                String communityPage = "communities/" + GooglePlus_PAGE_ID;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
                intent.putExtra("customAppUri", communityPage);
                return intent;
            } else {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/" + GooglePlus_PAGE_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://plus.google.com/communities/" + GooglePlus_PAGE_ID));
        }
    }

    public static void loadPlayStore(Context context, String appPackageName) {
        try {
            // The market scheme needs a store app to handle it; with none,
            // ActivityNotFoundException switches to the web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void checkAlarm(Context context) {
        boolean alarmUp = false;
        Intent pintent = new Intent(context, AlarmReceiver.class);
        pintent.putExtra("id", 0);
        pintent.putExtra("ontime", false);

        // FLAG_NO_CREATE returns null when no matching broadcast exists, so true here means no
        // alarm is armed yet. Matching uses the component and request code 0, not the extras.
        alarmUp = (PendingIntent.getBroadcast(context, 0, pintent, PendingIntent.FLAG_NO_CREATE) == null);
        if (alarmUp) {
            // arm the daily summary at the stored time, as the settings' time picker does
            SettingPrefrences settingPrefrences = new SettingPrefrences(context);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, settingPrefrences.getDefaultHour());
            calendar.set(Calendar.MINUTE, settingPrefrences.getDefaultMin());
            calendar.set(Calendar.SECOND, 0);
            // Example with a stored time of 8:30: at 9:00 the first run moves to tomorrow at 8:30;
            // at 7:00 it stays today at 8:30.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1);
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Repeats once a day and wakes the device; request code 0 with the same intent lets
            // later checks find this alarm.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(context, 0, pintent, 0));
        }
    }


}
