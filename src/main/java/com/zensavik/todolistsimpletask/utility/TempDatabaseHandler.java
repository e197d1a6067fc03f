/*
 * Handles a separate SQLite database with three tables (task lists, repeat definitions and events)
 * and reads their rows into MyList, MyEvent and Repeat beans. getAllTask builds the lists and
 * counts each list's events with extra queries, then puts totals into the first row.
 * getMyEventList loads every event except type 1, getRepeat looks up a single repeat row, and
 * deleteAll empties the tables and restarts their id counters. Each public method fetches the
 * database from the helper again and stores it in the shared db field.
 */
package com.zensavik.todolistsimpletask.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.bean.Repeat;

import java.util.ArrayList;

public class TempDatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Overwritten by onCreate and by each public method; it is never closed in this class.
	 */
	private SQLiteDatabase db;
	private static String DB_NAME = "todolistTempDb";
	/**
	 * onUpgrade does nothing, so raising this number leaves the existing tables as they are; the
	 * CREATE statements run only when the database file is first created.
	 */
	private static int DB_VERSION = 2;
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

	Context context;

	public TempDatabaseHandler(Context context_) {
		super(context_, DB_NAME, null, DB_VERSION);
		this.context = context_;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;

		String exe = "CREATE TABLE IF NOT EXISTS " + TASK_TABLE + "("
				+ TASK_ID + " integer primary key autoincrement," + TASK_TITLE
				+ " text," + TASK_ICON + " text," + TASK_TYPE + " integer,"
				+ TASK_OVERDUE_COUNT + " integer," + TASK_COUNT + " integer)";
		String exe1 = "CREATE TABLE IF NOT EXISTS " + REPEAT_TABLE + "("
				+ REPEAT_ID + " integer primary key autoincrement,"
				+ REPEAT_TITLE + " text," + REPEAT_TIME + " integer)";
		// The column order here differs from the field order, but every read uses getColumnIndex,
		// so column position does not matter.
		String exe2 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + "("
				+ EVENT_ID + " integer primary key autoincrement," + EVENT_TITLE
				+ " text," + EVENT_DATE + " integer," + EVENT_ISTIME
				+ " integer," + EVENT_TYPE + " integer," + EVENT_TASK_ID
				+ " integer," + EVENT_REPEAT_OTHER + " integer,"
				+ EVENT_BATCH_NO + " integer," + EVENT_REPEAT_ID + " integer)";
		db.execSQL(exe);
		db.execSQL(exe1);
		db.execSQL(exe2);
	}

	public ArrayList<MyList> getAllTask() {
		MyList detail;
		ArrayList<MyList> list = new ArrayList<MyList>();
		db = this.getReadableDatabase();
		String qry = "Select *  from " + TASK_TABLE;
		Cursor cursor = db.rawQuery(qry, null);
		cursor.moveToFirst();
		long all_count = 0, all_overdue_count = 0;
		// The loop is driven by getCount, so an empty table runs zero times and moveToFirst's
		// result is not needed.
		for (int i = 0; i < cursor.getCount(); i++) {
			detail = new MyList();
			detail.setId(cursor.getLong(cursor.getColumnIndex(TASK_ID)));
			detail.setTitle(cursor.getString(cursor.getColumnIndex(TASK_TITLE)));
			detail.setImage(cursor.getString(cursor.getColumnIndex(TASK_ICON)));
			detail.setType(cursor.getInt(cursor.getColumnIndex(TASK_TYPE)));
			// Lists of type 0 get no counts from this loop. A type 2 list gets the count of all
			// type-1 events across every list. Lists of any other type get their own type-0 events
			// as count and their type-2 events as overdue_count, and both are added to the running
			// totals.
			if (detail.getType() == 0 || detail.getType() == 2) {
				if (detail.getType() == 2) {
					// count all events of type 1
					qry = "select count(*) from " + EVENT_TABLE + " where "
							+ EVENT_TYPE + "=" + 1;
					Cursor cursor1 = db.rawQuery(qry, null);
					cursor1.moveToFirst();
					detail.setCount(cursor1.getLong(0));
					cursor1.close();
				}

			} else {
				// count this task's events of type 0 and type 2 (overdue)
				qry = "select count(*) from " + EVENT_TABLE + " where "
						+ EVENT_TASK_ID + " = " + detail.getId() + " and "
						+ EVENT_TYPE + "=0";
				Cursor cursor1 = db.rawQuery(qry, null);
				cursor1.moveToFirst();
				detail.setCount(cursor1.getLong(0));
				all_count = all_count + cursor1.getLong(0);
				cursor1.close();

				qry = "select count(*) from " + EVENT_TABLE + " where "
						+ EVENT_TASK_ID + " = " + detail.getId() + " and "
						+ EVENT_TYPE + "=2";
				cursor1 = db.rawQuery(qry, null);
				cursor1.moveToFirst();
				detail.setOverdue_count(cursor1.getLong(0));
				all_overdue_count = all_overdue_count + cursor1.getLong(0);
				cursor1.close();
			}
			list.add(detail);
			cursor.moveToNext();
		}
		// Row 0's counts are replaced with the totals. For example, two type-1 lists with 3 and 2
		// type-0 events give row 0 a count of 5. With no ORDER BY, row 0 is simply the first row
		// returned.
		if (cursor.getCount() > 0) {
			MyList myList = list.get(0);
			myList.setCount(all_count);
			myList.setOverdue_count(all_overdue_count);
			list.set(0, myList);
		}
		cursor.close();
		return list;
	}

	public ArrayList<MyEvent> getMyEventList() {
		MyEvent myEvent;
		ArrayList<MyEvent> list = new ArrayList<MyEvent>();
		db = this.getWritableDatabase();
		String qry = "Select *  from " + EVENT_TABLE + " where " + EVENT_TYPE
				+ "<>1";//get all events except those of type 1
		Cursor cursor = db.rawQuery(qry, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			myEvent = new MyEvent();
			myEvent.setId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
			myEvent.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));
			myEvent.setTime(cursor.getLong(cursor.getColumnIndex(EVENT_DATE)));
			myEvent.setIsTime(cursor.getInt(cursor.getColumnIndex(EVENT_ISTIME)));
			myEvent.setTask_id(cursor.getLong(cursor.getColumnIndex(EVENT_TASK_ID)));
			myEvent.setIsRepeatOther(cursor.getInt(cursor.getColumnIndex(EVENT_REPEAT_OTHER)));
			myEvent.setRepeat_id(cursor.getLong(cursor.getColumnIndex(EVENT_REPEAT_ID)));
			myEvent.setType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
			myEvent.setBatch_no(cursor.getLong(cursor.getColumnIndex(EVENT_BATCH_NO)));
			// Any repeat id other than 1, including 0, marks the event as repeating.
			if (myEvent.getRepeat_id() != 1) {
				myEvent.setRepeat(true);
			} else {
				myEvent.setRepeat(false);
			}
			list.add(myEvent);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public Repeat getRepeat(long rep_id) {
		Repeat repeat = null;
		db = this.getReadableDatabase();
		// The id is bound as a parameter. The result is null when no row matches, and the returned
		// Repeat carries only its title and time.
		Cursor cursor = db.rawQuery("Select *  from " + REPEAT_TABLE + " where " + REPEAT_ID + " = ?", new String[]{String.valueOf(rep_id)});
		if (cursor.moveToFirst()) {
			repeat = new Repeat();
			repeat.setTitle(cursor.getString(cursor.getColumnIndex(REPEAT_TITLE)));
			repeat.setTime(cursor.getLong(cursor.getColumnIndex(REPEAT_TIME)));
		}
		cursor.close();
		return repeat;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void deleteAll() {
		db = this.getWritableDatabase();
		// The statements run without a transaction, so each delete takes effect on its own.
		db.execSQL("delete from " + EVENT_TABLE);
		db.execSQL("delete from " + TASK_TABLE);
		db.execSQL("delete from " + REPEAT_TABLE);
		// Removing the sqlite_sequence rows, which the AUTOINCREMENT columns create, makes new ids
		// in each table start again from 1.
		db.execSQL("delete from sqlite_sequence where name='" + EVENT_TABLE
				+ "'");
		db.execSQL("delete from sqlite_sequence where name='" + TASK_TABLE
				+ "'");
		db.execSQL("delete from sqlite_sequence where name='" + REPEAT_TABLE
				+ "'");
	}
}
