/*
 * Runs the work for each alarm that AlarmReceiver forwards, building on WakeReminderIntentService
 * through doReminderWork. Every run first tries the Monday database backup. Then, if notifications
 * are enabled, it either posts a per-task notification (ontime true) with Edit and Finish actions,
 * optional speech and a widget update, or posts the day summary from notifyToday. A repeating task
 * also gets its next alarm armed by reset_repeating_alarm, which sends the same id and ontime
 * extras back to AlarmReceiver. Notification ids and PendingIntent request codes are the task id
 * cast to int.
 */
package com.zensavik.todolistsimpletask.taskmanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.custom.ExportImportDatabase;
import com.zensavik.todolistsimpletask.todolist.AddNewEventActivity;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.todolist.SimpleWidgetProvider;
import com.zensavik.todolistsimpletask.todolist.SpeechService;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.GlobalData;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import java.io.File;
import java.util.Calendar;

public class ReminderService extends WakeReminderIntentService {

    /**
     * Both are created in doReminderWork only when id is not -1; backup_data can run before they
     * are set.
     */
    DatabaseHandler db;
    SettingPrefrences settingPrefrences;
    public ReminderService() {
        super("ReminderService");
    }


    @Override
    void doReminderWork(Intent intent) {
        // Runs before the id check, so the backup also happens for alarms that carry no id.
        backup_data();
        long id = intent.getLongExtra("id", -1);
        boolean ontime = intent.getBooleanExtra("ontime", false);
        String title = "",content="";
        boolean notify = false;
        // An id of -1 means the alarm carried none, and nothing is posted.
        if (id != -1) {
            settingPrefrences = new SettingPrefrences(ReminderService.this);
            db = new DatabaseHandler(ReminderService.this);
            // With notifications switched off, neither the task notification nor the summary is
            // posted, and repeating alarms are not re-armed either.
            if(settingPrefrences.checkNotification()) {

                MyEvent event=null;
                if (ontime) {
                    event = db.getMyEvent(id);
                    // Decides whether to stay silent: type 2 returns, and so does type 1 on a
                    // non-repeating task (repeat_id 1). Any repeat_id above 1 overrides both,
                    // re-arms the next occurrence and notifies; for example, type 1 with repeat_id
                    // 3 re-arms a week ahead and still notifies.
                    boolean flag_return = false;
                    if (event == null) return;
                    if (event.getType() == 2) flag_return = true;
                    if (event.getType() == 1 && event.getRepeat_id() == 1) flag_return = true;
                    if (event.getRepeat_id() > 1) {
                        flag_return = false;
                        reset_repeating_alarm(event);
                    }
                    if (flag_return) return;
                    title = event.getTitle();
                    content = "Task for today";
                    notify = true;
                } else {
                    // The summary path never sets notify, so the block below runs only for on-time
                    // tasks; notifyToday posts its own notification.
                    if (!settingPrefrences.checkDaySummary()) return;
                    notifyToday(id);
                }

                if (notify) {
                    NotificationManager mNotifyManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                    Intent show = new Intent(ReminderService.this,MainActivity.class);
                    show.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Content and Edit both use PendingIntent.getActivity with request code id,
                    // but they target different activities, so Android keeps them as separate
                    // PendingIntents.
                    PendingIntent pendingIntent = PendingIntent.getActivity(ReminderService.this, (int) id, show, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Set required fields, including the small icon, the
                    // notification title, and text.
                    mBuilder.setContentTitle(title)
                            .setContentText(content)
                            .setSmallIcon(getNotificationIcon())
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mBuilder.setPriority(Notification.PRIORITY_MAX);
                    }
                    if (settingPrefrences.checkVibrate()) {
                        // Alternating 1000 ms values: wait, vibrate, wait, vibrate, wait.
                        long[] pattern = {1000, 1000, 1000, 1000, 1000};
                        mBuilder.setVibrate(pattern);
                    }
                    mBuilder.setSound(Uri.parse(settingPrefrences.getRingtone()));

                    Intent editIntent = new Intent(ReminderService.this, AddNewEventActivity.class);
                    // The whole MyEvent is put in the extras so AddNewEventActivity receives the
                    // task; putExtra accepts it only as a Parcelable or Serializable.
                    editIntent.putExtra("event", event);
                    PendingIntent pendingIntentEdit = PendingIntent.getActivity(ReminderService.this, (int) id, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent intent_finish = new Intent(ReminderService.this, FinishReceiver.class);
                    intent_finish.setAction("finish");
                    // FinishReceiver reads this id to update the event and to cancel this same
                    // notification id.
                    intent_finish.putExtra("id", id);
                    PendingIntent pendingIntentFinish = PendingIntent.getBroadcast(ReminderService.this, (int) id, intent_finish, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.addAction(R.drawable.ic_mode_edit, "Edit", pendingIntentEdit);
                    mBuilder.addAction(R.drawable.ic_check_box, "Finish", pendingIntentFinish);
                    // Post a notification
                    mNotifyManager.notify((int) id, mBuilder.build());

                    if (settingPrefrences.checkVoice()) {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.HOUR runs 0 to 11 and neither part is zero-padded, so 3:05 PM
                        // gives 3:5PM.
                        String s = calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE);
                        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                            s = s + "PM";
                        } else {
                            s = s + "AM";
                        }
                        String message = title+" at "+s;

                        Intent i = new Intent();
                        i.setClass(this, SpeechService.class);
                        i.putExtra("MESSAGE", message);
                        // Language setting 0 sends changeLang true to SpeechService; any other
                        // value sends false.
                        if (settingPrefrences.getLanguage() == 0) {
                            i.putExtra("changeLang", true);
                        } else {
                            i.putExtra("changeLang", false);
                        }
                        ReminderService.this.startService(i);

                    }
                    update_widget();
                }
            }
        }

    }

