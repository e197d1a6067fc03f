/*
 * Builds the home-screen widget: each widget gets RemoteViews whose list is filled through
 * WidgetService, and whose tap targets open AddNewEventActivity or MainActivity. onReceive catches
 * broadcasts that carry WIDGET_IDS_KEY and rebuilds those widgets through onUpdate, passing any
 * other broadcast to the framework. updateWidgetListView writes a new random value into the static
 * randomno for each widget, and WidgetService reads that field to undo the offset in the data URI,
 * so the two classes share it.
 */
package com.zensavik.todolistsimpletask.todolist;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zensavik.todolistsimpletask.R;

import java.util.Random;

public class SimpleWidgetProvider extends AppWidgetProvider {
    public static final String WIDGET_DATA_KEY = "mywidgetproviderwidgetdata";
    public static final String WIDGET_IDS_KEY = "mywidgetproviderwidgetids";
    /**
     * Overwritten on every widget build, so it holds only the value used for the most recently
     * built widget.
     */
    public static int randomno;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The custom refresh path needs the id array; both inner branches end in the same onUpdate
        // call for those ids.
        if (intent.hasExtra(WIDGET_IDS_KEY)) {
            int[] ids = intent.getExtras().getIntArray(SimpleWidgetProvider.WIDGET_IDS_KEY);
            if (intent.hasExtra(WIDGET_DATA_KEY)) {
                intent.getExtras().getParcelable(SimpleWidgetProvider.WIDGET_DATA_KEY);
                onUpdate(context, AppWidgetManager.getInstance(context), ids);
            } else {
                this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // For each widget: push the views, tell the host the list data changed so its factory
        // reloads, then push the views again.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = this.updateWidgetListView(context,
                    appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.rv_events);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    private RemoteViews updateWidgetListView(Context context,
                                             int appWidgetId) {

        //which layout to show on widget
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.my_widget);

        //RemoteViews Service needed to provide adapter for ListView
        Intent svcIntent = new Intent(context, WidgetService.class);
        //passing app widget id to that RemoteViews Service
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        //setting a unique Uri to the intent
        randomno = new Random().nextInt();
        // Intents differing only in extras count as equal to the framework, so a distinct data URI
        // keeps each service intent separate; with randomno 1000 and widget 7 the URI part is
        // "1007".
        svcIntent.setData(Uri.fromParts("content", String.valueOf(randomno + appWidgetId), null));
        remoteViews.setRemoteAdapter(R.id.rv_events, svcIntent);
        //setting an empty view in case of no data
        remoteViews.setEmptyView(R.id.rv_events, R.id.empty_view);

        Intent startActivityIntent = new Intent(context, AddNewEventActivity.class);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request codes 0, 1 and 2 keep the three PendingIntents apart even where the target
        // intents are identical; FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // List rows trigger this template only when they supply their own fill-in intents.
        remoteViews.setPendingIntentTemplate(R.id.rv_events, startActivityPendingIntent);

        Intent add_task_intent = new Intent(context, AddNewEventActivity.class);
        add_task_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent start_add_task_pending_Intent = PendingIntent.getActivity(context, 1, add_task_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The add icon opens AddNewEventActivity directly.
        remoteViews.setOnClickPendingIntent(R.id.img_add, start_add_task_pending_Intent);

        Intent open_main = new Intent(context, MainActivity.class);
        open_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent start_open_main_pending_Intent = PendingIntent.getActivity(context, 2, open_main,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the header area opens MainActivity.
        remoteViews.setOnClickPendingIntent(R.id.lay_tool, start_open_main_pending_Intent);

        return remoteViews;
    }
}
