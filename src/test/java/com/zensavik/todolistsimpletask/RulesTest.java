/*
 * Tests the database and adapter rules behind the screens. Each test starts from reset() followed
 * by deleteAllTables, then adds its own events through addEvent. It reads back DatabaseHandler's
 * section grouping, counts, list merging, sort orders and alarm arming, as well as EventAdapter's
 * selection and ExportImportDatabase's pruning of the backup folder.
 */
package com.zensavik.todolistsimpletask;

import static com.zensavik.todolistsimpletask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zensavik.todolistsimpletask.adapter.EventAdapter;
import com.zensavik.todolistsimpletask.bean.ListItem;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.bean.Section;
import com.zensavik.todolistsimpletask.custom.ExportImportDatabase;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The rules the screens rest on: date sections and their texts, counts, list merging, sort
 * orders, alarms of listed tasks, selection, and the backups kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    DatabaseHandler db;

    @Before
    public void setUp() {
        reset();
        db = db();
        db.deleteAllTables();
    }

    /**
     * Unlike the helper in RemindersTest, this one keeps the current seconds and milliseconds.
     * Times are only compared with values taken from the same call.
     */
    private static long at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /** Section title to the display texts of its events, as the main list gets them. */
    private HashMap<String, List<String>> listed() {
        // getMyEvents is a HashMap keyed by Section objects with no fixed order, so the result is
        // re-keyed by section title.
        HashMap<Section, List<MyEvent>> map = db.getMyEvents();
        HashMap<String, List<String>> out = new HashMap<>();
        for (Section section : map.keySet()) {
            List<String> events = new ArrayList<>();
            for (MyEvent event : map.get(section)) {
                events.add(event.getTitle() + "|" + event.getDisp_date());
            }
            out.put(section.getTitle(), events);
        }
        return out;
    }

    @Test
    public void tasks_fall_into_date_sections_with_their_texts_and_overdue_ones_are_marked() {
        addEvent("yesterday", 2, at(-1, 10, 0), 0, 1);
        long old = at(-5, 10, 0);
        addEvent("last week", 2, old, 0, 1);
        addEvent("today", 2, at(0, 23, 59), 0, 1);
        addEvent("tomorrow noon", 2, at(1, 12, 5), 1, 1);
        addEvent("tomorrow early", 2, at(1, 9, 7), 1, 1);
        addEvent("in two years", 2, at(800, 9, 0), 0, 1);
        addEvent("undated", 2, 0, 0, 1);

        HashMap<String, List<String>> listed = listed();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(old);
        String[] weekDays = app().getResources().getStringArray(R.array.week_day);
        // Dates further back are shown as weekday, then day, short month and year. DAY_OF_WEEK
        // starts at 1 for Sunday, so 1 is subtracted to index the week_day array.
        String oldText = weekDays[day.get(Calendar.DAY_OF_WEEK) - 1] + "," + day.get(Calendar.DATE) + "-"
                + day.getDisplayName(Calendar.MONTH, Calendar.SHORT, java.util.Locale.getDefault()) + "-" + day.get(Calendar.YEAR);
        assertTrue(listed.get("Overdue").containsAll(Arrays.asList("yesterday|Yesterday", "last week|" + oldText)));
        assertEquals(Arrays.asList("today|Today"), listed.get("Today"));
        assertTrue(listed.get("Tomorrow").containsAll(Arrays.asList("tomorrow noon|Tomorrow, 12:05 PM", "tomorrow early|Tomorrow, 9:07 AM")));
        assertEquals(1, listed.get("Later").size());
        assertTrue(listed.get("No date").get(0).startsWith("undated|"));
        // Only yesterday and last week are overdue. Today's task at 23:59 is not.
        assertEquals(2, db.get_overdue_events_count());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("gen_time_format", "1").commit();
        // With gen_time_format set to "1" the same text loses its AM/PM marker and ends in "9:07
        // ".
        assertTrue(listed().get("Tomorrow").contains("tomorrow early|Tomorrow, 9:07 "));
        // a finished task is never overdue
        db.update_event_type(1, 1);
        // As in the first check, the overdue count is read only after a fresh getMyEvents call.
        db.getMyEvents();
        assertEquals(1, db.get_overdue_events_count());
        for (Section section : db.getFinishedEvents().keySet()) {
            // Every section of finished events has a type above 0.
            assertTrue(section.getType() > 0);
        }
    }

    @Test
    public void list_counts_add_up_and_a_merge_skips_lists_it_already_has() {
        addEvent("a", 2, 0, 0, 1);
        addEvent("b", 3, at(1, 9, 0), 0, 1);
        addEvent("c", 3, at(-3, 9, 0), 0, 1);
        long done = addEvent("d", 4, 0, 0, 1);
        db.update_event_type(done, 1);
        // The events are listed again before the list counts are read.
        db.getMyEvents();
        ArrayList<MyList> lists = db.getAllTask();
        assertEquals(2, lists.get(0).getCount());
        assertEquals(1, lists.get(0).getOverdue_count());
        assertEquals(1, lists.get(2).getCount());
        assertEquals(1, lists.get(2).getOverdue_count());
        assertEquals(1, lists.get(5).getCount());

        // SHOPPING is expected to match an existing list despite its case, so only Garden is
        // added. The total goes from 7 to 8 and Garden gets id 8.
        db.insert_task_bulk_temp(new ArrayList<>(Arrays.asList(new MyList("SHOPPING", 1, 0), new MyList("Garden", 1, 0))));
        assertEquals(8, db.getAllTask().size());
        assertEquals("Garden", db.get_task_title(8));
        // An unknown list id falls back to the Default title.
        assertEquals("Default", db.get_task_title(99));
    }

    @Test
    public void sort_orders_put_later_earlier_or_named_tasks_first() {
        addEvent("Beta", 2, at(1, 15, 0), 1, 1);
        addEvent("Alpha", 2, at(1, 9, 0), 1, 1);
        addEvent("Old undated", 2, 0, 0, 1);
        addEvent("New undated", 2, 0, 0, 1);
        // Section 2 is expected to open with Beta when later tasks come first (order 0). It opens
        // with Alpha when earlier tasks come first (order 1) and when tasks are sorted by name
        // (order 2).
        String[] expected = {"Beta", "Alpha", "Alpha"};
        for (int order = 0; order < 3; order++) {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("gen_sort_order", "" + order).commit();
            HashMap<Section, List<MyEvent>> map = db.getMyEvents();
            List<Section> sections = db.getSections();
            assertEquals(expected[order], map.get(sections.get(2)).get(0).getTitle());
            if (order == 0) {
                // Under order 0, section 10 shows the most recently added undated task first.
                assertEquals("New undated", map.get(sections.get(10)).get(0).getTitle());
            }
        }
    }

    @Test
    public void listing_with_alarms_on_arms_timed_tasks_and_moves_overdue_repeats_one_period() {
        long ahead = at(2, 8, 0);
        long overdueDaily = at(-3, 8, 0);
        addEvent("ahead", 2, ahead, 1, 1);
        addEvent("daily", 2, overdueDaily, 1, 2);
        addEvent("missed", 2, at(-3, 9, 0), 1, 1);
        // Turning alarms on is what makes getMyEventList arm each timed task.
        new SettingPrefrences(app()).setAlarm();
        db.getMyEventList();
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // The task ahead is armed at its own time, and the overdue daily one is moved one day on.
        // The missed one-off task gets no alarm.
        assertEquals(2, times.size());
        assertTrue(times.contains(ahead));
        assertTrue(times.contains(overdueDaily + 24 * 3600 * 1000L));
    }

    @Test
    public void selection_skips_headers_and_the_first_row_and_select_all_takes_every_task() {
        // The items mimic the main list: a header, an event, another header, another event.
        ArrayList<ListItem> items = new ArrayList<>();
        db.getMyEvents();
        items.add(db.getSections().get(0));
        MyEvent first = new MyEvent();
        MyEvent second = new MyEvent();
        items.add(first);
        items.add(db.getSections().get(1));
        items.add(second);
        EventAdapter adapter = new EventAdapter(items, true);
        adapter.toggleSelection(0);
        adapter.toggleSelection(2);
        // Toggling header positions 0 and 2 selects nothing.
        assertEquals(0, adapter.getSelectedItemCount());
        adapter.toggleSelection(1);
        adapter.toggleSelection(3);
        adapter.toggleSelection(3);
        // Toggling position 3 twice cancels itself, so only position 1 stays selected.
        assertEquals(Arrays.asList(1), adapter.getSelectedItems());
        adapter.selectAll();
        assertEquals(Arrays.asList(1, 3), adapter.getSelectedItems());
    }

    @Test
    public void the_backup_folder_keeps_the_ten_newest_files() throws Exception {
        ExportImportDatabase backups = new ExportImportDatabase(app());
        File folder = new File(Environment.getExternalStorageDirectory(), "ToDoListBackup");
        // The twelve files get rising modification times, so backup11 is the newest and backup0
        // the oldest.
        for (int i = 0; i < 12; i++) {
            File file = new File(folder, "backup" + i + ".db");
            assertTrue(file.createNewFile());
            assertTrue(file.setLastModified(1000000L * (i + 1)));
        }
        // getFiles is expected to return the newest file first and delete all but ten, so backup0
        // and backup1 are removed.
        File[] files = backups.getFiles();
        assertEquals("backup11.db", files[0].getName());
        assertEquals(10, folder.list().length);
        assertFalse(new File(folder, "backup0.db").exists());
    }
}