    /**
     * Exports the database only on Mondays and only with storage permission; since it runs for
     * every alarm, several exports can happen on one Monday. The exported file name is saved only
     * when the file is non-empty, and settingPrefrences is created here if doReminderWork has not
     * yet done so.
     */
    private void backup_data(){
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if(GlobalData.check_storage_permission(ReminderService.this) && week == Calendar.MONDAY) {
            ExportImportDatabase eid = new ExportImportDatabase(ReminderService.this);
            File res = eid.exportDb();
            if(res.length()>0) {
                Log.e("ReminderService","....backup..."+res.getName());
                if (settingPrefrences == null) {
                    settingPrefrences = new SettingPrefrences(ReminderService.this);
                }
                settingPrefrences.putExportFile(res.getName());
            }
        }
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE carrying the ids of all SimpleWidgetProvider widgets and
     * an empty data string.
     */
    public void update_widget(){
        AppWidgetManager man = AppWidgetManager.getInstance(ReminderService.this);
        int[] ids = man.getAppWidgetIds(new ComponentName(ReminderService.this,SimpleWidgetProvider.class));
        Intent updateIntent = new Intent();
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(SimpleWidgetProvider.WIDGET_IDS_KEY, ids);

        updateIntent.putExtra(SimpleWidgetProvider.WIDGET_DATA_KEY, "");
        this.sendBroadcast(updateIntent);
    }

    /**
     * Computes the next occurrence from today and arms it under the task id. With isTime above 0,
     * repeat_id 2 gives tomorrow and 3 gives seven days from today. Repeat_id 4 keeps the task's
     * day of month in the next month, and 5 keeps its month and day in the next year, all at the
     * task's time of day. Otherwise the stored time is kept. For example, a monthly 09:00 task
     * dated 3 March, run on 10 June, becomes 3 July at 09:00.
     */
    private void reset_repeating_alarm(MyEvent event){
        Calendar sel_date = Calendar.getInstance();
        // Today's date is read before sel_date is moved to the task's time.
        int dt =  sel_date.get(Calendar.DATE);
        int mon =  sel_date.get(Calendar.MONTH);
        int year = sel_date.get(Calendar.YEAR);
        sel_date.setTimeInMillis(event.getTime());
        if(event.getIsTime()>0) {
            // The period counts from today, so the task's time of day is moved to today's date
            // (month and year included) first.
            if (event.getRepeat_id() == 2) {
                sel_date.set(year, mon, dt);
                sel_date.add(Calendar.DATE, 1);
            } else if (event.getRepeat_id() == 3) {
                sel_date.set(year, mon, dt);
                sel_date.add(Calendar.DATE, 7);
            } else if (event.getRepeat_id() == 4) {
                sel_date.set(Calendar.YEAR, year);
                sel_date.set(Calendar.MONTH, mon);
                sel_date.add(Calendar.MONTH, 1);
            } else if (event.getRepeat_id() == 5) {
                sel_date.set(Calendar.YEAR, year);
                sel_date.add(Calendar.YEAR, 1);
            }
        }
        // getTimeOfNoti is added after the date is chosen, so it shifts every occurrence by the
        // same number of minutes.
        sel_date.add(Calendar.MINUTE,settingPrefrences.getTimeOfNoti());
        // A repeat without a period here (a custom one) would come back at the time just past and
        // fire again at once, over and over; it is not armed again.
        if (sel_date.getTimeInMillis() <= System.currentTimeMillis()) {
            return;
        }

        long id = event.getId();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ReminderService.this, AlarmReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("ontime", true);
        int requestCode = (int) id;
        // Any alarm already armed with this request code and intent is cancelled first, so only
        // the new time remains.
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ReminderService.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ReminderService.this, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Lollipop and later use setAlarmClock, which fires exactly even in idle modes. KitKat
        // uses setExact because plain set may be batched there, and older versions use set, which
        // is exact on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(sel_date.getTimeInMillis(), pendingIntent);
            am.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, sel_date.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, sel_date.getTimeInMillis(), pendingIntent);
        }


    }

    /**
     * Arms the day-summary alarm for tomorrow at the default hour and minute with seconds zeroed.
     * It uses request code 0, ontime false and an int id 0, which AlarmReceiver picks up through
     * its int fallback.
     */
    private void reset_repeating_alarm_today() {
        int hour =0,min = 0;
        hour = settingPrefrences.getDefaultHour();
        min = settingPrefrences.getDefaultMin();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager am=( AlarmManager) getSystemService( Context.ALARM_SERVICE );
        Intent pintent = new Intent(this, AlarmReceiver.class);
        pintent.putExtra("id", 0);
        pintent.putExtra("ontime", false);
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, pintent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
            am.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later draw small icons as a flat silhouette, so a gray drawable is used
        // there and the launcher icon on older versions.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_gray : R.mipmap.ic_launcher;
    }

    /**
     * Posts the day summary from the counts of today's and overdue tasks; for example, 3 and 2
     * give the title You have 3 + 2 Tasks. With both counts at zero nothing is posted and no
     * widget update is sent.
     */
    private void notifyToday(long id){
        boolean notify = false;
        long count = db.get_today_events_count();
        long oc = db.get_overdue_events_count();
        String title = "", content = "";
        if (count > 0 && oc > 0) {
            title = "You have " + count + " + " + oc + " Tasks";
            content = "Tasks: " + count + " + Overdue: " + oc + " tasks for today.";
            notify = true;
        } else if (count > 0) {
            title = "You have " + count + " Tasks";
            content = count + " tasks to do today.";
            notify = true;
        } else if (oc > 0) {
            title = "You have " + oc + " Overdue Tasks";
            content = oc + " tasks overdue.";
            notify = true;
        }
        if (notify) {
            Intent show = new Intent(ReminderService.this, MainActivity.class);
            show.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Obtain NotificationManager system service to send notifications
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create builder for creating notifications
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ReminderService.this);
            // The request code and the notification id are the alarm id, which is 0 when the alarm
            // was armed by reset_repeating_alarm_today.
            PendingIntent pendingIntent = PendingIntent.getActivity(ReminderService.this, (int) id, show, PendingIntent.FLAG_UPDATE_CURRENT);
            // Set required fields, including the small icon, the
            // notification title, and text.
            mBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_MAX);
            }
            // Vibration and ringtone here come from the default SharedPreferences keys
            // noti_chk_vibration (default true) and noti_ringtone, not from SettingPrefrences as
            // on the on-time path.
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(ReminderService.this);
            if (preferences.getBoolean("noti_chk_vibration", true)) {
                long[] pattern = {1000, 1000};
                mBuilder.setVibrate(pattern);
            }
            String strRingtonePreference = preferences.getString("noti_ringtone",
                    "content://settings/system/notification_sound");
            mBuilder.setSound(Uri.parse(strRingtonePreference));


            // Post a notification

            mNotifyManager.notify((int) id, mBuilder.build());
            update_widget();
        }
    }
}
