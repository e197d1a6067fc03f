/*
 * Stores the app's lists, repeat choices and tasks in an SQLite database of three tables
 * (task_list, repeat_tb, event_tb) and turns stored tasks into display-ready data. Readers load
 * event rows and pass each one through calculate_date. It works out the row's display text, its
 * section 0 to 10 and whether it is overdue, sets an alarm when the alarm setting is on, and,
 * unless the position is -2, files the row into the shared sections list and hashMap. Grouped
 * callers create hashMap and call intialize_hashmap before getEvents, because add_section files
 * events only into that state. Type 1 marks a finished event, 2 an overdue one and 0 a pending
 * one; getEvents and get_today_events_count write the recomputed type back.
 */
package com.zensavik.todolistsimpletask.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.format.DateUtils;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.bean.Repeat;
import com.zensavik.todolistsimpletask.bean.Section;
import com.zensavik.todolistsimpletask.taskmanager.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Grouping state lives in instance fields, so a second grouped call on the same instance replaces
 * the sections and hashMap built by the first.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    Context context;
    /**
     * Events read by the most recent getEvents call, in query order; rebuilt on each call.
     */
    ArrayList<MyEvent> list;
    /**
     * Eleven sections indexed by section type, rebuilt by intialize_hashmap; add_section raises
     * their child counts as events are filed, and getSections hands this list out.
     */
    ArrayList<Section> sections;
    /**
     * Events grouped by section, keyed by the Section objects held in sections; only sections that
     * received at least one event have an entry.
     */
    HashMap<Section, List<MyEvent>> hashMap;
    private static String DB_NAME = "todolistDb";
    /**
     * onUpgrade does nothing, so a device that already holds the database keeps its tables
     * unchanged when this number rises; onCreate runs only when the database file does not exist
     * yet.
     */
    private static int DB_VERSION = 2;
    /**
     * Reassigned by nearly every method from getWritableDatabase or getReadableDatabase, which
     * return the helper's open database.
     */
    private SQLiteDatabase db;
    private String TASK_TABLE = "task_list";
    private String TASK_ID = "task_id";
    private String TASK_TITLE = "task_title";
    private String TASK_ICON = "task_icon";
    private String TASK_TYPE = "task_type";
    private String TASK_OVERDUE_COUNT = "task_overdue_count";
    private String TASK_COUNT = "task_count";
    private String REPEAT_TABLE = "repeat_tb";
    private String REPEAT_ID = "repeat_id";
    private String REPEAT_TITLE = "repeat_title";
    private String REPEAT_TIME = "repeat_time";
    private String EVENT_TABLE = "event_tb";
    private String EVENT_ID = "event_id";
    private String EVENT_TITLE = "event_title";
    private String EVENT_DATE = "event_date_time";
    private String EVENT_ISTIME = "event_istime";
    private String EVENT_TYPE = "event_type";
    private String EVENT_TASK_ID = "event_task_id";
    private String EVENT_REPEAT_ID = "event_repeat_id";
    private String EVENT_REPEAT_OTHER = "event_repeat_other";
    private String EVENT_BATCH_NO = "event_batch_no";
    SettingPrefrences settingPrefrences;
    /**
     * Position counter that getEvents passes to calculate_date and raises by one per row;
     * search_event and getFinishedEvents reset it to 0, while the getMyEvents calls leave it
     * running. Non-negative values take none of the special branches that the fixed negative
     * positions used by other readers select.
     */
    int pos;

    /**
     * Creating the helper does not open the database; the file and tables are created on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        settingPrefrences = new SettingPrefrences(context);
    }

    /**
     * Creates the three tables when the database file is first made; it inserts no rows, and in
     * this class only deleteAllTables seeds the default lists and repeat choices.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;

        // task_count and task_overdue_count are stored columns; getAllTaskToDisp reads them as
        // stored, whereas getAllTask and getAllTaskEditable replace them with live counts from
        // event_tb.
        String exe = "CREATE TABLE IF NOT EXISTS " + TASK_TABLE + "(" + TASK_ID + " integer primary key autoincrement," + TASK_TITLE + " text," + TASK_ICON + " text," + TASK_TYPE + " integer," + TASK_OVERDUE_COUNT + " integer," + TASK_COUNT + " integer)";
        String exe1 = "CREATE TABLE IF NOT EXISTS " + REPEAT_TABLE + "(" + REPEAT_ID + " integer primary key autoincrement," + REPEAT_TITLE + " text," + REPEAT_TIME + " integer)";
        // event_date_time holds epoch milliseconds, and a value of 0 or less means the task has no
        // date; event_repeat_id points at a repeat_tb row, where row 1 is the no-repeat choice.
        String exe2 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + "(" + EVENT_ID + " integer primary key autoincrement," + EVENT_TITLE + " text," + EVENT_DATE + " integer," + EVENT_ISTIME + " integer," + EVENT_TYPE + " integer," + EVENT_TASK_ID + " integer," + EVENT_REPEAT_OTHER + " integer," + EVENT_BATCH_NO + " integer," + EVENT_REPEAT_ID + " integer)";

        db.execSQL(exe);
        db.execSQL(exe1);
        db.execSQL(exe2);
    }

    /**
     * Returns the number of list rows, counted by reading every row of task_list.
     */
    public int get_task_count() {
        db = getWritableDatabase();
        String qry = "Select *  from " + TASK_TABLE;
        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Left empty, so no table or column changes are applied between versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts one list row and returns its new id, or -1 if SQLite rejects the insert.
     */
    public long insert_task(MyList detail) {
        long id = 0;

        db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TASK_TITLE, detail.getTitle());
        values.put(TASK_ICON, detail.getImage());
        values.put(TASK_TYPE, detail.getType());
        values.put(TASK_COUNT, detail.getCount());
        values.put(TASK_OVERDUE_COUNT, detail.getOverdue_count());

        id = db.insert(TASK_TABLE, null, values);

        return id;
    }

    /**
     * Inserts every list in order without looking for existing titles, so calling it twice stores
     * each list twice; ids follow insertion order.
     */
    public void insert_task_bulk(ArrayList<MyList> myLists) {
        db = getWritableDatabase();

        for (int i = 0; i < myLists.size(); i++) {
            MyList detail = myLists.get(i);

            ContentValues values = new ContentValues();
            values.put(TASK_TITLE, detail.getTitle());
            values.put(TASK_ICON, detail.getImage());
            values.put(TASK_TYPE, detail.getType());
            values.put(TASK_COUNT, detail.getCount());
            values.put(TASK_OVERDUE_COUNT, detail.getOverdue_count());

            db.insert(TASK_TABLE, null, values);
        }
    }

    /**
     * Returns each given list's id mapped to the id of the same list here, found or inserted.
     */
    public HashMap<Long, Long> insert_task_bulk_temp(ArrayList<MyList> myLists) {
        db = getWritableDatabase();
        HashMap<Long, Long> task_ids = new HashMap<>();

        for (int i = 0; i < myLists.size(); i++) {
            MyList detail = myLists.get(i);
            // LIKE without wildcards still matches ASCII letters regardless of case and treats %
            // or _ inside a title as wildcards, so 'Personal' and 'personal' count as the same
            // list.
            String qry2 = "select count(*) from " + TASK_TABLE + " where " + TASK_TITLE + " like ?";
            Cursor cursor2 = db.rawQuery(qry2, new String[]{String.valueOf(detail.getTitle())});
            cursor2.moveToFirst();

            // insert only lists whose title is not stored yet
            if (cursor2.getCount() <= 0 || cursor2.getInt(0) <= 0) {
                ContentValues values = new ContentValues();
                values.put(TASK_TITLE, detail.getTitle());
                values.put(TASK_ICON, detail.getImage());
                values.put(TASK_TYPE, detail.getType());
                values.put(TASK_COUNT, detail.getCount());
                values.put(TASK_OVERDUE_COUNT, detail.getOverdue_count());

                task_ids.put(detail.getId(), db.insert(TASK_TABLE, null, values));
            } else {
                // When several rows match, the first row the query returns supplies the id.
                Cursor cursor3 = db.rawQuery("select " + TASK_ID + " from " + TASK_TABLE + " where " + TASK_TITLE + " like ?", new String[]{String.valueOf(detail.getTitle())});
                cursor3.moveToFirst();
                task_ids.put(detail.getId(), cursor3.getLong(0));
                cursor3.close();
            }
            cursor2.close();
        }
        return task_ids;
    }

    /**
     * Builds every list with live counts. Lists of types 1 and 3 get their own pending (type 0)
     * and overdue (type 2) event counts, the type 2 list gets the number of finished events across
     * all lists, and the first row read gets the sums of the per-list counts.
     */
    public ArrayList<MyList> getAllTask() {
        ArrayList<MyList> list = new ArrayList<>();
        db = getReadableDatabase();
        String qry;
        Cursor cursor;
        int i;

        long all_count = 0, all_overdue_count = 0;

        qry = "Select *  from " + TASK_TABLE;
        cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        for (i = 0; i < cursor.getCount(); i++) {
            MyList detail = new MyList();

            detail.setId(cursor.getLong(cursor.getColumnIndex(TASK_ID)));

            // Stored English default titles are swapped for localized strings; any other title
            // passes through unchanged.
            String title = get_task_title_disp(cursor.getString(cursor.getColumnIndex(TASK_TITLE)));

            detail.setTitle(title);

            detail.setImage(cursor.getString(cursor.getColumnIndex(TASK_ICON)));
            detail.setType(cursor.getInt(cursor.getColumnIndex(TASK_TYPE)));

            if (detail.getType() != 0 && detail.getType() != 2) {
                qry = "select count(*) from " + EVENT_TABLE + " where " + EVENT_TASK_ID + " = " + detail.getId() + " and " + EVENT_TYPE + "=0";
                Cursor cursor1 = db.rawQuery(qry, null);
                cursor1.moveToFirst();
                detail.setCount(cursor1.getLong(0));

                // Totals add up only lists counted in this branch, so finished events never enter
                // the all-lists numbers.
                all_count += cursor1.getLong(0);
                cursor1.close();

                qry = "select count(*) from " + EVENT_TABLE + " where " + EVENT_TASK_ID + " = " + detail.getId() + " and " + EVENT_TYPE + "=2";
                cursor1 = db.rawQuery(qry, null);
                cursor1.moveToFirst();
                detail.setOverdue_count(cursor1.getLong(0));

                all_overdue_count += cursor1.getLong(0);
                cursor1.close();
            } else if (detail.getType() == 2) {
                qry = "select count(*) from " + EVENT_TABLE + " where " + EVENT_TYPE + "=1";
                Cursor cursor1 = db.rawQuery(qry, null);
                cursor1.moveToFirst();
                detail.setCount(cursor1.getLong(0));
                cursor1.close();
            }

            list.add(detail);

            cursor.moveToNext();
        }
        cursor.close();

        //all lists
        MyList myList = list.get(0);
        // The totals go to whichever row was read first, which is the all-lists row when the table
        // was seeded by deleteAllTables; an empty task_list makes list.get(0) throw
        // IndexOutOfBoundsException.
        myList.setCount(all_count);
        myList.setOverdue_count(all_overdue_count);
        list.set(0, myList);

        return list;
    }

    /**
     * Matches ignore case, so a stored 'Default' or 'DEFAULT' both become the localized default
     * list name; for example 'new list' becomes the text of R.string.new_list.
     */
    private String get_task_title_disp(String title) {
        if (title.equalsIgnoreCase("all lists")) {
            title = context.getString(R.string.all_list);
        } else if (title.equalsIgnoreCase("default")) {
            title = context.getString(R.string.default_list);
        } else if (title.equalsIgnoreCase("personal")) {
            title = context.getString(R.string.personal);
        } else if (title.equalsIgnoreCase("shopping")) {
            title = context.getString(R.string.shopping);
        } else if (title.equalsIgnoreCase("wishlist")) {
            title = context.getString(R.string.wishlist);
        } else if (title.equalsIgnoreCase("finished")) {
            title = context.getString(R.string.finished);
        } else if (title.equalsIgnoreCase("new list")) {
            title = context.getString(R.string.new_list);
        }

        return title;
    }

    /**
     * Lists of types 0 and 1 only, with counts taken straight from the stored columns rather than
     * counted from event_tb.
     */
    public ArrayList<MyList> getAllTaskToDisp() {
        ArrayList<MyList> list = new ArrayList<>();
        db = getReadableDatabase();
        String qry;
        Cursor cursor;
        int i;

        // The <= 1 filter drops rows of types 2 and 3, which deleteAllTables gives to the finished
        // and new-list rows.
        qry = "Select *  from " + TASK_TABLE + " where " + TASK_TYPE + " <= 1";
        cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        for (i = 0; i < cursor.getCount(); i++) {
            MyList detail = new MyList();

            detail.setId(cursor.getLong(cursor.getColumnIndex(TASK_ID)));

            String title = get_task_title_disp(cursor.getString(cursor.getColumnIndex(TASK_TITLE)));

            detail.setTitle(title);
            detail.setImage(cursor.getString(cursor.getColumnIndex(TASK_ICON)));
            detail.setType(cursor.getInt(cursor.getColumnIndex(TASK_TYPE)));
            detail.setCount(cursor.getLong(cursor.getColumnIndex(TASK_COUNT)));
            detail.setOverdue_count(cursor.getLong(cursor.getColumnIndex(TASK_OVERDUE_COUNT)));

            list.add(detail);

            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * Lists of type 1 only, each with live pending and overdue counts computed as in getAllTask,
     * but with no all-lists totals.
     */
    public ArrayList<MyList> getAllTaskEditable() {
        ArrayList<MyList> list = new ArrayList<>();
        db = getReadableDatabase();
        String qry;
        Cursor cursor;
        int i;

        qry = "Select *  from " + TASK_TABLE + " where " + TASK_TYPE + " = 1";
        cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        for (i = 0; i < cursor.getCount(); i++) {
            MyList detail = new MyList();

            detail.setId(cursor.getLong(cursor.getColumnIndex(TASK_ID)));

            String title = get_task_title_disp(cursor.getString(cursor.getColumnIndex(TASK_TITLE)));

            detail.setTitle(title);
            detail.setImage(cursor.getString(cursor.getColumnIndex(TASK_ICON)));
            detail.setType(cursor.getInt(cursor.getColumnIndex(TASK_TYPE)));

            if (detail.getType() != 0 && detail.getType() != 2) {
                qry = "select count(*) from " + EVENT_TABLE + " where " + EVENT_TASK_ID + " = " + detail.getId() + " and " + EVENT_TYPE + "=0";
                Cursor cursor1 = db.rawQuery(qry, null);
                cursor1.moveToFirst();
                detail.setCount(cursor1.getLong(0));
                cursor1.close();

                qry = "select count(*) from " + EVENT_TABLE + " where " + EVENT_TASK_ID + " = " + detail.getId() + " and " + EVENT_TYPE + "=2";
                cursor1 = db.rawQuery(qry, null);
                cursor1.moveToFirst();
                detail.setOverdue_count(cursor1.getLong(0));
                cursor1.close();
            } else if (detail.getType() == 2) {
                qry = "select count(*) from " + EVENT_TABLE + " where " + EVENT_TYPE + "=1";
                Cursor cursor1 = db.rawQuery(qry, null);
                cursor1.moveToFirst();
                detail.setCount(cursor1.getLong(0));
                cursor1.close();
            }

            list.add(detail);

            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * Deletes only the list row; its events stay in event_tb unless delete_event_all is also
     * called with the same id.
     */
    public void delete_task(long id) {
        db = getWritableDatabase();
        String sql;

        sql = "delete from " + TASK_TABLE + " where " + TASK_ID + "=" + id;
        db.execSQL(sql);
    }

    /**
     * Adds count to the stored task_count, so a negative count lowers it; for example a stored 4
     * with count 3 gives 7.
     */
    public void increse_count(long id, long count) {
        db = getWritableDatabase();
        String sql;

        sql = "update " + TASK_TABLE + " set " + TASK_COUNT + " = " + TASK_COUNT + " + " + count + " where " + TASK_ID + " = " + id;
        db.execSQL(sql);
    }

    /**
     * Finds the id of the row whose title matches 'Finished' ignoring ASCII case; the read below
     * needs at least one such row to exist.
     */
    private long get_task_id() {
        db = getReadableDatabase();
        String qry;
        Cursor cursor;

        qry = "Select " + TASK_ID + "  from " + TASK_TABLE + " where " + TASK_TITLE + " like 'Finished'";
        cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(TASK_ID));
        cursor.close();
        return id;
    }


    /**
     * Overwrites the stored task_count with count, whereas increse_count adds to it.
     */
    public void update_task_batch_count(long id, long count) {
        db = getWritableDatabase();
        String sql;

        sql = "update " + TASK_TABLE + " set " + TASK_COUNT + " = " + count + " where " + TASK_ID + " = " + id;
        db.execSQL(sql);
    }

    /**
     * Adds one to the stored task_count of the list with this id; nothing changes if no row has
     * that id.
     */
    public void update_task_count(long id) {
        db = getWritableDatabase();
        String sql;

        sql = "update " + TASK_TABLE + " set " + TASK_COUNT + " = " + TASK_COUNT + "+1 where " + TASK_ID + " = " + id;
        db.execSQL(sql);
    }

    public String get_task_title(long task_id) {
        db = getReadableDatabase();
        String qry;
        Cursor cursor;

        qry = "Select " + TASK_TITLE + "  from " + TASK_TABLE + " where " + TASK_ID + " = " + task_id;
        cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();
        // A missing id yields the literal 'Default', not a localized title.
        String title = (cursor.getCount() > 0) ? cursor.getString(cursor.getColumnIndex(TASK_TITLE)) : "Default";
        cursor.close();
        return title;
    }

    /**
     * Stores the title exactly as given; the id is bound as a parameter, and an unknown id updates
     * no row.
     */
    public void update_task_title(long id, String title) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TASK_TITLE, title);

        db.update(TASK_TABLE, values, TASK_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Inserts one repeat row and returns its new id; insert_event_list uses this to copy a custom
     * repeat under a fresh id.
     */
    public long insert_repeat(Repeat detail) {
        long id = 0;

        db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(REPEAT_TITLE, detail.getTitle());
        values.put(REPEAT_TIME, detail.getTime());

        id = db.insert(REPEAT_TABLE, null, values);

        return id;
    }

    /**
     * Inserts the repeats in list order, so after deleteAllTables resets the counters the first
     * entry gets id 1.
     */
    public void insert_repeat_bulk(ArrayList<Repeat> list) {
        db = getWritableDatabase();

        for (int i = 0; i < list.size(); i++) {
            Repeat detail = list.get(i);

            ContentValues values = new ContentValues();
            values.put(REPEAT_TITLE, detail.getTitle());
            values.put(REPEAT_TIME, detail.getTime());

            db.insert(REPEAT_TABLE, null, values);
        }
    }

    public ArrayList<Repeat> getAllRepeat() {
        db = getWritableDatabase();
        ArrayList<Repeat> list = new ArrayList<>();
        int i;

        // Reads at most six rows; no ORDER BY is given, so SQLite's row order decides which six
        // are returned.
        String qry = "Select *  from " + REPEAT_TABLE + " limit 6";
        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        for (i = 0; i < cursor.getCount(); i++) {
            Repeat repeat = new Repeat();
            repeat.setId(cursor.getLong(cursor.getColumnIndex(REPEAT_ID)));
            repeat.setTitle(cursor.getString(cursor.getColumnIndex(REPEAT_TITLE)));
            repeat.setTime(cursor.getLong(cursor.getColumnIndex(REPEAT_TIME)));

            list.add(repeat);

            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the repeat with this id, or null when no row matches.
     */
    public Repeat getRepeat(long rep_id) {
        db = getWritableDatabase();
        Repeat repeat = null;

        String qry = "Select *  from " + REPEAT_TABLE + " where " + REPEAT_ID + " = " + rep_id;
        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            repeat = new Repeat();

            repeat.setId(cursor.getLong(cursor.getColumnIndex(REPEAT_ID)));
            repeat.setTitle(cursor.getString(cursor.getColumnIndex(REPEAT_TITLE)));
            repeat.setTime(cursor.getLong(cursor.getColumnIndex(REPEAT_TIME)));
        }
        cursor.close();

        return repeat;
    }

    /**
     * Inserts one event with every column taken from detail and returns the new row id.
     */
    public long insert_event(MyEvent detail) {
        long id = 0;

        db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EVENT_TITLE, detail.getTitle());
        values.put(EVENT_DATE, detail.getTime());
        values.put(EVENT_ISTIME, detail.getIsTime());
        values.put(EVENT_TASK_ID, detail.getTask_id());
        values.put(EVENT_REPEAT_ID, detail.getRepeat_id());
        values.put(EVENT_REPEAT_OTHER, detail.getIsRepeatOther());
        values.put(EVENT_TYPE, detail.getType());
        values.put(EVENT_BATCH_NO, detail.getBatch_no());

        id = db.insert(EVENT_TABLE, null, values);

        return id;
    }

    /**
     * Inserts the events of a backup: each goes into the list that task_ids (from
     * insert_task_bulk_temp) maps its list to, and a custom repeat is copied from the backup in
     * tmp under a new id.
     */
    public void insert_event_list(ArrayList<MyEvent> list, HashMap<Long, Long> task_ids, TempDatabaseHandler tmp) {
        db = getWritableDatabase();

        for (int i = 0; i < list.size(); i++) {

            MyEvent detail = list.get(i);
            if (task_ids.containsKey(detail.getTask_id())) {
                // The event object passed in is changed in place, so the caller's list holds the
                // remapped ids afterwards; events whose list id is not a key in task_ids keep
                // their old id.
                detail.setTask_id(task_ids.get(detail.getTask_id()));
            }
            // Only events flagged as custom repeats (1) look up their repeat in the other
            // database; if tmp has no such row, the event keeps its old repeat id.
            Repeat repeat = detail.getIsRepeatOther() == 1 ? tmp.getRepeat(detail.getRepeat_id()) : null;
            if (repeat != null) {
                // Each flagged event gets its own new repeat row, even when two events share one
                // repeat in tmp.
                detail.setRepeat_id(insert_repeat(repeat));
            }

            ContentValues values = new ContentValues();
            values.put(EVENT_TITLE, detail.getTitle());
            values.put(EVENT_DATE, detail.getTime());
            values.put(EVENT_ISTIME, detail.getIsTime());
            values.put(EVENT_TASK_ID, detail.getTask_id());
            values.put(EVENT_REPEAT_ID, detail.getRepeat_id());
            values.put(EVENT_REPEAT_OTHER, detail.getIsRepeatOther());
            values.put(EVENT_TYPE, detail.getType());
            values.put(EVENT_BATCH_NO, detail.getBatch_no());

            db.insert(EVENT_TABLE, null, values);

        }
    }

    /**
     * Groups one list's unfinished events by section; hashMap is created and sections rebuilt
     * before getEvents runs, because add_section files into both.
     */
    public HashMap<Section, List<MyEvent>> getMyEvents(long task_id) {
        db = getWritableDatabase();
        hashMap = new HashMap<>();

        intialize_hashmap();

        String qry = "";
        // task_id is concatenated into the SQL as a number; rows come in date order, so undated
        // rows (date 0 or less) come first.
        qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TASK_ID + " = " + task_id + " and " + EVENT_TYPE + " <>1 order by " + EVENT_DATE + " ASC";

        getEvents(qry);

        return hashMap;
    }

    /**
     * Reads the rows of qry, works out each row's display text and section through calculate_date,
     * and writes the recomputed type back for every unfinished row. When hashMap and sections were
     * set up first, the rows end up filed in hashMap and each section's list is then sorted; every
     * row is also kept in list.
     */
    public void getEvents(String qry) {
        db = getWritableDatabase();
        list = new ArrayList<>();
        int i;

        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();
        for (i = 0; i < cursor.getCount(); i++) {

            MyEvent event = new MyEvent();
            event.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
            event.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));
            event.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
            event.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));
            event.setTask_id(cursor.getLong(cursor.getColumnIndex(EVENT_TASK_ID)));
            event.setIsRepeatOther(cursor.getInt(cursor.getColumnIndex(EVENT_REPEAT_OTHER)));
            event.setRepeat_id(cursor.getLong(cursor.getColumnIndex(EVENT_REPEAT_ID)));
            event.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
            event.setBatch_no(cursor.getLong(cursor.getColumnIndex(EVENT_BATCH_NO)));

            // Repeat row 1 is the no-repeat choice, so any other id, including a custom repeat
            // copied under a new id, marks the event as repeating.
            if (event.getRepeat_id() != 1) {
                event.setRepeat(true);
            } else {
                event.setRepeat(false);
            }

            // pos keeps counting upward across calls unless reset, so calculate_date always sees a
            // non-negative position here and files the event into its section.
            String dt = calculate_date(pos, event);
            pos++;

            event.setDisp_date(dt);

            // Finished events keep type 1. For the others the type follows from the section alone:
            // section 0 means overdue (2), and every other section, no date included, means
            // pending (0). The new type is written at once, one update per row.
            if (event.getType() != 1) {
                if (event.getSection_type() == 0) {
                    event.setType(2);
                } else {
                    event.setType(0);
                }
                update_event_type(event.getId(), event.getType());
            }

            list.add(event);

            cursor.moveToNext();
        }
        cursor.close();

        //sort
        for (Section key : hashMap.keySet()) {
            // Only sections that received an event are keys, so empty sections are never sorted;
            // the no-date section is recognised by its localized title and gets the comparator for
            // undated lists.
            ArrayList<MyEvent> tmp = (ArrayList<MyEvent>) hashMap.get(key);
            if (key.getTitle().equalsIgnoreCase("no date")) {
                tmp = sort_list(tmp, true);

            } else {
                tmp = sort_list(tmp, false);
            }
            hashMap.put(key, tmp);
        }

        // Runs after the loop, so every event in this pass has its alarm checked in calculate_date
        // before removeAlarm is called.
        settingPrefrences.removeAlarm();
    }

    /**
     * Updates only the type column of one event; the id is bound as a parameter.
     */
    public void update_event_type(long id, int type) {
        db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EVENT_TYPE, type);
        db.update(EVENT_TABLE, values, EVENT_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Rebuilds only the section list, in section-type order 0 to 10, so that add_section can fetch
     * a section with sections.get(type); callers create hashMap themselves. The order must stay in
     * step with the section numbers calculate_date produces.
     */
    private void intialize_hashmap() {
        sections = new ArrayList<>();
        sections.add(new Section(context.getString(R.string.overdue), 0, 1, 0));
        sections.add(new Section(context.getString(R.string.today), 1, 2, 0));
        sections.add(new Section(context.getString(R.string.tomorrow), 2, 3, 0));
        sections.add(new Section(context.getString(R.string.this_week), 3, 4, 0));
        sections.add(new Section(context.getString(R.string.next_week), 4, 5, 0));
        sections.add(new Section(context.getString(R.string.this_month), 5, 6, 0));
        sections.add(new Section(context.getString(R.string.next_month), 6, 7, 0));
        sections.add(new Section(context.getString(R.string.this_year), 7, 8, 0));
        sections.add(new Section(context.getString(R.string.next_year), 8, 9, 0));
        sections.add(new Section(context.getString(R.string.later), 9, 10, 0));
        sections.add(new Section(context.getString(R.string.no_date), 10, 11, 0));
    }

    /**
     * Returns the largest batch number stored in event_tb.
     */
    public long getLastBatchNo() {
        db = getWritableDatabase();
        String qry;
        Cursor cursor;

        qry = "Select max(" + EVENT_BATCH_NO + ")  from " + EVENT_TABLE;
        cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        long batch_no = cursor.getLong(0);
        cursor.close();
        return batch_no;
    }

    /**
     * Same grouping as getMyEvents(long), but across all lists; pos is not reset here.
     */
    public HashMap<Section, List<MyEvent>> getMyEvents() {
        db = getWritableDatabase();
        hashMap = new HashMap<>();

        intialize_hashmap();

        String qry = "";
        qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TYPE + " <>1  order by " + EVENT_DATE + " ASC";

        getEvents(qry);

        return hashMap;
    }

    /**
     * Returns the sections built by the most recent grouping call, with the child counts
     * add_section left on them; it is null before any such call.
     */
    public ArrayList<Section> getSections() {
        return sections;
    }

    /*
    section type 0 = overdue
                1 = today
                2 = tomorrow
                3 = this week
                4 = next week
                5 = this month
                6 = next month
                7 = this year
                8 = next year
                9 = later
                10 = no date
     */
    private String calculate_date(int position, MyEvent event) {
        // A date of 0 or less skips all date work and files the event under section 10 (no date),
        // leaving its display text as it was.
        if (event.getTime() > 0) {
            Calendar sel_date = Calendar.getInstance();
            sel_date.setTimeInMillis(event.getTime());
            Calendar now = Calendar.getInstance();
            // yesterday and tomorrow keep the current time of day; only their year, month and day
            // are compared below.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);

            // Position -1 (getMyEvent) moves the date two minutes later before classifying, so
            // both the displayed time and the overdue test use the later time; for example a task
            // due 10:00 looked at 10:01 is still pending and reads 10:02.
            if (position == -1) {
                sel_date.add(Calendar.MINUTE, 2);
            } else if (position == -3 && event.getIsTime() == 0) {
                if (event.getRepeat_id() == 3 && sel_date.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) {
                    sel_date.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
                    sel_date.add(Calendar.DATE, 7);
                } else if (event.getRepeat_id() == 4) {
                    sel_date.set(Calendar.MONTH, now.get(Calendar.MONTH));
                    sel_date.add(Calendar.MONTH, 1);
                } else if (event.getRepeat_id() == 5) {
                    sel_date.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    sel_date.add(Calendar.YEAR, 1);
                }
            }

            int dt = 0;

            // Year, month and day are read here, after any shift, and the zeroing of the time
            // fields below does not change them.
            int year = sel_date.get(Calendar.YEAR);
            int month = sel_date.get(Calendar.MONTH);
            int day = sel_date.get(Calendar.DAY_OF_MONTH);

            Date dt1 = new Date(sel_date.getTimeInMillis());
            Date dt2 = new Date();

            // For all-day tasks both times are cut to midnight, so the before test compares
            // calendar days only; timed tasks compare full timestamps.
            if (event.getIsTime() == 0) {
                sel_date.set(Calendar.HOUR_OF_DAY, 0);
                sel_date.set(Calendar.MINUTE, 0);
                sel_date.set(Calendar.SECOND, 0);
                sel_date.set(Calendar.MILLISECOND, 0);
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                dt1 = new Date(sel_date.getTimeInMillis());
                dt2 = new Date(now.getTimeInMillis());
            }

            // Every unfinished event starts as pending; the branches below may raise it to overdue
            // (2), and finished events keep 1.
            if (event.getType() != 1) {
                event.setType(0);
            }

            // Yesterday is checked first so that it gets the yesterday label instead of the full
            // date; both this branch and the next put the event in section 0 as overdue.
            if (event.getType() != 1 && (year == yesterday.get(Calendar.YEAR) && month == yesterday.get(Calendar.MONTH) && day == yesterday.get(Calendar.DAY_OF_MONTH))) {
                String disp = context.getString(R.string.yesterday);
                event.setDisp_date(disp);
                event.setType(2);
                dt = 0;
            } else if (event.getType() != 1 && !DateUtils.isToday(sel_date.getTimeInMillis()) && dt1.before(dt2)) {
                String[] arr = context.getResources().getStringArray(R.array.week_day);
                String df = arr[sel_date.get(Calendar.DAY_OF_WEEK) - 1] + ",";
                df = df + day + "-" + sel_date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "-";
                df = df + year;
                event.setDisp_date(df);
                event.setType(2);
                dt = 0;
            } else if (DateUtils.isToday(sel_date.getTimeInMillis())) {
                event.setDisp_date(context.getString(R.string.today));
                dt = 1;
            } else if (year == tomorrow.get(Calendar.YEAR) && month == tomorrow.get(Calendar.MONTH) && day == tomorrow.get(Calendar.DAY_OF_MONTH)) {
                event.setDisp_date(context.getString(R.string.tomorrow));
                dt = 2;
            } else {
                String[] arr = context.getResources().getStringArray(R.array.week_day);
                String df = arr[sel_date.get(Calendar.DAY_OF_WEEK) - 1] + ",";
                df = df + day + "-" + sel_date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "-";
                df = df + year;
                event.setDisp_date(df);
                // Future dates, and past dates of finished events, are placed by comparing with
                // now: same week 3, one week apart in either direction 4, same month 5, the
                // following month 6, the rest of this year 7, next year 8, anything else 9. Week
                // numbers follow the default locale's week rules. For example, a date two weeks
                // ahead in the current month gives 5.
                if (year == now.get(Calendar.YEAR)) {
                    if (now.get(Calendar.WEEK_OF_YEAR) == sel_date.get(Calendar.WEEK_OF_YEAR)) {
                        dt = 3;
                    } else if (Math.abs(now.get(Calendar.WEEK_OF_YEAR) - sel_date.get(Calendar.WEEK_OF_YEAR)) == 1) {
                        dt = 4;
                    } else if (month == now.get(Calendar.MONTH)) {
                        dt = 5;
                    } else if (month == now.get(Calendar.MONTH) + 1) {
                        dt = 6;
                    } else {
                        dt = 7;
                    }
                } else if (year == now.get(Calendar.YEAR) + 1) {
                    dt = 8;
                } else {
                    dt = 9;
                }
            }

            // Timed tasks get ', ' plus the time appended to their label; in 12-hour mode 21:05
            // today reads 'Today, 9:05 PM', and in 24-hour mode it reads 'Today, 21:05 ' with a
            // trailing space.
            if (event.getIsTime() == 1) {
                String time;

                if (settingPrefrences.checkTimeFormat()) {
                    time = sel_date.get(Calendar.HOUR_OF_DAY) + ":";
                } else {
                    time = sel_date.get(Calendar.HOUR) + ":";
                    // Calendar.HOUR is 0 for both midnight and noon, so 0 is shown as 12.
                    if (sel_date.get(Calendar.HOUR) == 0) {
                        time = "12:";
                    }
                }

                // Minutes below ten get a leading zero, so 7 minutes prints as 07.
                if (sel_date.get(Calendar.MINUTE) < 10) {
                    time += "0" + sel_date.get(Calendar.MINUTE) + " ";
                } else {
                    time += sel_date.get(Calendar.MINUTE) + " ";
                }

                if (!settingPrefrences.checkTimeFormat()) {
                    if (sel_date.get(Calendar.AM_PM) == Calendar.PM) {
                        time = time + "PM";
                    } else {
                        time = time + "AM";
                    }
                }

                String tmp = event.getDisp_date() + ", " + time;
                event.setDisp_date(tmp);

                // A timed task due today becomes overdue once its hour and minute have passed;
                // seconds are ignored, so a task due this minute stays pending.
                if (event.getType() != 1 && DateUtils.isToday(sel_date.getTimeInMillis())) {
                    if (sel_date.get(Calendar.HOUR_OF_DAY) < now.get(Calendar.HOUR_OF_DAY)) {
                        dt = 0;
                        event.setType(2);
                    } else if (sel_date.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) && (sel_date.get(Calendar.MINUTE) < now.get(Calendar.MINUTE))) {
                        dt = 0;
                        event.setType(2);
                    }
                    // Position -4 (the widget list) also counts the current minute as passed, so a
                    // task due now shows as overdue there.
                    if (position == -4) {
                        if (sel_date.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) && sel_date.get(Calendar.MINUTE) == now.get(Calendar.MINUTE)) {
                            dt = 0;
                            event.setType(2);
                        }
                    }
                }
            }

            // The section number is stored on the event even when it is not filed, and getEvents
            // derives the type from it.
            event.setSection_type(dt);
            // Position -2 (getMyEventList) skips filing, so that listing leaves sections and
            // hashMap untouched.
            if (position != -2) {
                add_section(dt, event);
            }
        } else {
            event.setSection_type(10);
            if (position != -2) {
                add_section(10, event);
            }

        }

        // Runs for every timed event passed in, whatever its type or position, as long as the
        // alarm setting is on; setEventAlarm decides which of them get an alarm.
        if (settingPrefrences.getAlarm()) {
            if (event.getIsTime() == 1) {
                setEventAlarm(event);
            }
        }

        return event.getDisp_date();
    }

    /**
     * Schedules a one-shot broadcast to AlarmReceiver at the task's time plus the notification
     * offset from the settings. Overdue tasks that do not repeat get no alarm, and overdue
     * repeating ones are first moved on by one period.
     */
    private void setEventAlarm(MyEvent event) {

        // Repeat row 1 is no repeat, so an overdue one-off task has nothing left to notify.
        if (event.getType() == 2 && event.getRepeat_id() == 1) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getTime());
        // The stored time is used, not the shifted date from calculate_date, so an overdue
        // repeating task moves exactly one period from its stored time: 2 by a day, 3 by a week, 4
        // by a month, 5 by a year. The set calls write back the calendar's own values, so only the
        // add moves the date. Other repeat ids, such as custom copies, are not moved.
        if (event.getType() == 2 && event.getRepeat_id() > 1) {
            int dt = calendar.get(Calendar.DAY_OF_MONTH);
            int mon = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            if (event.getRepeat_id() == 2) {
                calendar.set(Calendar.DAY_OF_MONTH, dt);
                calendar.add(Calendar.DATE, 1);
            } else if (event.getRepeat_id() == 3) {
                calendar.set(Calendar.DAY_OF_MONTH, dt);
                calendar.add(Calendar.DATE, 7);
            } else if (event.getRepeat_id() == 4) {
                calendar.set(Calendar.MONTH, mon);
                calendar.add(Calendar.MONTH, 1);
            } else if (event.getRepeat_id() == 5) {
                calendar.set(Calendar.YEAR, year);
                calendar.add(Calendar.YEAR, 1);
            }
        }
        // getTimeOfNoti is added in minutes, so a negative value fires before the due time; for
        // example -10 on a 09:00 task fires at 08:50.
        calendar.add(Calendar.MINUTE, settingPrefrences.getTimeOfNoti());

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The event id, cast to int, becomes the request code, so each event gets its own
        // PendingIntent.
        final long id = event.getId();

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("ontime", true);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_ONE_SHOT);

        // API 21 and up uses setAlarmClock, which fires at the exact time and is shown to the user
        // as an upcoming alarm; API 19 and 20 use setExact; older releases use set, which was
        // exact on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
            am.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Files an event under sections[section_type]: the section's child count goes up by one, its
     * type is set to that number, and the event is appended to the map list keyed by that same
     * Section object. Nothing happens while sections is null.
     */
    private void add_section(int section_type, MyEvent event) {

        if (sections != null) {
            Section section = sections.get(section_type);
            section.increase_child_count();
            section.setType(section_type);
            sections.set(section_type, section);
            // The lookup uses the object just taken from sections, so a given section is always
            // keyed by the same instance.
            ArrayList<MyEvent> tmp = (ArrayList<MyEvent>) hashMap.get(section);
            if (tmp == null) {
                tmp = new ArrayList<>();
            }
            tmp.add(event);
            hashMap.put(section, tmp);
        }
    }

    /**
     * Sorts the list in place with the comparator from the settings and returns the same list.
     */
    private ArrayList<MyEvent> sort_list(ArrayList<MyEvent> tmp, boolean isNoDate) {

        Collections.sort(tmp, settingPrefrences.getSortOrder(isNoDate));

        return tmp;
    }

    /**
     * Searches titles in every list, finished events included, and groups the matches; no ORDER BY
     * is given, so the sort step in getEvents sets the order within each section.
     */
    public HashMap<Section, List<MyEvent>> search_event(String newText) {
        pos = 0;
        db = getWritableDatabase();
        hashMap = new HashMap<>();

        intialize_hashmap();

        String qry = "";
        // Single quotes are doubled so that the text stays inside the SQL literal; % and _ typed
        // by the user still act as wildcards, and String.valueOf turns null into the text null.
        qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TITLE + " like '%" + String.valueOf(newText).replace("'", "''") + "%'";

        getEvents(qry);

        return hashMap;
    }

    /**
     * Groups finished events (type 1) by date section; getEvents leaves their type at 1 and writes
     * no type for them.
     */
    public HashMap<Section, List<MyEvent>> getFinishedEvents() {
        pos = 0;
        db = getWritableDatabase();
        hashMap = new HashMap<>();

        intialize_hashmap();

        String qry = "";
        qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TYPE + " =1  order by " + EVENT_DATE + " ASC";
        getEvents(qry);

        return hashMap;
    }

    /**
     * Builds the flat widget list: dated unfinished tasks oldest first at position -4, then
     * undated ones newest first. Nothing is written to the table, but because -4 is not -2, the
     * dated events are also filed into any sections left by an earlier grouping call.
     */
    public ArrayList<MyEvent> getMyEventList_Widget() {
        ArrayList<MyEvent> list = new ArrayList<>();
        int i;
        db = getWritableDatabase();
        String qry;
        Cursor cursor;

        qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TYPE + "<>1 and " + EVENT_DATE + ">0 order by " + EVENT_DATE + " ASC";
        cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        for (i = 0; i < cursor.getCount(); i++) {

            MyEvent event = new MyEvent();
            event.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
            event.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));
            event.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
            event.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));
            event.setTask_id(cursor.getLong(cursor.getColumnIndex(EVENT_TASK_ID)));
            event.setIsRepeatOther(cursor.getInt(cursor.getColumnIndex(EVENT_REPEAT_OTHER)));
            event.setRepeat_id(cursor.getLong(cursor.getColumnIndex(EVENT_REPEAT_ID)));
            event.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
            event.setBatch_no(cursor.getLong(cursor.getColumnIndex(EVENT_BATCH_NO)));

            if (event.getRepeat_id() != 1) {
                event.setRepeat(true);
            } else {
                event.setRepeat(false);
            }

            String dt = calculate_date(-4, event);
            event.setDisp_date(dt);

            list.add(event);

            cursor.moveToNext();
        }
        cursor.close();

        // Undated tasks are marked overdue and no-date (section 10) in memory only, with empty
        // display text, and calculate_date is not called for them.
        qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TYPE + "<>1 and " + EVENT_DATE + "<=0 order by " + EVENT_ID + " Desc";
        cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        for (i = 0; i < cursor.getCount(); i++) {

            MyEvent event = new MyEvent();
            event.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
            event.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));
            event.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
            event.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));
            event.setTask_id(cursor.getLong(cursor.getColumnIndex(EVENT_TASK_ID)));
            event.setIsRepeatOther(cursor.getInt(cursor.getColumnIndex(EVENT_REPEAT_OTHER)));
            event.setRepeat_id(cursor.getLong(cursor.getColumnIndex(EVENT_REPEAT_ID)));
            event.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
            event.setBatch_no(cursor.getLong(cursor.getColumnIndex(EVENT_BATCH_NO)));

            event.setType(2);
            event.setSection_type(10);
            event.setDisp_date("");

            list.add(event);

            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * Flat list of every unfinished task in date order; position -2 computes text, types and
     * alarms without filing into sections, and the computed types are not written back.
     */
    public ArrayList<MyEvent> getMyEventList() {
        ArrayList<MyEvent> list = new ArrayList<>();
        int i;
        db = getWritableDatabase();
        String qry;
        Cursor cursor;

        qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TYPE + "<>1 order by " + EVENT_DATE + " ASC";
        cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        for (i = 0; i < cursor.getCount(); i++) {

            MyEvent event = new MyEvent();
            event.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
            event.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));
            event.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
            event.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));
            event.setTask_id(cursor.getLong(cursor.getColumnIndex(EVENT_TASK_ID)));
            event.setIsRepeatOther(cursor.getInt(cursor.getColumnIndex(EVENT_REPEAT_OTHER)));
            event.setRepeat_id(cursor.getLong(cursor.getColumnIndex(EVENT_REPEAT_ID)));
            event.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
            event.setBatch_no(cursor.getLong(cursor.getColumnIndex(EVENT_BATCH_NO)));

            if (event.getRepeat_id() != 1) {
                event.setRepeat(true);
            } else {
                event.setRepeat(false);
            }

            String dt = calculate_date(-2, event);
            event.setDisp_date(dt);

            list.add(event);

            cursor.moveToNext();
        }
        cursor.close();
        // Alarms are armed again once, by this listing (after boot or an import).
        settingPrefrences.removeAlarm();

        return list;
    }

    /**
     * Returns one event with display text computed at position -1, or null when the id is missing.
     * Because -1 is not -2, the event is also filed into any sections and hashMap left by an
     * earlier grouping call on this instance.
     */
    public MyEvent getMyEvent(long event_id) {
        MyEvent event = null;
        db = getWritableDatabase();

        String qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_ID + " = " + event_id;
        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {
            event = new MyEvent();
            event.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
            event.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));
            event.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
            event.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));
            event.setTask_id(cursor.getLong(cursor.getColumnIndex(EVENT_TASK_ID)));
            event.setIsRepeatOther(cursor.getInt(cursor.getColumnIndex(EVENT_REPEAT_OTHER)));
            event.setRepeat_id(cursor.getLong(cursor.getColumnIndex(EVENT_REPEAT_ID)));
            event.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
            event.setBatch_no(cursor.getLong(cursor.getColumnIndex(EVENT_BATCH_NO)));

            calculate_date(-1, event);

            if (event.getRepeat_id() != 1) {
                event.setRepeat(true);
            } else {
                event.setRepeat(false);
            }

        }
        cursor.close();
        return event;
    }

    /**
     * Counts dated rows stored as overdue; the type column is read as last written by getEvents or
     * get_today_events_count, not recomputed here.
     */
    public long get_overdue_events_count() {

        db = getWritableDatabase();
        String qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TYPE + " <> 1 and " + EVENT_DATE + " >0";
        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        long count = 0;
        for (int i = 0; i < cursor.getCount(); i++) {
            MyEvent event = new MyEvent();
            event.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
            event.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
            event.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));

            event.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));

            // The MyEvent objects here carry only id, time, time flag and type, and only the type
            // decides the count.
            if (event.getType() == 2) {
                count++;
            }

            cursor.moveToNext();
        }
        cursor.close();

        return count;
    }

    /**
     * Counts pending tasks whose display text contains 'today' in any case, after calculate_date
     * at position -3, and writes every dated row's type back. Only the type is stored; the date
     * shift from position -3 is not. Since -3 is not -2, events are also filed into any sections
     * left from an earlier grouping call.
     */
    public long get_today_events_count() {
        db = getWritableDatabase();
        // There is no type filter, so finished events are read too; calculate_date leaves their
        // type at 1, and only type 0 counts.
        String qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_DATE + " >0";
        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        long count = 0;
        for (int i = 0; i < cursor.getCount(); i++) {
            MyEvent event = new MyEvent();
            event.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
            event.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
            event.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));
            event.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
            event.setRepeat_id(cursor.getInt(cursor.getColumnIndex(EVENT_REPEAT_ID)));

            String dt = calculate_date(-3, event);
            event.setDisp_date(dt);
            // Timed tasks earlier today also read 'today', but their type was set to 2, so the
            // type test drops them.
            if (dt.toLowerCase().contains("today")) {
                if (event.getType() == 0) {
                    count++;
                }
            }

            update_event_type(event.getId(), event.getType());

            cursor.moveToNext();
        }
        cursor.close();

        return count;
    }

    /**
     * Counts every event row, finished ones included.
     */
    public long geteventcount() {
        db = getWritableDatabase();
        String qry = "Select *  from " + EVENT_TABLE;
        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Overwrites every column of the row with myEvent's id; the id column itself is not changed.
     */
    public void update_event(MyEvent myEvent) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(EVENT_TITLE, myEvent.getTitle());
        values.put(EVENT_DATE, myEvent.getTime());
        values.put(EVENT_ISTIME, myEvent.getIsTime());
        values.put(EVENT_REPEAT_ID, myEvent.getRepeat_id());
        values.put(EVENT_TASK_ID, myEvent.getTask_id());
        values.put(EVENT_REPEAT_OTHER, myEvent.getIsRepeatOther());
        values.put(EVENT_TYPE, myEvent.getType());
        values.put(EVENT_BATCH_NO, myEvent.getBatch_no());

        db.update(EVENT_TABLE, values, EVENT_ID + "=?", new String[]{String.valueOf(myEvent.getId())});

    }

    public void delete_event(long event_id) {
        db = getWritableDatabase();
        String sql;

        sql = "delete from " + EVENT_TABLE + " where " + EVENT_ID + "=" + event_id;
        db.execSQL(sql);

    }

    /**
     * Deletes every event of one list, finished ones included.
     */
    public void delete_event_all(long task_id) {
        db = getWritableDatabase();
        String sql;

        sql = "delete from " + EVENT_TABLE + " where " + EVENT_TASK_ID + "=" + task_id;
        db.execSQL(sql);

    }

    /**
     * Deletes finished events (type 1) in every list.
     */
    public void delete_all_finished() {
        db = getWritableDatabase();
        String sql;

        sql = "delete from " + EVENT_TABLE + " where " + EVENT_TYPE + " = 1";
        db.execSQL(sql);
    }

    /**
     * Empties all three tables, resets their AUTOINCREMENT counters and seeds the default lists
     * and repeat choices, so ids start again at 1 in insertion order.
     */
    public void deleteAllTables() {
        db = getWritableDatabase();
        String sql = "delete from " + EVENT_TABLE;
        db.execSQL(sql);
        sql = "delete from " + TASK_TABLE;
        db.execSQL(sql);
        sql = "delete from " + REPEAT_TABLE;
        db.execSQL(sql);

        // sqlite_sequence holds SQLite's last AUTOINCREMENT value per table; removing these rows
        // makes the next insert into each table start at id 1.
        sql = "delete from sqlite_sequence where name='" + EVENT_TABLE + "'";
        db.execSQL(sql);
        sql = "delete from sqlite_sequence where name='" + TASK_TABLE + "'";
        db.execSQL(sql);
        sql = "delete from sqlite_sequence where name='" + REPEAT_TABLE + "'";
        db.execSQL(sql);

        // The seeded order gives all lists id 1, the four default lists ids 2 to 5, finished id 6
        // and new list id 7; getAllTask expects the all-lists row to come first. Titles are stored
        // as localized text.
        ArrayList<MyList> myLists = new ArrayList<>();
        myLists.add(new MyList(context.getString(R.string.all_list), 0, 0));
        myLists.add(new MyList(context.getString(R.string.default_list), 1, 0));
        myLists.add(new MyList(context.getString(R.string.personal), 1, 0));
        myLists.add(new MyList(context.getString(R.string.shopping), 1, 0));
        myLists.add(new MyList(context.getString(R.string.wishlist), 1, 0));
        myLists.add(new MyList(context.getString(R.string.finished), 2, 0));
        myLists.add(new MyList(context.getString(R.string.new_list), 3, 0));
        insert_task_bulk(myLists);

        ArrayList<Repeat> repeats = new ArrayList<>();
        // The second argument (0 to 5) goes to repeat_time and is one less than the row id this
        // entry receives. The sixth row, "other", is the custom repeat the add screen offers last.
        repeats.add(new Repeat(context.getString(R.string.no_repeat), 0));
        repeats.add(new Repeat(context.getString(R.string.rep_day), 1));
        repeats.add(new Repeat(context.getString(R.string.rep_week), 2));
        repeats.add(new Repeat(context.getString(R.string.rep_month), 3));
        repeats.add(new Repeat(context.getString(R.string.rep_year), 4));
        repeats.add(new Repeat(context.getString(R.string.rep_other), 5));
        insert_repeat_bulk(repeats);

    }
}
