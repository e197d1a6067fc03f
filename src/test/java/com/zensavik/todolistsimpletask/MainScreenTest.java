/*
 * Robolectric tests of the main screen: the sectioned task list, the list spinner, the quick-add
 * bar, swipes, multi-select, search, deleting finished tasks, the clipboard offer and the rate
 * prompt. setUp resets state and stores five tasks: two due tomorrow, one three days overdue, one
 * undated, and one from yesterday that is then set to the finished type. The helpers write default
 * preferences, find pending tasks by title, reach the toolbar menu and press a snackbar's undo.
 * Each test then drives the screen and checks both the rows shown and the database.
 */
package com.zensavik.todolistsimpletask;

import static com.zensavik.todolistsimpletask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.todolist.AddNewEventActivity;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.todolist.ManageTaskActivity;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final long DAY = 24 * 3600 * 1000L;
    MainActivity main;

    @Before
    public void setUp() {
        reset();
        startMain();
        long now = System.currentTimeMillis();
        addEvent("Buy milk", 4, now + DAY, 0, 1);
        addEvent("Gym", 3, now + DAY, 0, 2);
        addEvent("Old invoice", 3, now - 3 * DAY, 0, 1);
        // Someday book is the task stored with time 0, and it is the one expected under the
        // no-date section.
        addEvent("Someday book", 2, 0, 0, 1);
        long done = addEvent("Done report", 3, now - DAY, 0, 1);
        // The id returned by addEvent lets the task be set to type 1, and after that it no longer
        // appears among the pending rows.
        db().update_event_type(done, 1);
    }

    private static void prefs(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    private static void prefs(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
    }

    /**
     * Only pending tasks are searched, so a finished or deleted task gives null; the tests use
     * that null to show a task was finished or deleted, and eventId looks among finished ones.
     */
    private static MyEvent event(String title) {
        for (MyEvent event : db().getMyEventList()) {
            if (title.equals(event.getTitle())) {
                return event;
            }
        }
        return null;
    }

    /**
     * The options live on the toolbar, so visibility checks read and prepare this menu.
     */
    private static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * The first idle lets the snackbar appear, and the second lets the undo's restore run.
     */
    private static void undo(MainActivity main) {
        idle();
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    @Test
    public void the_list_shows_sections_with_their_tasks_and_list_names_and_counts() {
        main = startMain();
        List<String> rows = rows(main);
        // The first row must be the overdue header, and the failure message shows the whole row
        // list.
        assertEquals(rows.toString(), 0, rows.indexOf(main.getString(R.string.overdue)));
        assertTrue(rows.indexOf("Old invoice") < rows.indexOf(main.getString(R.string.tomorrow)));
        assertTrue(rows.contains("Personal"));
        assertTrue(rows.indexOf("Someday book") > rows.indexOf(main.getString(R.string.no_date)));
        assertFalse(rows.contains("Done report"));
        assertEquals(View.GONE, main.findViewById(R.id.txt_empty).getVisibility());
        // all lists counts 3 pending and 1 overdue; Personal 1 and 1; Finished 1
        assertEquals(3, db().getAllTask().get(0).getCount());
        assertEquals(1, db().getAllTask().get(0).getOverdue_count());
        assertEquals(1, db().getAllTask().get(5).getCount());
    }

    @Test
    public void choosing_a_list_shows_it_and_remembers_it_for_the_add_screen() {
        main = startMain();
        // Position 2 shows only that list's tasks, without list-name labels, and the choice is
        // stored as task id 2.
        selectList(main, 2);
        List<String> rows = rows(main);
        assertTrue(rows.contains("Gym"));
        assertFalse(rows.contains("Buy milk"));
        assertFalse(rows.contains("Personal"));
        assertEquals(2, new SettingPrefrences(app()).getTaskId());

        // the finished list is shown but not stored
        selectList(main, 5);
        // Finished, at position 5, becomes sel_pos, but the stored task id stays 2.
        assertEquals(5, MainActivity.sel_pos);
        assertEquals(2, new SettingPrefrences(app()).getTaskId());
        assertTrue(rows(main).contains("Done report"));

        // Position 6 opens ManageTaskActivity instead of changing the shown list, so sel_pos stays
        // 5.
        selectList(main, 6);
        assertEquals(ManageTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, MainActivity.sel_pos);

        // a stored -1 means the default list from the settings
        new SettingPrefrences(app()).editTaskId(-1);
        // A stored -1 with gen_task_list 3 opens the main screen at position 3, where Buy milk
        // (list 4) shows, and the add screen's list spinner at position 2.
        prefs("gen_task_list", "3");
        main = startMain();
        assertEquals(3, MainActivity.sel_pos);
        assertTrue(rows(main).contains("Buy milk"));
        // ... and the add screen preselects it too
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddNewEventActivity add = startNext(main, AddNewEventActivity.class);
        assertEquals(2, ((Spinner) add.findViewById(R.id.sp_event_list)).getSelectedItemPosition());
    }

    @Test
    public void the_quick_task_bar_adds_to_the_current_list_with_the_quick_due_date_and_refuses_an_empty_title() {
        // quick_due_date 2 dates quick tasks for tomorrow, checked by day of year; 0 later leaves
        // them undated, with time -1.
        prefs("quick_due_date", "2");
        main = startMain();
        selectList(main, 3);
        // The empty quick field is refused with the same no_event toast as the add screen.
        main.findViewById(R.id.btn_quick_add).performClick();
        assertEquals(main.getString(R.string.no_event), toast());

        ((EditText) main.findViewById(R.id.ed_quick_task)).setText("Buy eggs");
        main.findViewById(R.id.btn_quick_add).performClick();
        MyEvent added = event("Buy eggs");
        // Position 3 gives list id 4, one more than the position, as with Buy milk.
        assertEquals(4, added.getTask_id());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(added.getTime());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertTrue(rows(main).contains("Buy eggs"));

        // from all lists, with no quick due date, it goes undated to the first list
        prefs("quick_due_date", "0");
        selectList(main, 0);
        ((EditText) main.findViewById(R.id.ed_quick_task)).setText("Water plants");
        main.findViewById(R.id.btn_quick_add).performClick();
        assertEquals(2, event("Water plants").getTask_id());
        assertEquals(-1, event("Water plants").getTime());

        // With quick_task_bar off, the whole bar is GONE on the next start.
        prefs("quick_task_bar", false);
        main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.lay_quick_task).getVisibility());
    }

    @Test
    public void swiping_right_finishes_a_task_and_undo_takes_it_back() {
        main = startMain();
        // true means a right swipe; the task leaves the pending tasks at once and starts no
        // selection.
        swipe(main, "Buy milk", true);
        assertNull(event("Buy milk"));
        assertNull("a swipe starts no selection", MainActivity.actionMode);
        // the rows rebound in place keep the headers of the sections that hold tasks
        assertTrue(rows(main).containsAll(Arrays.asList(main.getString(R.string.overdue), main.getString(R.string.tomorrow))));
        assertFalse(rows(main).contains("Buy milk"));
        // Undo restores the task as type 0, pending, and its row comes back.
        undo(main);
        assertEquals(0, event("Buy milk").getType());
        assertTrue(rows(main).contains("Buy milk"));

        // with the confirm setting, a repeating task asks to go on repeating; "no" stops it
        prefs("gen_chk_confirm_finish", true);
        // With confirming on, the swipe asks first (positive); because Gym repeats, a repeat_task
        // dialog follows, and after negative Gym is finished with repeat id 1.
        main = startMain();
        swipe(main, "Gym", true);
        press(DialogAction.POSITIVE);
        assertEquals(main.getString(R.string.repeat_task), dialog().getTitleView().getText().toString());
        press(DialogAction.NEGATIVE);
        selectList(main, 5);
        assertTrue(rows(main).contains("Gym"));
        assertEquals(1, db().getMyEvent(eventId("Gym")).getRepeat_id());
    }

    /**
     * Looks through the finished tasks, grouped by section, and fails the test with the title if
     * none matches.
     */
    private static long eventId(String title) {
        for (List<MyEvent> events : db().getFinishedEvents().values()) {
            for (MyEvent event : events) {
                if (title.equals(event.getTitle())) {
                    return event.getId();
                }
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void swiping_left_deletes_a_task_after_confirming_and_undo_puts_it_back() {
        main = startMain();
        // A left swipe asks before deleting; negative keeps both the task and its row.
        swipe(main, "Old invoice", false);
        press(DialogAction.NEGATIVE);
        assertNotNull(event("Old invoice"));
        assertTrue(rows(main).contains("Old invoice"));

        swipe(main, "Old invoice", false);
        press(DialogAction.POSITIVE);
        assertNull(event("Old invoice"));
        // Undo after a delete puts the task back, still in list 3.
        undo(main);
        MyEvent back = event("Old invoice");
        assertEquals(3, back.getTask_id());
        assertTrue(rows(main).contains("Old invoice"));
    }

    @Test
    public void a_long_press_selects_tasks_to_finish_or_delete_together() {
        main = startMain();
        // The first long press starts the action mode, each further one adds a task, and the mode
        // title shows the count, here 2.
        longPress(main, "Buy milk");
        assertNotNull(MainActivity.actionMode);
        longPress(main, "Gym");
        assertEquals("2", MainActivity.actionMode.getTitle().toString());
        Menu modeMenu = MainActivity.actionMode.getMenu();
        ((MenuBuilder) modeMenu).performItemAction(modeMenu.findItem(R.id.action_finish), 0);
        // Finishing from the mode menu finishes both selected tasks and closes the mode, while Old
        // invoice stays pending.
        assertNull(MainActivity.actionMode);
        assertNull(event("Buy milk"));
        assertNull(event("Gym"));
        assertNotNull(event("Old invoice"));

        longPress(main, "Old invoice");
        modeMenu = MainActivity.actionMode.getMenu();
        ((MenuBuilder) modeMenu).performItemAction(modeMenu.findItem(R.id.action_select_all), 0);
        ((MenuBuilder) modeMenu).performItemAction(modeMenu.findItem(R.id.action_delete), 0);
        // Select all followed by delete removes every remaining pending task, so the empty view
        // shows.
        assertEquals(0, db().getMyEventList().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_empty).getVisibility());
    }

    @Test
    public void search_finds_tasks_of_every_list_as_the_user_types() {
        main = startMain();
        selectList(main, 3);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(main).findItem(R.id.action_search));
        // setQuery without submit filters as the text changes: o matches tasks of every list and
        // finished ones, but not Gym, whose title has no o.
        search.setQuery("o", false);
        idle();
        List<String> rows = rows(main);
        assertTrue(rows.contains("Old invoice"));
        assertTrue(rows.contains("Someday book"));
        assertTrue(rows.contains("Done report"));
        assertFalse(rows.contains("Gym"));
        // the finished task taken back hands its row on without its check mark
        swipe(main, "Done report", true);
        // Swiping a finished result right takes it back; its time is past, so it returns as type
        // 2.
        assertEquals("unfinished again, and overdue", 2, event("Done report").getType());
        assertEquals(View.GONE, row(main, "Someday book").findViewById(R.id.chk_event).getVisibility());
        // Clearing the query goes back to the list at position 3: Buy milk shows and Gym does not.
        search.setQuery("", false);
        idle();
        assertTrue(rows(main).contains("Buy milk"));
        assertFalse(rows(main).contains("Gym"));
    }

    @Test
    public void delete_all_finished_is_offered_on_the_finished_list() {
        main = startMain();
        // onPrepareOptionsMenu is called directly with the toolbar menu, so item visibility
        // follows the current list.
        main.onPrepareOptionsMenu(menu(main));
        assertFalse(menu(main).findItem(R.id.action_delete_finished).isVisible());
        selectList(main, 5);
        main.onPrepareOptionsMenu(menu(main));
        assertTrue(menu(main).findItem(R.id.action_delete_finished).isVisible());
        // After confirming, no finished tasks remain, the empty view shows for the Finished list,
        // and the four pending tasks are untouched.
        shadowOf(main).clickMenuItem(R.id.action_delete_finished);
        press(DialogAction.POSITIVE);
        assertTrue(db().getFinishedEvents().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_empty).getVisibility());
        assertEquals(4, db().geteventcount());
    }

    @Test
    public void text_in_the_clipboard_is_offered_as_a_task() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Text already in the clipboard at start is offered in a dialog, and the positive button
        // starts the add screen with the text in the title extra.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Pick up parcel"));
        main = startMain();
        assertEquals("Pick up parcel", dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNewEventActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Pick up parcel", add.getStringExtra("title"));
        AddNewEventActivity screen = start(AddNewEventActivity.class, add);
        assertEquals("Pick up parcel", ((EditText) screen.findViewById(R.id.ed_event_title)).getText().toString());

        prefs("gen_chk_clip_board", false);
        // Clearing the last-shown dialog means a null afterwards proves that this start showed no
        // dialog.
        ShadowDialog.reset();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void the_rate_prompt_comes_after_its_delay_and_on_demand_until_no_thanks() {
        // A first launch seven days back makes the delay count as passed, so the rate_us dialog
        // shows on start.
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 7 * DAY).commit();
        main = startMain();
        assertEquals(main.getString(R.string.rate_us), dialog().getTitleView().getText().toString());
        // "rate now" waits the delay again
        press(DialogAction.POSITIVE);
        ShadowDialog.reset();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());

        // Setting the date back again brings the prompt back; neutral stores rate-later, and the
        // next start shows no dialog.
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 7 * DAY).commit();
        main = startMain();
        press(DialogAction.NEUTRAL);
        assertTrue(new SettingPrefrences(app()).getRateLater());

        ShadowDialog.reset();
        main = startMain();
        assertNull(ShadowDialog.getLatestDialog());
        // The menu item opens the prompt on demand; negative stores rateUs, after which the item
        // is hidden.
        shadowOf(main).clickMenuItem(R.id.action_rate_us);
        press(DialogAction.NEGATIVE);
        assertTrue(new SettingPrefrences(app()).rateUs());
        main.onPrepareOptionsMenu(menu(main));
        assertFalse(menu(main).findItem(R.id.action_rate_us).isVisible());
    }
}
