/*
 * Tests reminders end to end under Robolectric. An alarm intent is handed to AlarmReceiver, the
 * service it starts is built and run by hand, and the shadow records of notifications, alarms and
 * started services are checked. The cases cover task notifications and their Finish action,
 * repeating tasks read out by text-to-speech, the daily summary, rearming after boot, and the
 * Monday backup. The helpers all read the application's system services, so alarms and
 * notifications collect within a test after the reset in setUp.
 */
package com.zensavik.todolistsimpletask;

import static com.zensavik.todolistsimpletask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.taskmanager.AlarmReceiver;
import com.zensavik.todolistsimpletask.taskmanager.FinishReceiver;
import com.zensavik.todolistsimpletask.taskmanager.ReminderService;
import com.zensavik.todolistsimpletask.taskmanager.WakeReminderIntentService;
import com.zensavik.todolistsimpletask.todolist.AddNewEventActivity;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.todolist.SpeechService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    MainActivity main;

    @Before
    public void setUp() {
        reset();
        main = startMain();
    }

    private static ShadowNotificationManager notifications() {
        // Wraps the system NotificationManager in its Robolectric shadow, so posted notifications
        // can be looked up by id.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Scans every scheduled alarm for an exact trigger time. This works because at() zeroes
     * seconds and milliseconds.
     */
    private static boolean alarmAt(long time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == time) {
                return true;
            }
        }
        return false;
    }

    /** The alarm goes off: AlarmReceiver starts ReminderService, which does its work. */
    private static void alarm(long id, boolean ontime) {
        // In these tests ontime is true for a single task's reminder and false with id 0 for the
        // daily run.
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class).putExtra("id", id).putExtra("ontime", ontime));
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(ReminderService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds ReminderService itself
        // from the recorded intent.
        ReminderService service = Robolectric.buildService(ReminderService.class, start).create().get();
        // onHandleIntent is protected in IntentService, so it is called through reflection and
        // runs synchronously on the test thread.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, start));
        // Once the work is done the shared static wake lock must have been released.
        assertFalse(((PowerManager.WakeLock) ReflectionHelpers.getStaticField(WakeReminderIntentService.class, "lockStatic")).isHeld());
    }

    /**
     * Builds a time a number of days from today at an exact hour and minute. For example, at(1,
     * 10, 30) is tomorrow at 10:30:00.000.
     */
    private static long at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void a_task_alarm_posts_a_notification_whose_finish_marks_it_done_and_refreshes_the_open_list() {
        long id = addEvent("Dentist", 2, at(1, 10, 30), 1, 1);
        main.load_events();
        assertTrue(rows(main).contains("Dentist"));
        alarm(id, true);
        // a second reminder showing at the same time leaves the first one's actions on the first task
        long other = addEvent("Haircut", 2, at(1, 11, 0), 1, 1);
        // Posting a second reminder while the first is still shown checks that the two
        // notifications keep separate action intents.
        alarm(other, true);

        // The notification id is the event id cast to int.
        Notification notification = notifications().getNotification((int) id);
        assertEquals("Dentist", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Edit", notification.actions[0].title);
        assertEquals("Finish", notification.actions[1].title);
        // getSavedIntent recovers the intent wrapped inside the PendingIntent, so its target and
        // extras can be checked.
        Intent edit = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(AddNewEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, ((MyEvent) edit.getParcelableExtra("event")).getId());

        PendingIntent finish = notification.actions[1].actionIntent;
        new FinishReceiver().onReceive(app(), shadowOf(finish).getSavedIntent());
        // Idling lets the main screen's refresh, queued by the finish, run before its rows are
        // read.
        idle();
        // Type 1 marks the task as done, while the other task stays at 0.
        assertEquals(1, db().getMyEvent(id).getType());
        assertNull(notifications().getNotification((int) id));
        assertFalse(rows(main).contains("Dentist"));
        assertEquals(0, db().getMyEvent(other).getType());
    }

    @Test
    public void a_repeating_task_rearms_and_is_read_out_when_voice_is_set() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("noti_chk_voice", true).commit();
        // set weeks ago, in another month: the next one is still tomorrow
        long id = addEvent("Vitamins", 2, at(-40, 7, 0), 1, 2);
        alarm(id, true);
        assertTrue(alarmAt(at(1, 7, 0)));
        assertNotNull(notifications().getNotification((int) id));

        // After the reminder work, the next started service is the speech request.
        Intent speech = shadowOf(app()).getNextStartedService();
        assertEquals(SpeechService.class.getName(), speech.getComponent().getClassName());
        assertTrue(speech.getStringExtra("MESSAGE").startsWith("Vitamins at "));
        assertTrue(speech.getBooleanExtra("changeLang", false));
        Robolectric.buildService(SpeechService.class, speech).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's TextToSpeech never finishes initialising by itself, so the test calls the
        // listener to let the service speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(speech.getStringExtra("MESSAGE"), shadowOf(tts).getLastSpokenText());

        // a custom repeat has no period here: it is not armed again at the time just past
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("noti_chk_voice", false).commit();
        // Repeat value 6 is the custom repeat. The test expects no alarm at the time just past.
        long custom = addEvent("Stretch", 2, at(-1, 6, 0), 1, 6);
        alarm(custom, true);
        assertFalse(alarmAt(at(-1, 6, 0)));

        // a finished task that does not repeat is not announced
        long done = addEvent("Done already", 2, at(1, 9, 0), 1, 1);
        db().update_event_type(done, 1);
        alarm(done, true);
        assertNull(notifications().getNotification((int) done));
    }

    @Test
    public void the_daily_summary_is_armed_on_start_and_counts_todays_and_overdue_tasks() {
        // at the next 8:00, today's or tomorrow's
        long next = at(0, 8, 0) < System.currentTimeMillis() ? at(1, 8, 0) : at(0, 8, 0);
        boolean summary = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Comparing whole seconds tolerates sub-second differences in the armed time. The
            // interval must also be one day.
            summary |= alarm.getTriggerAtMs() / 1000 == next / 1000 && alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY;
        }
        assertTrue(summary);

        addEvent("Laundry", 2, at(0, 23, 59), 0, 1);
        addEvent("Late tax form", 2, at(-2, 9, 0), 0, 1);
        db().update_event_type(addEvent("Ironing", 2, at(0, 23, 58), 0, 1), 1);
        // Laundry is due today and Late tax form is overdue, both unfinished. Ironing is finished,
        // so it is left out, which gives "1 + 1".
        alarm(0, false);
        Notification notification = notifications().getNotification(0);
        assertEquals("You have 1 + 1 Tasks", notification.extras.getString(Notification.EXTRA_TITLE));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("noti_chk_day_summary", false).commit();
        alarm(0, false);
        assertNull(notifications().getNotification(0));
    }

    @Test
    public void alarms_are_armed_again_after_boot_and_the_monday_backup_goes_to_storage() {
        long time = at(2, 18, 0);
        addEvent("Concert", 2, time, 1, 1);
        // Adding an event does not arm its alarm. Only the boot broadcast below does.
        assertFalse(alarmAt(time));
        new AlarmReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmAt(time));
        // a reminder going off after that is not armed once more at its time just past
        long late = System.currentTimeMillis() - 60 * 1000L;
        alarm(addEvent("Call mum", 2, late, 1, 1), true);
        assertFalse(alarmAt(late));

        // Writing the backup to external storage needs this permission.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        alarm(0, false);
        File folder = new File(Environment.getExternalStorageDirectory(), "ToDoListBackup");
        // A backup file is expected only when the test runs on a Monday, and otherwise the folder
        // has no single file.
        boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        String[] backups = folder.list();
        assertEquals(monday, backups != null && backups.length == 1);
    }
}
