/*
 * Checks the home-screen widget through Robolectric's ShadowAppWidgetManager. Each test first
 * creates a widget for SimpleWidgetProvider. rowsFactory asks WidgetService for its factory the
 * way a host would, with a data URI built from SimpleWidgetProvider.randomno plus the widget id,
 * and loads the data before any row is read. The tests check which tasks become rows, their order
 * and texts, and what the widget's plus button, title bar and row tap start. They also check that
 * a task added on the main screen broadcasts an update, which changes randomno and the rows
 * served.
 */
package com.zensavik.todolistsimpletask;

import static com.zensavik.todolistsimpletask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.todolist.AddNewEventActivity;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.todolist.SimpleWidgetProvider;
import com.zensavik.todolistsimpletask.todolist.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Kept to create the widget and to inflate the view the host would show for it.
     */
    ShadowAppWidgetManager widgets;
    int widgetId;

    @Before
    public void setUp() {
        reset();
        startMain();
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Inflates my_widget for the provider and returns the new widget's id, which rowsFactory
        // folds into its URI.
        widgetId = widgets.createWidget(SimpleWidgetProvider.class, R.layout.my_widget);
    }

    /** The home screen asks WidgetService for the rows of the widget's list. */
    private RemoteViewsService.RemoteViewsFactory rowsFactory() {
        // The URI is built by adding two ints: with randomno 40 and widget id 1, the
        // scheme-specific part is 41. It has to change whenever randomno changes.
        Intent intent = new Intent(app(), WidgetService.class)
                .setData(Uri.fromParts("content", String.valueOf(SimpleWidgetProvider.randomno + widgetId), null));
        WidgetService service = Robolectric.buildService(WidgetService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        // onCreate and then onDataSetChanged, in the host's order; the count and the rows reflect
        // the database only after the data load.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    @Test
    public void the_widget_lists_unfinished_tasks_and_a_row_opens_its_task() {
        long now = System.currentTimeMillis();
        // Four tasks: an undated one in list 2, tasks due in one and two days in list 3, and one
        // marked done through update_event_type. Only the three unfinished ones are expected, with
        // Due soon first and the undated one last.
        addEvent("Undated chore", 2, 0, 0, 1);
        addEvent("Due later", 3, now + 2 * 24 * 3600 * 1000L, 0, 1);
        addEvent("Due soon", 3, now + 24 * 3600 * 1000L, 0, 1);
        long done = addEvent("Done", 3, now, 0, 1);
        db().update_event_type(done, 1);

        RemoteViewsService.RemoteViewsFactory factory = rowsFactory();
        assertEquals(3, factory.getCount());
        View first = factory.getViewAt(0).apply(app(), new FrameLayout(app()));
        // The first row's visible texts, in order, are exactly the title and the tomorrow label.
        assertEquals("[Due soon, " + app().getString(R.string.tomorrow) + "]", texts(first).toString());
        View last = factory.getViewAt(2).apply(app(), new FrameLayout(app()));
        assertTrue(texts(last).contains("Undated chore"));

        // the host shows the row in the widget's list, as a collection item; a tap on it fills
        // the widget's template with the row's event
        ListView list = (ListView) widgets.getViewFor(widgetId).findViewById(R.id.rv_events);
        RemoteViews row = factory.getViewAt(0);
        // A flag is set on the RemoteViews through reflection before it is applied inside the
        // list.
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class, 2));
        final View shown = row.apply(app(), list);
        // An adapter whose single row is the applied view gives the ListView a child at position
        // 0; measure and layout create that child so it can be clicked.
        list.setAdapter(new ArrayAdapter<String>(app(), 0, new String[]{""}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return shown;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The click starts an activity from the application, and the next started intent is read
        // from the application's shadow.
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(AddNewEventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Due soon", ((MyEvent) open.getParcelableExtra("event")).getTitle());
    }

    @Test
    public void plus_adds_a_task_the_title_bar_opens_the_app_and_changes_refresh_the_widget() {
        View widget = widgets.getViewFor(widgetId);
        // The plus button must ask for AddNewEventActivity, and the title bar must ask for
        // MainActivity.
        widget.findViewById(R.id.img_add).performClick();
        assertEquals(AddNewEventActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.lay_tool).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        int before = SimpleWidgetProvider.randomno;
        MainActivity main = startMain();
        ((android.widget.EditText) main.findViewById(R.id.ed_quick_task)).setText("New chore");
        main.findViewById(R.id.btn_quick_add).performClick();
        // The quick add's last broadcast must be ACTION_APPWIDGET_UPDATE; it is handed to a new
        // provider by hand because the broadcast is only recorded.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        new SimpleWidgetProvider().onReceive(app(), update);
        // The provider changed randomno, so the next factory gets a new URI and serves one row,
        // the task just added.
        assertTrue(SimpleWidgetProvider.randomno != before);
        assertEquals(1, rowsFactory().getCount());
    }
}
