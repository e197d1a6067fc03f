/*
 * Receives boot and alarm broadcasts. After boot it calls settingPrefrences.setAlarm and
 * db.getMyEventList; any other broadcast is treated as an armed alarm. Its id and ontime extras
 * are forwarded to ReminderService after WakeReminderIntentService's static wake lock is taken.
 */
package com.zensavik.todolistsimpletask.taskmanager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    DatabaseHandler db;
    SettingPrefrences settingPrefrences;

    @Override
    public void onReceive(Context context, final Intent intent) {
        db = new DatabaseHandler(context);
        settingPrefrences = new SettingPrefrences(context);
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            settingPrefrences.setAlarm();
            db.getMyEventList();

        }
        else {

            long id = intent.getLongExtra("id", -1);
            if (id == -1) {
                // the id may have been stored as an int extra
                id = intent.getIntExtra("id", -1);
            }
            boolean ontime = intent.getBooleanExtra("ontime", false);
            // The lock is taken before startService, so it is already held while the receiver
            // hands over to the service.
            WakeReminderIntentService.acquireStaticLock(context);
            Intent i = new Intent(context, ReminderService.class);
            i.putExtra("id", id);
            i.putExtra("ontime", ontime);
            context.startService(i);
        }
    }
}
