/*
 * Robolectric tests of the task add and edit screen. Each test drives the screen the way a user
 * would, through menu clicks, pickers, spinners and dialogs, and checks the result in the
 * database, toasts, scheduled alarms, broadcasts and the main list. setUp calls reset before each
 * test. The screen is reached either from MainActivity or by starting AddNewEventActivity
 * directly. find and widgetRefreshed read back saved tasks and widget update broadcasts, and the
 * other helpers come from the statically imported TestSupport.
 */
package com.zensavik.todolistsimpletask;

import static com.zensavik.todolistsimpletask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.todolist.AddNewEventActivity;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddEditTaskTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Scans the stored tasks in order and returns the first one whose title matches exactly, or
     * null when none does; the edit test uses that null to show that a renamed task no longer
     * exists under its old title.
     */
    private static MyEvent find(String title) {
        for (MyEvent event : db().getMyEventList()) {
            if (title.equals(event.getTitle())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Returns true if any broadcast the application has sent so far was an app-widget update,
     * which is how saving a task is shown to refresh the widget.
     */
    private static boolean widgetRefreshed() {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adding_a_dated_weekly_task_saves_it_arms_its_alarm_and_refreshes_the_widget() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddNewEventActivity add = startNext(main, AddNewEventActivity.class);

        ((EditText) add.findViewById(R.id.ed_event_title)).setText("Pay rent");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // The month is passed as Calendar stores it, zero-based, for a day two days from today.
        pickDate(add, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        add.findViewById(R.id.img_event_time).performClick();
        pickTime(add, 21, 5);
        // 21:05 must be shown in 12-hour form, because no time-format preference has been set in
        // this test.
        assertEquals("9:05 PM", ((EditText) add.findViewById(R.id.ed_event_time)).getText().toString());
        // changing the date afterwards keeps the time
        day.add(Calendar.DATE, 1);
        // The date moves one more day after the time was chosen, and the assertions below check
        // that the saved task still has 21:05 on the later day.
        pickDate(add, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        ((Spinner) add.findViewById(R.id.sp_event_repeat)).setSelection(2);
        ((Spinner) add.findViewById(R.id.sp_event_list)).setSelection(1);
        // Spinner selection listeners run through the main looper, so the queued work is run here
        // before the task is saved.
        idle();
        shadowOf(add).clickMenuItem(R.id.action_done);

        assertTrue(add.isFinishing());
        assertEquals(add.getString(R.string.task_add), toast());
        MyEvent saved = find("Pay rent");
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(saved.getTime());
        assertEquals(day.get(Calendar.DATE), time.get(Calendar.DATE));
        assertEquals(21, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, time.get(Calendar.MINUTE));
        assertEquals(1, saved.getIsTime());
        // The stored ids are not the spinner positions: repeat position 2 saves repeat id 3, and
        // list position 1 saves task id 3, while the remembered list preference holds 2.
        assertEquals(3, saved.getRepeat_id());
        assertEquals(3, saved.getTask_id());
        assertEquals(2, new SettingPrefrences(app()).getTaskId());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        boolean armed = false;
        // The alarm counts as armed if any scheduled alarm fires at exactly the saved task's time
        // in milliseconds; the |= keeps a match found earlier in the loop.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            armed |= alarm.getTriggerAtMs() == time.getTimeInMillis();
        }
        assertTrue(armed);
        assertTrue(widgetRefreshed());

        // back on the main screen the remembered list shows the task
        MainActivity back = startMain();
        assertEquals(2, MainActivity.sel_pos);
        // sel_pos is static on MainActivity, so it still holds the list chosen through the add
        // screen when a new activity instance starts.
        assertTrue(texts(back.findViewById(R.id.rv_events)).contains("Pay rent"));
    }

    @Test
    public void the_add_screen_refuses_an_empty_title_and_takes_other_repeats_new_lists_and_voice() {
        startMain();
        AddNewEventActivity add = start(AddNewEventActivity.class, new Intent());
        // Done with an empty title must keep the screen open, show the no_event toast and store no
        // task.
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.no_event), toast());
        assertEquals(0, db().geteventcount());

        // voice input: the recognised text, capitalised, becomes the title once confirmed
        add.findViewById(R.id.img_evenet_voice).performClick();
        // The voice button starts speech recognition for a result, and the test answers that exact
        // request with one recognised phrase.
        Intent voice = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("water the plants")));
        shadowOf(add).receiveResult(voice, android.app.Activity.RESULT_OK, result);
        idle();
        // The recognised phrase is only offered in a dialog; it becomes the title, with its first
        // letter capitalised, after the positive button.
        press(DialogAction.POSITIVE);
        assertEquals("Water the plants", ((EditText) add.findViewById(R.id.ed_event_title)).getText().toString());

        // a new list made here is stored and chosen
        add.findViewById(R.id.img_event_list_add).performClick();
        // input types the name into the open dialog; the new list is then stored and selected in
        // the list spinner.
        input("Garden");
        Spinner lists = (Spinner) add.findViewById(R.id.sp_event_list);
        assertEquals("Garden", ((MyList) lists.getSelectedItem()).getTitle());

        // "other" opens its dialog: every 3 weeks
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        pickDate(add, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        ((Spinner) add.findViewById(R.id.sp_event_repeat)).setSelection(5);
        // Repeat position 5, the sixth entry, opens the custom-repeat dialog, and idle lets it
        // appear before its pickers are set; number 3 with unit value 1 is saved as the repeat
        // title Other (3 weeks).
        idle();
        ((NumberPicker) dialog().findViewById(R.id.rp_number)).setValue(3);
        ((NumberPicker) dialog().findViewById(R.id.rp_weeks)).setValue(1);
        press(DialogAction.POSITIVE);
        // choosing it again opens the dialog again; cancel keeps the repeat
        ((Spinner) add.findViewById(R.id.sp_event_repeat)).setSelection(5);
        // Selecting the same position again must still open the dialog, and its negative button
        // leaves the custom repeat chosen before in place.
        idle();
        assertTrue(dialog().isShowing());
        press(DialogAction.NEGATIVE);
        shadowOf(add).clickMenuItem(R.id.action_done);

        MyEvent saved = find("Water the plants");
        assertEquals(1, saved.getIsRepeatOther());
        assertEquals("Other (3 weeks)", db().getRepeat(saved.getRepeat_id()).getTitle());
        assertEquals("Garden", db().get_task_title(saved.getTask_id()));
        // No time was picked, so the task is saved untimed, with isTime 0.
        assertEquals(0, saved.getIsTime());

        // editing it and saving it unchanged keeps the custom repeat
        MainActivity main = startMain();
        // Saving the edit screen unchanged must not replace the custom repeat with a standard one.
        row(main, "Water the plants").performClick();
        AddNewEventActivity edit = startNext(main, AddNewEventActivity.class);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        saved = find("Water the plants");
        assertEquals(1, saved.getIsRepeatOther());
        assertEquals("Other (3 weeks)", db().getRepeat(saved.getRepeat_id()).getTitle());
    }

    @Test
    public void editing_a_task_from_its_row_changes_finishes_shares_and_deletes_it() {
        startMain();
        // One day ahead in milliseconds, which is why the edit screen shows the date as Tomorrow
        // and the share text has Date:Tomorrow.
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        addEvent("Call the bank", 3, tomorrow, 1, 1);
        addEvent("Return books", 2, 0, 0, 1);
        MainActivity main = startMain();
        row(main, "Call the bank").performClick();
        AddNewEventActivity edit = startNext(main, AddNewEventActivity.class);
        assertEquals(edit.getString(R.string.edit_task), edit.getSupportActionBar().getTitle());
        assertEquals(edit.getString(R.string.tomorrow), ((EditText) edit.findViewById(R.id.ed_event_date)).getText().toString());

        shadowOf(edit).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text starts with the title, then a newline, a space and the date label.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Call the bank\n Date:Tomorrow"));

        ((EditText) edit.findViewById(R.id.ed_event_title)).setText("Call the bank again");
        // Renaming and finishing are saved together: the old title disappears from the pending
        // tasks, and the finished events, grouped by section, hold the new title in section index
        // 2.
        edit.findViewById(R.id.event_finish).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertEquals(edit.getString(R.string.task_save), toast());
        assertNull(find("Call the bank"));
        DatabaseHandler db = db();
        assertEquals("Call the bank again", db.getFinishedEvents().get(db.getSections().get(2)).get(0).getTitle());
        // the finished task keeps no reminder
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // No scheduled alarm may still fire at the finished task's time.
            assertFalse(alarm.getTriggerAtMs() == tomorrow);
        }

        // in 24-hour form an unchanged save keeps the task's time
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("gen_time_format", "1").commit();
        addEvent("Team call", 2, tomorrow, 1, 1);
        main = startMain();
        selectList(main, 0);
        row(main, "Team call").performClick();
        edit = startNext(main, AddNewEventActivity.class);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertEquals(1, find("Team call").getIsTime());
        // The timed task is removed so that only Return books is pending for the delete step.
        db().delete_event(find("Team call").getId());

        // the edit screen remembered Personal; all lists shows the other task again
        main = startMain();
        selectList(main, 0);
        row(main, "Return books").performClick();
        edit = startNext(main, AddNewEventActivity.class);
        shadowOf(edit).clickMenuItem(R.id.action_del);
        // Delete asks first; the positive button removes the task and closes the screen, leaving
        // no pending tasks.
        press(DialogAction.POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(0, db().getMyEventList().size());
    }

    @Test
    public void text_shared_into_the_app_opens_the_add_screen_with_that_title() {
        startMain();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy stamps");
        // The package manager must resolve a plain-text ACTION_SEND to AddNewEventActivity before
        // the test starts that activity with the same intent.
        String target = app().getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name;
        assertEquals(AddNewEventActivity.class.getName(), target);
        AddNewEventActivity add = start(AddNewEventActivity.class, send);
        assertEquals("Buy stamps", ((EditText) add.findViewById(R.id.ed_event_title)).getText().toString());
    }

    @Test
    public void the_add_screen_banner_stays_hidden_when_no_ad_loads() {
        startMain();
        AddNewEventActivity add = start(AddNewEventActivity.class, new Intent());
        // No ad loads under the test runner, so the banner must stay GONE instead of leaving empty
        // space.
        assertEquals(View.GONE, add.findViewById(R.id.adView).getVisibility());
    }
}
