/*
 * Steps shared by the Robolectric tests. The helpers give access to the application and a new
 * DatabaseHandler, put static state back, and start activities. They also act like a user on
 * MaterialDialog lists and buttons, the date and time pickers, the main list's rows and the
 * preference screen. Each action helper ends by running the main looper with idle or idleFor, so
 * any work that action posted has run before the caller asserts. Screens are read back as lists of
 * visible texts, which the tests compare with expected titles and labels.
 */
package com.zensavik.todolistsimpletask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the tests: the user's taps on dialogs and pickers, and tasks put in place.
 */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new handler is built on each call, so callers keep no handler between steps.
     */
    public static DatabaseHandler db() {
        return new DatabaseHandler(app());
    }

    /**
     * Static screen state that outlives one test in the same class loader; and the platform's
     * clock, which Robolectric starts at 1970, set to the real time that java.util reads.
     */
    public static void reset() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity.enableSync = false;
        MainActivity.sel_pos = 0;
        MainActivity.actionMode = null;
        // backgroundTaskRunning is not reachable as a plain field, so it is set through
        // reflection.
        ReflectionHelpers.setStaticField(MainActivity.class, "backgroundTaskRunning", false);
        // a snackbar that an earlier test left showing would hold back this test's snackbars
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(),
                "android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // work those steps posted, such as fragment transactions.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the given one asked to start, started in turn. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // one; a different target fails the assertion before anything starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Returns what insert_event returns, which the tests use as the new event's id; a time of 0 is
     * how they add an undated task.
     */
    public static long addEvent(String title, long listId, long time, int isTime, long repeatId) {
        MyEvent event = new MyEvent();
        event.setTitle(title);
        event.setTask_id(listId);
        event.setTime(time);
        event.setIsTime(isTime);
        event.setRepeat_id(repeatId);
        return db().insert_event(event);
    }

    public static MaterialDialog dialog() {
        // The last dialog shown, of any kind; the cast fails if that dialog is not a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    /**
     * Idles between typing and pressing, so work posted by the text change runs before the
     * positive button is pressed.
     */
    public static void input(String text) {
        dialog().getInputEditText().setText(text);
        idle();
        press(DialogAction.POSITIVE);
    }

    /** Taps row i of the latest dialog's list. */
    public static void choose(int i) {
        // The dialog's list has no size until it is measured and laid out; a 1000 by 4000 box is
        // laid out before the adapter builds row i. That row is then clicked with i as both its
        // position and its id.
        ListView list = dialog().getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, i);
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void pickDate(Activity activity, int year, int month, int day) {
        // Clicks the date icon, then flushes the framework fragment manager so the DatePicker
        // fragment can be found by its tag before the day is set and OK is pressed.
        activity.findViewById(R.id.img_event_date).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePicker");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /** Sets the time in the time picker that is open, and confirms it. */
    public static void pickTime(Activity activity, int hour, int minute) {
        // The caller has already opened the picker; flushing pending transactions attaches the
        // Time fragment so findFragmentByTag does not return null.
        activity.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Time");
        RadialPickerLayout radial = (RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker);
        radial.setTime(new Timepoint(hour, minute, 0));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /** The row of the main list that shows this title. */
    public static View row(Activity main, String title) {
        return row((RecyclerView) main.findViewById(R.id.rv_events), title);
    }

    /**
     * Only children that are laid out are searched, after an idle lets pending binds run. A title
     * not on screen throws, listing every text that is shown.
     */
    public static View row(RecyclerView rows, String title) {
        idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(rows));
    }

    /** Titles and headers the main list shows. */
    public static List<String> rows(Activity main) {
        idle();
        return texts(main.findViewById(R.id.rv_events));
    }

    public static void selectList(Activity main, int position) {
        ((Spinner) main.findViewById(R.id.sp_task_list)).setSelection(position);
        idle();
    }

    /** A finger drags the row most of the list's width to the right or the left, in 12 moves over 200 ms. */
    public static void swipe(Activity main, String title, boolean right) {
        // With a list 1000 pixels wide, each step is about 66.7 pixels, and 12 moves carry the
        // finger 800 pixels, from x 500 to 1300 or to -300. Each move follows 16 ms of looper
        // time, 192 ms in all. The final 2 s idle lets the animations and callbacks after the
        // swipe finish.
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.rv_events);
        View row = row(main, title);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = rows.getWidth() / 2f;
        float step = (right ? 1 : -1) * rows.getWidth() / 15f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 12 * step, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Presses near the left edge at the row's middle. It holds the finger 100 ms past the
     * platform's long-press timeout so the long press fires, then lifts.
     */
    public static void longPress(Activity main, String title) {
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.rv_events);
        View row = row(main, title);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, y, 0));
        idle();
    }

    /** A preference of the settings screen. */
    public static Preference preference(Activity settings, String key) {
        // The preferences live in a framework PreferenceFragment placed in content_frame.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame)).findPreference(key);
    }

    /** The user taps a preference of the settings screen. */
    public static void tap(Activity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        // Preference.performClick(PreferenceScreen) is not public, so reflection calls it with the
        // fragment's own screen; it is the path a tap on the list takes, so click listeners and
        // dialogs run.
        ReflectionHelpers.callInstanceMethod(fragment.findPreference(key), "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, fragment.getPreferenceScreen()));
        idle();
    }

    /** Visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Views that are not VISIBLE are skipped with their whole subtree. A TextView, including an
     * EditText or a Button, adds its text and is not walked further. Groups are walked depth first
     * in child order.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
