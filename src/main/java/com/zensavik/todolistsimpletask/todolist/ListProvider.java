/*
 * Feeds the home-screen widget's collection view. The host calls onDataSetChanged to reload the
 * event list from the database, then reads that same list by position through getCount, getViewAt
 * and getItemId; onDestroy empties it.
 */
package com.zensavik.todolistsimpletask.todolist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;

import java.util.ArrayList;

/**
 * Rows of the home-screen widget: the unfinished tasks from DatabaseHandler.getMyEventList_Widget.
 * Each row's fill-in intent carries its event, so a tap opens it in the edit screen.
 */
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

    Context context;
    DatabaseHandler db;
    /**
     * Starts empty, so getCount returns zero before the first reload; each reload replaces the
     * whole list rather than merging into it.
     */
    ArrayList<MyEvent> events = new ArrayList<>();

    public ListProvider(Context context, Intent intent) {
        this.context = context;
        db = new DatabaseHandler(context);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        events = db.getMyEventList_Widget();
    }

    @Override
    public void onDestroy() {
        events.clear();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        MyEvent event = events.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
        row.setTextViewText(R.id.txt_event_title, event.getTitle());
        row.setTextViewText(R.id.txt_date_time, event.getDisp_date());
        // Type 2 events get red date text; every other type uses the primary colour.
        row.setTextColor(R.id.txt_date_time, event.getType() == 2 ? Color.RED : ContextCompat.getColor(context, R.color.colorPrimary));

        // A fill-in intent is merged into the collection's pending-intent template when the row is
        // tapped, so it only needs to carry the event extra.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("event", event);
        row.setOnClickFillInIntent(R.id.lay_main, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Event ids back hasStableIds, so the host can match rows across reloads.
        return events.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
