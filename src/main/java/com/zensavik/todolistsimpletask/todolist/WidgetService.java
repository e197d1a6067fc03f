/*
 * Supplies the RemoteViewsFactory for the widget list, a ListProvider built from the application
 * context and the incoming intent; if anything in the try block throws, the stack trace is printed
 * and null is returned.
 */
package com.zensavik.todolistsimpletask.todolist;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = 0;
        ListProvider adapter = null;
        try {
            String uriNumber = intent.getData().getSchemeSpecificPart();
            // Reverses the sum made in SimpleWidgetProvider: "1007" minus 1000 gives 7, which
            // matches only while randomno still holds the value used for this intent.
            appWidgetId = Integer.valueOf(uriNumber) - SimpleWidgetProvider.randomno;
            adapter = new ListProvider(this.getApplicationContext(),
                    intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

}
