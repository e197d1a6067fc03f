/*
 * Drives the settings screen the way a user would, using Robolectric. Each test resets shared
 * static state, starts the main screen once and then opens SettingActivity. It taps preferences by
 * key and picks dialog rows, times and inputs through the TestSupport helpers. After each step it
 * checks the summary the preference shows and the value SettingPrefrences reads back. It also
 * checks what follows: the main list's order and time format, the daily alarm, the password screen
 * on start, the backup folder and database, and the mail intent of the contact screen.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.todolist.ContactUsActivity;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.todolist.SettingActivity;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The settings activity under test. openSettings replaces it, so pref and tap always act on
     * the instance opened last, and a rebuilt screen rereads stored values.
     */
    SettingActivity settings;

    @Before
    public void setUp() {
        // MainActivity statics and the platform clock would otherwise carry over from an earlier
        // test in the same class loader, so they are put back before any screen starts.
        reset();
        startMain();
        openSettings();
    }

    private void openSettings() {
        settings = start(SettingActivity.class, new Intent());
    }

    /**
     * Looks the key up in the settings fragment; an unknown key yields null, which fails at the
     * caller's first call on it.
     */
    private Preference pref(String key) {
        return preference(settings, key);
    }

    private void tap(String key) {
        TestSupport.tap(settings, key);
    }

    /**
     * Only the date, hour and minute change, so today's seconds and milliseconds stay. At 15:42:10
     * today, tomorrowAt(9, 0) gives 09:00:10 tomorrow, in the default time zone.
     */
    private static long tomorrowAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void each_setting_shows_and_stores_its_choice_and_the_main_list_follows_order_and_time_format() {
        // Summaries of a fresh install, read before anything is tapped; sync is shown but cannot
        // be tapped.
        assertEquals("Newest first", pref("gen_sort_order").getSummary());
        assertEquals("12 hour", pref("gen_time_format").getSummary());
        assertEquals("All lists", pref("gen_task_list").getSummary());
        assertEquals("At the time", pref("noti_task_notification").getSummary());
        assertEquals("Not synced", pref("google_sync_mode").getSummary());
        assertFalse(pref("google_sync_mode").isEnabled());
        assertEquals(settings.getString(R.string.disable), pref("gen_chk_confirm_finish").getSummary());
        assertEquals("8.00 AM", pref("noti_time").getSummary());

        // One tap toggles the checkbox, so the summary flips from the disable text to the enable
        // text and the stored flag reads true.
        tap("gen_chk_confirm_finish");
        assertEquals(settings.getString(R.string.enable), pref("gen_chk_confirm_finish").getSummary());
        assertTrue(new SettingPrefrences(app()).checkFinishTaskConfirm());
        tap("noti_task_notification");
        // Row 3 of the notification choices is stored as a minute offset from the task's time, -30
        // here.
        choose(3);
        assertEquals("30 minutes before", pref("noti_task_notification").getSummary());
        assertEquals(-30, new SettingPrefrences(app()).getTimeOfNoti());
        // Picking row 2 changes the summary to the list's name; the id that SettingPrefrences then
        // returns is asserted as is.
        tap("gen_task_list");
        choose(2);
        assertEquals("Personal", pref("gen_task_list").getSummary());
        assertEquals(-1, new SettingPrefrences(app()).getTaskId());
        // the daily summary time: stored, shown and armed for every day
        tap("noti_time");
        // The picker was opened by the tap above; pickTime only sets and confirms it.
        pickTime(settings, 7, 30);
        assertEquals("7:30 AM", pref("noti_time").getSummary());
        assertEquals(7, new SettingPrefrences(app()).getDefaultHour());
        // The alarm set for the summary must repeat every INTERVAL_DAY and fire at 7:30 in local
        // time, whatever the date.
        ShadowAlarmManager.ScheduledAlarm summary = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, summary.getIntervalMs());
        Calendar armed = Calendar.getInstance();
        armed.setTimeInMillis(summary.getTriggerAtMs());
        assertEquals(7, armed.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, armed.get(Calendar.MINUTE));
        // Toggling the show checkbox from its default leaves the time preference disabled.
        tap("noti_chk_show");
        assertFalse(pref("noti_time").isEnabled());

        // Both tasks go in list 2 for tomorrow, with the time flag set so their rows show a time.
        addEvent("Morning run", 2, tomorrowAt(9, 0), 1, 1);
        addEvent("Afternoon tea", 2, tomorrowAt(13, 5), 1, 1);
        // The list is chosen on one main screen and the rows are read from a newly started one, so
        // only what the app stored carries over.
        selectList(startMain(), 0);
        List<String> rows = rows(startMain());
        // With Newest first, Afternoon tea, the later of the two both by insertion and by time, is
        // listed above Morning run.
        assertTrue(rows.indexOf("Afternoon tea") < rows.indexOf("Morning run"));
        // With 12 hour, 13:05 is shown as 1:05 PM after the tomorrow label.
        assertTrue(rows.contains(settings.getString(R.string.tomorrow) + ", 1:05 PM"));

        tap("gen_sort_order");
        // Row 1 of each dialog switches to Oldest first and then to the 24 hour format.
        choose(1);
        assertEquals("Oldest first", pref("gen_sort_order").getSummary());
        tap("gen_time_format");
        choose(1);
        rows = rows(startMain());
        // The order flips, and the time is now 13:05 followed by a space, which the assertion
        // keeps exactly.
        assertTrue(rows.indexOf("Morning run") < rows.indexOf("Afternoon tea"));
        assertTrue(rows.contains(settings.getString(R.string.tomorrow) + ", 13:05 "));

        // a default list deleted since stands for all lists
        tap("gen_task_list");
        choose(4);
        db().delete_task(3);
        // Reopening settings makes the summary read the stored list again after list 3 is gone.
        openSettings();
        assertEquals("All lists", pref("gen_task_list").getSummary());
    }

    /**
     * Returns null once the password fragment is dismissed, which is how the tests see a login
     * that worked.
     */
    private DialogFragment passwordScreen(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("password");
    }

    /**
     * Types into the fragment's field and clicks login. The idle lets the dismissal and any toast
     * run before the caller asserts.
     */
    private void login(MainActivity main, String password) {
        ((EditText) passwordScreen(main).getView().findViewById(R.id.ed_pwd)).setText(password);
        passwordScreen(main).getView().findViewById(R.id.btn_login).performClick();
        idle();
    }

    @Test
    public void a_password_is_set_asked_on_start_reset_with_checks_and_removed() {
        tap("gen_password");
        // back leaves the dialog open: the box is not left ticked without a password
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        // An empty password sets an error on the input layout and stores nothing.
        input_password("");
        assertEquals(settings.getString(R.string.empty_pwd), ((TextInputLayout) dialog().findViewById(R.id.txt_pwd)).getError());
        input_password("1234");
        // Once 1234 is accepted, the protected flag is set and the stored password does not
        // contain the typed digits.
        assertTrue(new SettingPrefrences(app()).checkProtected());
        assertFalse("only a hash is stored", new SettingPrefrences(app()).getPassword().contains("1234"));

        // A main screen started while protected shows the fragment tagged password.
        MainActivity main = startMain();
        assertTrue(passwordScreen(main).isVisible());
        // A wrong password only toasts the mismatch and leaves the screen up.
        login(main, "0000");
        assertEquals(settings.getString(R.string.pwd_no_match), toast());
        login(main, "1234");
        assertNull(passwordScreen(main));
        assertFalse(main.isFinishing());

        main = startMain();
        // Cancel on the password screen finishes the main screen.
        passwordScreen(main).getView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
        main = startMain();
        // Three wrong tries on a freshly started screen: the third shows the max attempts toast
        // and finishes the activity.
        login(main, "1");
        login(main, "2");
        login(main, "3");
        assertEquals(settings.getString(R.string.max_attemp), toast());
        assertTrue(main.isFinishing());

        // reset: the old password must be given and match, and the new one must differ
        tap("gen_password");
        // On a box that is already ticked, tapping offers a menu: row 0 leads to the reset dialog,
        // and row 1, used further down, removes the password.
        choose(0);
        // Each failing case shows a different check: an error on the old field, a mismatch toast,
        // or an error on the new field when it equals the old one.
        reset_password("", "5678");
        assertEquals(settings.getString(R.string.empty_old_pwd), ((TextInputLayout) dialog().findViewById(R.id.txt_oldpwd)).getError());
        reset_password("9999", "5678");
        assertEquals(settings.getString(R.string.pwd_no_match), toast());
        reset_password("1234", "1234");
        assertEquals(settings.getString(R.string.same_pwd), ((TextInputLayout) dialog().findViewById(R.id.txt_pwd)).getError());
        // A valid reset toasts success and keeps the box ticked, and the next start accepts only
        // the new password.
        reset_password("1234", "5678");
        assertEquals(settings.getString(R.string.pwd_reset), toast());
        assertTrue(((CheckBoxPreference) pref("gen_password")).isChecked());
        main = startMain();
        login(main, "5678");
        assertNull(passwordScreen(main));

        tap("gen_password");
        choose(1);
        assertFalse(new SettingPrefrences(app()).checkProtected());
        assertNull(passwordScreen(startMain()));

        // a password kept in plain text by an earlier version still opens the app, and is hashed
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().remove("pwd_salt")
                .putString("used_pwd", "2468").putBoolean("isProtected", true).commit();
        // With no salt stored, login accepts the plain value kept under used_pwd. Afterwards the
        // stored password no longer contains it.
        main = startMain();
        login(main, "2468");
        assertNull(passwordScreen(main));
        assertFalse(new SettingPrefrences(app()).getPassword().contains("2468"));
    }

    /**
     * Serves both the new password dialog and the reset dialog, which share the ed_pwd field and
     * the positive button.
     */
    private static void input_password(String password) {
        ((EditText) dialog().findViewById(R.id.ed_pwd)).setText(password);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Fills the old password field, then reuses input_password for the new value and the confirm
     * press.
     */
    private static void reset_password(String old, String password) {
        ((EditText) dialog().findViewById(R.id.ed_oldpwd)).setText(old);
        input_password(password);
    }

    @Test
    public void the_database_is_exported_to_storage_and_a_backup_is_imported_or_merged() {
        // without the storage permission nothing is written and the permission is asked for
        tap("export_sd");
        // The folder must already exist, because File.list() returns null for a missing folder; it
        // must also be empty.
        assertEquals(settings.getString(R.string.storage_msg), toast());
        File folder = new File(Environment.getExternalStorageDirectory(), "ToDoListBackup");
        assertEquals(0, folder.list().length);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the shadow first, and then the result callback is called
        // directly with a granted result.
        settings.onRequestPermissionsResult(120, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Thanks for granting Permission", toast());
        // with the backup folder gone from storage, import lists no backups
        assertTrue(folder.delete());
        tap("import_sd");
        // The import dialog lists no files once the folder is removed.
        assertEquals(0, dialog().getListView().getAdapter().getCount());
        // Reopens the settings so that the import dialog left open does not become the latest
        // dialog for later steps.
        openSettings();

        addEvent("Renew passport", 3, tomorrowAt(10, 0), 0, 1);
        addEvent("Fix bike", 2, 0, 0, 1);
        // A new list named Travel; its id is kept so it can be deleted before the merge.
        long travel = db().insert_task(new MyList("Travel", 1, 0));
        tap("export_sd");
        // The export wrote the only file in the folder. Its name becomes the export summary, and
        // the dialog shows its full path.
        File backup = folder.listFiles()[0];
        assertEquals(backup.getName(), pref("export_sd").getSummary());
        assertEquals(backup.getAbsolutePath(), dialog().getContentView().getText().toString());

        // with no tasks left the backup replaces the database
        db().delete_event_all(2);
        // Deleting every task of lists 2 and 3 leaves no tasks, so the import takes the replace
        // path.
        db().delete_event_all(3);
        tap("import_sd");
        choose(0);
        assertEquals(settings.getString(R.string.import_success), toast());
        assertEquals(backup.getName(), pref("import_sd").getSummary());
        // The two tasks of the backup are back after the replace.
        assertEquals(2, db().geteventcount());

        // with tasks of its own the backup's tasks, and lists of new names, are merged in
        db().delete_event_all(3);
        // This leaves one task, Fix bike in list 2, and removes Travel. The merge then adds the
        // backup's two tasks, so 1 + 2 = 3. Travel comes back as the eighth list because no list
        // of that name is left.
        db().delete_task(travel);
        // Reopens so that the import dialog is built again, listing the backup.
        openSettings();
        tap("import_sd");
        choose(0);
        assertEquals(3, db().geteventcount());
        assertEquals(8, db().getAllTask().size());
        assertEquals("Travel", db().getAllTask().get(7).getTitle());

        // an export right after the merge copies the app's own database, merged tasks included
        tap("export_sd");
        // The exported file is opened straight as SQLite and its event_tb rows are counted; the 3
        // rows match the merged database.
        SQLiteDatabase exported = SQLiteDatabase.openDatabase(folder.listFiles()[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor count = exported.rawQuery("select count(*) from event_tb", null);
        count.moveToFirst();
        assertEquals(3, count.getInt(0));
        count.close();
        exported.close();
    }

    @Test
    public void contact_us_opens_its_screen_which_writes_a_mail() {
        tap("contact");
        // startNext fails at once unless the tap asked for ContactUsActivity, then starts it with
        // that intent.
        ContactUsActivity contact = startNext(settings, ContactUsActivity.class);
        contact.findViewById(R.id.btn_send_mail).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        // Send mail must start a SENDTO intent to the mailto address from resources, with a
        // subject set.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.contact_email), mail.getDataString());
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
