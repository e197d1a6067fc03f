/*
 * Decides when to show a rate-the-app dialog and records the user's answer in SettingPrefrences.
 * The constructor reads the last-shown time, seeding it with the current time on first use, and
 * chooses a six-day wait, or two days once "later" has been chosen. rate_us compares the elapsed
 * time with that wait unless told to skip the check. Each button writes preferences that are read
 * only when an AppRater is constructed, so a new answer takes effect in the next instance.
 */
package com.zensavik.todolistsimpletask.utility;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.todolist.MainActivity;

import java.util.concurrent.TimeUnit;

public class AppRater {

    Context context;
    long last_dialog_shown;

    SettingPrefrences settingPrefrences;
    /**
     * Six days is 518,400,000 ms; replaced by two days in the constructor when the rate-later flag
     * is set.
     */
    long time_delay = TimeUnit.DAYS.toMillis(6);
    String APP_TITLE;
    String APP_ID;

    public AppRater(Context context) {
        this.context = context;
        settingPrefrences = new SettingPrefrences(context);
        APP_TITLE = context.getString(R.string.app_name);
        APP_ID = context.getPackageName();
        last_dialog_shown = settingPrefrences.getLastRateDilog();
        // Zero means no time was stored yet; setting the local copy to now makes the first prompt
        // wait the full delay from first use.
        if (last_dialog_shown == 0L) {
            last_dialog_shown = System.currentTimeMillis();
            settingPrefrences.putLastRateDilog();
        }
        if (settingPrefrences.getRateLater())
            time_delay = TimeUnit.DAYS.toMillis(2);
    }

    public void rate_us(boolean checkValid) {
        // Once the user has picked "no thanks" (putRateUs), the dialog never shows again,
        // whichever argument is passed.
        if (!settingPrefrences.rateUs()) {
            // Example: shown at day 0 with the six-day wait, a check at day 5 does nothing and a
            // check at day 6 shows the dialog; checkValid false skips the time test.
            if (checkValid && (System.currentTimeMillis() - last_dialog_shown >= time_delay)) {
                show_dialog();
            } else if (!checkValid) {
                show_dialog();
            }
        }
    }

    private void show_dialog() {
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        String lin1 = context.getString(R.string.rate_us_line1);
        String lin2 = context.getString(R.string.rate_us_line2);
        String lin3 = context.getString(R.string.rate_us_line3);
        String lin4 = context.getString(R.string.rate_us_line4);
        // lin1 and lin2 are joined with no space, while the later parts get one.
        String msg = lin1 + lin2 + " " + lin3 + " " + lin4;

        new MaterialDialog.Builder(context).
                titleColor(color).title(context.getString(R.string.rate_us)).
                content(msg).
                positiveText(context.getString(R.string.rate_now)).
                negativeText(context.getString(R.string.no_thnx)).
                neutralText(context.getString(R.string.later)).
                cancelable(false).
                positiveColor(color).
                negativeColor(color).
                neutralColor(color).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // "Rate now" opens the store but stores no flag, so the prompt comes back
                        // after the delay, counted from now.
                        settingPrefrences.putLastRateDilog();
                        GlobalData.loadPlayStore(context, APP_ID);
                    }
                }).
                onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The cast requires the dialog to have been built with a MainActivity
                        // context, otherwise a ClassCastException is thrown here.
                        settingPrefrences.putRateUs();
                        ((MainActivity) context).ratingDone();
                    }
                }).
                onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Switches future instances to the two-day wait and restarts the clock
                        // from now.
                        settingPrefrences.setRateLater();
                        settingPrefrences.putLastRateDilog();
                    }
                }).show();

    }


}
