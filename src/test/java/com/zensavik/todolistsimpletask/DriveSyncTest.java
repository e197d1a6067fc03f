/*
 * Tests of the Google Drive backup, merge and sync flow. The Drive contents live in a per-test
 * temporary folder, which backups() reads back, one subfolder per account. setUp resets state,
 * names that folder in a system property and makes AsyncTask work run at once on the calling
 * thread. reinstall wipes both databases and both preference stores but leaves the folder in
 * place. pickAccount goes through Settings and the account picker, and the tests then check
 * backup, merge, folder choice and the sync settings.
 */
package com.zensavik.todolistsimpletask;

import static com.zensavik.todolistsimpletask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.zensavik.todolistsimpletask.custom.GoogleDriveTransitions;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.bean.Repeat;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.todolist.SettingActivity;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {

    /**
     * The JUnit rule gives each test a fresh folder and deletes it afterwards, so backups from one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    static final String ACCOUNT = "sam@example.com";
    /**
     * One day in milliseconds; the L makes the last multiplication long, though 86,400,000 also
     * fits in an int.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() {
        reset();
        System.setProperty("drive.standin.dir", drive.getRoot().getPath());
        // background tasks run at once; their results still come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** The app's data is wiped, as by uninstalling it; what is on Drive stays. */
    private static void reinstall() {
        app().deleteDatabase("todolistDb");
        app().deleteDatabase("todolistTempDb");
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        reset();
    }

    /** Settings, Google account: the user picks the account in the picker. */
    private static SettingActivity pickAccount(String email) {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        tap(settings, "google_account");
        // The account button launches the account chooser for a result, limited to Google
        // accounts; the test answers with the given name as if the user had picked it.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertTrue(picker.getStringArrayExtra("allowableAccountTypes")[0].equals("com.google"));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        // Runs the work that the picked account started, such as searching for, uploading or
        // offering a backup.
        idle();
        return settings;
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MyEvent event : db().getMyEventList()) {
            titles.add(event.getTitle());
        }
        return titles;
    }

    /** The backup files of the account on Drive. */
    private List<File> backups() throws Exception {
        List<File> found = new ArrayList<>();
        // listFiles returns null while the account has no folder, and that case is treated as no
        // entries.
        File[] entries = new File(drive.getRoot(), ACCOUNT).listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            File meta = new File(entry, "meta.properties");
            java.util.Properties properties = new java.util.Properties();
            // An entry without meta.properties loads no title and so is never counted.
            if (meta.exists()) {
                java.io.FileInputStream in = new java.io.FileInputStream(meta);
                properties.load(in);
                in.close();
            }
            if ("todolist_backup_file".equals(properties.getProperty("title"))) {
                found.add(entry);
            }
        }
        return found;
    }

    @Test
    public void a_backup_made_by_one_install_is_found_and_merged_by_a_fresh_one() throws Exception {
        startMain();
        MyEvent alpha = new MyEvent();
        alpha.setTitle("Alpha task");
        // The ids returned by insert_task and insert_repeat become the task's list and repeat, so
        // the task sits in a new list, Work, with a custom repeat that must survive the round
        // trip.
        alpha.setTask_id(db().insert_task(new MyList("Work", 1, 0)));
        alpha.setTime(System.currentTimeMillis() + DAY);
        alpha.setRepeat_id(db().insert_repeat(new Repeat("Other (3 weeks)", 0)));
        alpha.setIsRepeatOther(1);
        db().insert_event(alpha);
        addEvent("Alpha note", 2, 0, 0, 1);
        // On the first pick with local tasks and nothing on Drive, one backup is uploaded and the
        // data is marked merged, with sync off and no background task left running.
        SettingActivity settings = pickAccount(ACCOUNT);
        assertTrue(settings.isFinishing());
        assertEquals(ACCOUNT, new SettingPrefrences(app()).getEmail());
        startMain();
        assertFalse(MainActivity.enableSync);
        assertFalse(MainActivity.isBackgorundTaskRunning());
        assertEquals(1, backups().size());
        assertTrue(new SettingPrefrences(app()).isMerged());

        // The second install has its own list and task before the same account is picked.
        reinstall();
        startMain();
        db().insert_task(new MyList("Home", 1, 0));
        addEvent("Beta task", 2, 0, 0, 1);
        settings = pickAccount(ACCOUNT);
        // The found backup is offered in a dialog whose text must contain robolectric, and the
        // positive button merges it into the local tasks.
        assertTrue(dialog().getContentView().getText().toString().contains("robolectric"));
        press(DialogAction.POSITIVE);
        assertTrue(settings.isFinishing());
        MainActivity main = startMain();
        List<String> titles = titles();
        assertTrue(titles.contains("Alpha task"));
        assertTrue(titles.contains("Alpha note"));
        assertTrue(titles.contains("Beta task"));
        // rows reads the main list's row texts, so the merged task is checked on screen as well as
        // in the database.
        assertTrue(rows(main).contains("Alpha task"));
        // the merged task keeps its own list and its custom repeat
        for (MyEvent event : db().getMyEventList()) {
            if (event.getTitle().equals("Alpha task")) {
                assertEquals("Work", db().get_task_title(event.getTask_id()));
                assertEquals("Other (3 weeks)", db().getRepeat(event.getRepeat_id()).getTitle());
            }
        }
        // the old backup is replaced by one of the merged tasks
        assertEquals(1, backups().size());

        // "No" to the one folder found ends the wait, as no folder at all does
        reinstall();
        startMain();
        settings = pickAccount(ACCOUNT);
        // The negative button must also end the wait and close Settings.
        press(DialogAction.NEGATIVE);
        assertTrue(settings.isFinishing());
    }

    /** GoogleDriveTransitions.search, on a background thread as Drive calls need, with no folder remembered. */
    private static DriveId searchWithoutFolder(final Activity activity) throws Exception {
        // Without a remembered folder id in MyPref, search has to look the backup folder up
        // instead of reusing it.
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().remove("folder_driveid").commit();
        final GoogleApiClient client = new GoogleApiClient.Builder(activity).setAccountName(ACCOUNT).build();
        client.connect();
        final DriveId[] found = new DriveId[1];
        // Drive calls are made off the main thread; join waits for the result, then idle runs
        // whatever the search posted to the main looper, such as a folder chooser.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                found[0] = new GoogleDriveTransitions(client, activity).search();
            }
        });
        thread.start();
        thread.join();
        idle();
        return found[0];
    }

    @Test
    public void a_backup_is_found_without_a_remembered_folder_and_several_folders_are_offered() throws Exception {
        startMain();
        addEvent("Alpha task", 3, 0, 0, 1);
        pickAccount(ACCOUNT);
        // With a single backup folder, the search result encodes to the same string as the Drive
        // id stored in the settings.
        MainActivity main = startMain();
        // the one backup folder is searched at once
        assertEquals(new SettingPrefrences(app()).getDriveId(), searchWithoutFolder(main).encodeToString());

        // with two, the user picks one, which the next search uses
        GoogleApiClient client = new GoogleApiClient.Builder(main).setAccountName(ACCOUNT).build();
        // createSubRootFolder adds a second folder for the account, so the search returns null and
        // shows the choose_drive_folder list, and choosing entry 0 stores a folder id.
        client.connect();
        assertTrue(new GoogleDriveTransitions(client, main).createSubRootFolder());
        assertNull(searchWithoutFolder(main));
        assertEquals(main.getString(R.string.choose_drive_folder), dialog().getTitleView().getText().toString());
        choose(0);
        assertTrue(new SettingPrefrences(app()).getFolderId().length() > 0);
    }

    @Test
    public void a_fresh_install_without_tasks_takes_the_backup_and_sync_follows_its_settings() throws Exception {
        startMain();
        addEvent("Saved task", 4, 0, 0, 1);
        pickAccount(ACCOUNT);
        startMain();
        reinstall();
        startMain();
        pickAccount(ACCOUNT);
        // A fresh install with no tasks takes the found backup, which then becomes the entire task
        // list.
        press(DialogAction.POSITIVE);
        startMain();
        assertEquals("[Saved task]", titles().toString());

        // sync mode 1 stops the sync
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("google_sync_mode", "1").commit();
        // enableSync is static and set directly here; with sync mode 1 saved, starting the main
        // screen after a new task must leave it true.
        MainActivity.enableSync = true;
        addEvent("Unsynced task", 4, 0, 0, 1);
        startMain();
        assertTrue(MainActivity.enableSync);

        // another account first clears the local data
        pickAccount("other@example.com");
        assertEquals(0, db().geteventcount());
        assertFalse(new SettingPrefrences(app()).isMerged());

        // "not synced" forgets the account
        SettingActivity settings = start(SettingActivity.class, new Intent());
        tap(settings, "google_sync_mode");
        // Index 2, the third sync-mode option, is the not-synced one, and its effect is checked as
        // an empty stored email.
        choose(2);
        assertEquals("", new SettingPrefrences(app()).getEmail());

        // no account change while the sync task runs
        ReflectionHelpers.setStaticField(MainActivity.class, "backgroundTaskRunning", true);
        settings = start(SettingActivity.class, new Intent());
        tap(settings, "google_account");
        assertEquals(settings.getString(R.string.background_task_running), toast());
    }
}
