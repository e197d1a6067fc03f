/*
 * Drives the list-management screen under Robolectric. setUp resets state, opens the main screen,
 * seeds four tasks and opens the list manager from the main menu's manage-lists item. The tests
 * then check the rows' counts and buttons, adding, renaming and deleting lists, and picking a list
 * to show on the main screen. Both tests start from the activity and RecyclerView fields that
 * setUp fills.
 */
package com.zensavik.todolistsimpletask;

import static com.zensavik.todolistsimpletask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.todolist.ManageTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageListsTest {

    MainActivity main;
    ManageTaskActivity lists;
    RecyclerView rows;

    @Before
    public void setUp() {
        reset();
        main = startMain();
        addEvent("Apples", 4, 0, 0, 1);
        addEvent("Pears", 4, 0, 0, 1);
        addEvent("Read", 3, 0, 0, 1);
        // The fourth task is dated 24 hours before now and then has its type set to 2. The
        // Shopping row is later expected to show one overdue task.
        db().update_event_type(addEvent("Plums", 4, System.currentTimeMillis() - 24 * 3600 * 1000L, 0, 1), 2);
        shadowOf(main).clickMenuItem(R.id.action_manage_lists);
        lists = startNext(main, ManageTaskActivity.class);
        rows = (RecyclerView) lists.findViewById(R.id.rv_task_list);
    }

    /**
     * Reads the editable lists straight from the database in the order getAllTaskEditable returns
     * them, so an index here is a position in that order rather than an id.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MyList list : db().getAllTaskEditable()) {
            titles.add(list.getTitle());
        }
        return titles;
    }

    @Test
    public void lists_are_added_renamed_deleted_with_their_tasks_and_an_empty_name_is_refused() {
        assertTrue(texts(row(rows, "Shopping")).contains("Tasks: 2"));
        assertTrue(texts(row(rows, "Shopping")).contains("(1 overdue)"));
        assertTrue(texts(row(rows, "Wishlist")).contains("No tasks"));
        assertTrue("the first list shows its own count", texts(row(rows, "Default")).contains("No tasks"));
        // The Default row hides its delete button, so that list cannot be removed from this
        // screen.
        assertEquals(View.GONE, row(rows, "Default").findViewById(R.id.task_delete).getVisibility());

        shadowOf(lists).clickMenuItem(R.id.action_add_new);
        // Clearing the input and then idling lets the dialog react to the empty text before the
        // positive button is checked.
        dialog().getInputEditText().setText("");
        idle();
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        input("Travel");
        // Travel is expected at index 4, after the four editable lists already present.
        assertEquals("Travel", titles().get(4));
        row(rows, "Travel");

        row(rows, "Personal").findViewById(R.id.task_edit).performClick();
        idle();
        assertEquals("Personal", dialog().getInputEditText().getText().toString());
        input("Home");
        // Personal is list id 3, and the rename keeps that id.
        assertEquals("Home", db().get_task_title(3));
        row(rows, "Home");

        row(rows, "Shopping").findViewById(R.id.task_delete).performClick();
        idle();
        press(DialogAction.POSITIVE);
        assertFalse(titles().contains("Shopping"));
        // After a delete the adapter rebinds rows, so a view that showed Shopping's overdue text
        // may now hold Wishlist. This check catches text left over from the earlier binding.
        assertFalse("a reused row drops the overdue count", texts(row(rows, "Wishlist")).contains("(1 overdue)"));
        // Three of the four seeded tasks were in the deleted list, so one event left means the
        // list's tasks went with it.
        assertEquals(1, db().geteventcount());
        assertEquals(0, new com.zensavik.todolistsimpletask.utility.SettingPrefrences(app()).getTaskId());

        // rows scrolled into the Default list's reused row show their edit and delete buttons
        for (int i = 0; i < 16; i++) {
            // Sixteen more lists make the RecyclerView long enough to scroll and recycle its row
            // views.
            db().insert_task(new MyList("List " + i, 1, 0L));
        }
        // A fresh activity is started so the adapter reads the enlarged set of lists.
        lists = start(ManageTaskActivity.class, new Intent());
        rows = (RecyclerView) lists.findViewById(R.id.rv_task_list);
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of 200 pixels push recycled views, including the one first bound to
            // Default, back into view with other lists.
            rows.scrollBy(0, 200);
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.task_delete).getVisibility());
        }
    }

    @Test
    public void picking_a_list_shows_it_on_the_main_screen() {
        // Clicking a row is expected to finish the manager.
        row(rows, "Shopping").performClick();
        assertTrue(lists.isFinishing());
        main = startMain();
        // sel_pos is static, so it keeps the picked position across the restart of the main
        // screen.
        assertEquals(3, MainActivity.sel_pos);
        List<String> shown = rows(main);
        assertTrue(shown.contains("Apples"));
        assertFalse(shown.contains("Read"));
    }
}
