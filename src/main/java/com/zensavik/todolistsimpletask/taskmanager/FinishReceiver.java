/*
 * Handles the Finish action from a task notification. It marks the event with type 1 and
 * broadcasts SetFinish with isFinished true. It then removes the notification whose id is the
 * event id cast to int, as ReminderService posted it.
 */
package com.zensavik.todolistsimpletask.taskmanager;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensavik.todolistsimpletask.utility.DatabaseHandler;

public class FinishReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        DatabaseHandler db = new DatabaseHandler(context);
        long id = intent.getLongExtra("id", 0);
        // Type 1 together with repeat_id 1 is what makes ReminderService skip this task's on-time
        // notification.
        db.update_event_type(id,1);
        try {
            Intent finish_intent = new Intent("SetFinish");
            finish_intent.putExtra("isFinished",true);
            context.sendBroadcast(finish_intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel((int) id);
    }
}
