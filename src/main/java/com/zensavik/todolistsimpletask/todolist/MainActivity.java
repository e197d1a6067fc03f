/*
 * Main screen: a toolbar spinner of task lists drives a sectioned RecyclerView of events from
 * DatabaseHandler, with quick add, swipe to finish or delete, long-press multi-select, search and
 * a clipboard prompt. onResume refills the spinner rows through update_counter, restores the
 * stored position into the static sel_pos and then loads events; load_events indexes myLists with
 * sel_pos, so the rows must be loaded before it runs. Quick add, undo, the bulk actions and
 * clearing finished tasks all end in after_change, which reloads rows, counts and widget and marks
 * a sync as due. sync_data connects a Drive client, and SyncTask merges an earlier backup once
 * before uploading a fresh copy.
 */
package com.zensavik.todolistsimpletask.todolist;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.adapter.EventAdapter;
import com.zensavik.todolistsimpletask.adapter.MyListAdapter;
import com.zensavik.todolistsimpletask.bean.ListItem;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.bean.Section;
import com.zensavik.todolistsimpletask.custom.DialogResultInterface;
import com.zensavik.todolistsimpletask.custom.GoogleDriveTransitions;
import com.zensavik.todolistsimpletask.fragment.GetPwdFragment;
import com.zensavik.todolistsimpletask.utility.AppRater;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.GlobalData;
import com.zensavik.todolistsimpletask.utility.HandleAdView;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;
import com.zensavik.todolistsimpletask.utility.TaskListComparator;
import com.zensavik.todolistsimpletask.utility.TempDatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The task list. The toolbar spinner picks what is shown: all lists, one list or the finished
 * tasks. Its position is stored with editTaskId in the 1-based form of the add screen, which for
 * the all-lists row and the user lists equals the spinner position.
 */
public class MainActivity extends AppCompatActivity implements DialogResultInterface,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Non-null only while the multi-select bar is open; a long press opens it and
     * onDestroyActionMode sets it back to null.
     */
    public static ActionMode actionMode;
    /**
     * Set by after_change so the next sync_data call uploads, and cleared by SyncTask when done;
     * while it is false, resuming the screen starts no sync.
     */
    public static boolean enableSync;
    /**
     * Index into myLists of the list being shown; load_events, the menu, quick add and the
     * clipboard prompt all read it, so it must stay below myLists.size().
     */
    public static int sel_pos;
    /**
     * Stops sync_data from building a second client while a connection or SyncTask is in flight;
     * cleared on connection failure or in onPostExecute.
     */
    private static boolean backgroundTaskRunning;

    SettingPrefrences settingPrefrences;
    DatabaseHandler db;
    Spinner sp_task_list;
    ArrayList<MyList> myLists = new ArrayList<>();
    MyListAdapter myListAdapter;
    RecyclerView rv_events;
    ArrayList<ListItem> items = new ArrayList<>();
    EventAdapter eventAdapter;
    TextView txt_empty;
    EditText ed_quick_task;
    GoogleApiClient mGoogleApiClient;
    GestureDetector longPressDetector;

    /**
     * Refreshes counts and rows whenever a SetFinish broadcast arrives while the activity exists.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update_counter();
            load_events();
        }
    };

    public static boolean isBackgorundTaskRunning() {
        return backgroundTaskRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        settingPrefrences = new SettingPrefrences(this);
        db = new DatabaseHandler(this);
        // first run: seed the lists and repeats
        if (db.get_task_count() == 0) {
            // The check runs on every creation of this activity, so the tables are rebuilt
            // whenever get_task_count returns zero, not only on the first launch.
            db.deleteAllTables();
            HandleAdView.initAdView(this);
        }

        sp_task_list = (Spinner) findViewById(R.id.sp_task_list);
        myListAdapter = new MyListAdapter(this, R.layout.adapter_mylist, myLists);
        sp_task_list.setAdapter(myListAdapter);
        // setSelection in onResume also fires this listener; select_list returns early when the
        // position equals sel_pos, so restoring the saved list doesn't load it twice.
        sp_task_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                select_list(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txt_empty = (TextView) findViewById(R.id.txt_empty);
        rv_events = (RecyclerView) findViewById(R.id.rv_events);
        rv_events.setLayoutManager(new LinearLayoutManager(this));
        init_swipe();
        init_long_press();

        ed_quick_task = (EditText) findViewById(R.id.ed_quick_task);
        findViewById(R.id.btn_quick_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_quick_task();
            }
        });

        // Unregistered in onDestroy; the two calls must stay paired or the receiver outlives the
        // activity.
        registerReceiver(finishReceiver, new IntentFilter("SetFinish"));

        // With a password set, startup waits until GetPwdFragment reports through
        // onFinishEditDialog; the dialog can't be cancelled, so the user must answer it.
        if (settingPrefrences.checkProtected()) {
            GetPwdFragment fragment = new GetPwdFragment();
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "password");
        } else {
            on_start();
        }
    }

    /**
     * Runs once the app is open: after the password when one is set.
     */
    private void on_start() {
        new AppRater(this).rate_us(true);
        GlobalData.checkAlarm(this);
        check_clip_board();
    }

    /**
     * Result of the password dialog: a correct entry continues startup, anything else closes the
     * screen.
     */
    @Override
    public void onFinishEditDialog(boolean success) {
        if (success) {
            on_start();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change made in settings shows at once.
        findViewById(R.id.lay_quick_task).setVisibility(settingPrefrences.check_def_quick_task_bar() ? View.VISIBLE : View.GONE);
        // Must run first, because the bounds check below reads the freshly loaded myLists.
        update_counter();
        int pos = settingPrefrences.getTaskId();
        // -1 means no list has been stored yet, so the default from settings is used. Example:
        // stored -1 and default 2 give pos 2, kept only if myLists has at least three rows and row
        // 2 is type 0 or 1.
        if (pos == -1) {
            pos = settingPrefrences.get_default_task_list();
        }
        // Falls back to the all-lists row when the position is out of range or points at a type 2
        // or 3 row.
        if (pos < 0 || pos >= myLists.size() || myLists.get(pos).getType() > 1) {
            pos = 0;
        }
        // Set before setSelection so the listener's equality check in select_list skips a second
        // reload.
        sel_pos = pos;
        sp_task_list.setSelection(pos);
        load_events();
        // Does nothing unless an earlier change set enableSync.
        sync_data();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        // A client exists only if sync_data ever started a connection.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * A choice in the toolbar spinner. New list opens the lists screen; the finished list is
     * shown but not stored, as the add screen can't take it.
     */
    private void select_list(int position) {
        // Already shown, nothing to do; onResume and the snap-back below both rely on this.
        if (position == sel_pos) {
            return;
        }
        MyList list = myLists.get(position);
        // Type 3 is an action, not a list: the spinner snaps back to the shown row, whose listener
        // call returns early since it equals sel_pos, and then the lists screen opens.
        if (list.getType() == 3) {
            sp_task_list.setSelection(sel_pos);
            startActivity(new Intent(this, ManageTaskActivity.class));
            return;
        }
        sel_pos = position;
        if (list.getType() != 2) {
            settingPrefrences.editTaskId(position);
        }
        load_events();
        // Rebuilds the menu so the delete-finished action shows only on the finished list.
        supportInvalidateOptionsMenu();
    }

    /**
     * Picks the query by the shown row's type: 0 loads all events, 2 the finished ones, both with
     * show_task on; any other type loads just that list's events with show_task off.
     */
    public void load_events() {
        MyList list = myLists.get(sel_pos);
        if (list.getType() == 0) {
            show_events(db.getMyEvents(), true);
        } else if (list.getType() == 2) {
            show_events(db.getFinishedEvents(), true);
        } else {
            show_events(db.getMyEvents(list.getId()), false);
        }
    }

    /**
     * Each section header followed by its events; EventAdapter hides headers with none.
     */
    private void show_events(HashMap<Section, List<MyEvent>> map, boolean show_task) {
        items.clear();
        // Headers come in the order getSections returns them, and each is added even without
        // events. map.get finds a section's events only if getSections returns the same, or equal,
        // Section objects that keyed the map.
        for (Section section : db.getSections()) {
            items.add(section);
            List<MyEvent> events = map.get(section);
            if (events != null) {
                items.addAll(events);
            }
        }
        // A fresh adapter each time, so no selection carries over from the previous one.
        eventAdapter = new EventAdapter(items, show_task);
        rv_events.setAdapter(eventAdapter);
        check_empty_list();
    }

    /**
     * Headers alone count as empty; a single event is enough to hide the empty text.
     */
    public void check_empty_list() {
        boolean empty = true;
        for (ListItem item : items) {
            if (item instanceof MyEvent) {
                empty = false;
                break;
            }
        }
        txt_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the widget update broadcast with the ids of every SimpleWidgetProvider instance looked
     * up from AppWidgetManager; with no widget placed, an empty ids array is sent.
     */
    public void update_widget() {
        AppWidgetManager man = AppWidgetManager.getInstance(this);
        int[] ids = man.getAppWidgetIds(new ComponentName(this, SimpleWidgetProvider.class));
        Intent updateIntent = new Intent();
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(SimpleWidgetProvider.WIDGET_IDS_KEY, ids);
        updateIntent.putExtra(SimpleWidgetProvider.WIDGET_DATA_KEY, "");
        sendBroadcast(updateIntent);
    }

    /**
     * Reloads every list with its counts, sorts them with TaskListComparator and refills myLists
     * in place rather than replacing it, since myListAdapter was built on that same list object.
     */
    public void update_counter() {
        ArrayList<MyList> lists = db.getAllTask();
        Collections.sort(lists, new TaskListComparator());
        myLists.clear();
        myLists.addAll(lists);
        myListAdapter.notifyDataSetChanged();
    }

    /**
     * After a change: the list, the counts and the widget follow, and the change is synced.
     */
    private void after_change() {
        load_events();
        update_counter();
        update_widget();
        // Marks a sync as due; sync_data starts it only if account, mode and network allow.
        enableSync = true;
        sync_data();
    }

    /**
     * type 1: the event was finished (or taken back), type 2: it was deleted. Undo puts it back.
     */
    public void show_snackbar(final MyEvent event, final int type) {
        String msg = getString(type == 1 ? R.string.task_finished : R.string.task_deleted);
        Snackbar.make(findViewById(R.id.lay_coordinator), msg, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (type == 1) {
                            // Flips the type between 1 and 0, so undo reverts a finish or an
                            // un-finish alike. Example: a finished event (1) goes back to 0.
                            event.setType(event.getType() == 1 ? 0 : 1);
                            db.update_event(event);
                        } else {
                            // Any type other than 1 is handled as a delete, so undo re-inserts the
                            // whole event object.
                            db.insert_event(event);
                        }
                        after_change();
                    }
                }).show();
    }

    /**
     * Re-prepares the menu so the rate-us action hides once settings record the rating.
     */
    public void ratingDone() {
        supportInvalidateOptionsMenu();
    }

    private void add_quick_task() {
        String title = ed_quick_task.getText().toString().trim();
        // Empty or whitespace-only input stops here with a message and adds nothing.
        if (title.length() == 0) {
            Toast.makeText(this, getString(R.string.no_event), Toast.LENGTH_SHORT).show();
            return;
        }
        // the current list, or the first user list when all lists or the finished ones are shown
        MyList list = myLists.get(sel_pos);
        if (list.getType() != 1) {
            // Takes index 1 as the first user list, so this needs at least two rows in myLists
            // with a user list second after sorting.
            list = myLists.get(1);
        }
        MyEvent event = new MyEvent();
        event.setTitle(title);
        event.setTask_id(list.getId());
        event.setRepeat_id(1);
        // quick due date: 0 no date, 1 today, 2 tomorrow, 3 in a week
        int due = settingPrefrences.getQuickDueDate();
        if (due > 0) {
            Calendar calendar = Calendar.getInstance();
            // Adds due - 1 days for today and tomorrow and 7 for a week, keeping the current clock
            // time: due 1 adds 0 days, due 2 adds 1, due 3 adds 7.
            calendar.add(Calendar.DATE, due == 3 ? 7 : due - 1);
            event.setTime(calendar.getTimeInMillis());
        }
        db.insert_event(event);
        // Refreshes the stored count of the event's own list, then of the list with id 1.
        db.update_task_count(event.getTask_id());
        db.update_task_count(1L);
        ed_quick_task.setText("");
        Toast.makeText(this, getString(R.string.task_add), Toast.LENGTH_SHORT).show();
        after_change();
    }

    private void check_clip_board() {
        if (!settingPrefrences.check_clip_board()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // No clip, no items, or a first item without text all end the check quietly.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        final String text = clip.getItemAt(0).getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        new MaterialDialog.Builder(this).title(getString(R.string.clip_board_task)).titleColor(color)
                .content(text).positiveText(getString(R.string.yes)).negativeText(getString(R.string.no))
                .positiveColor(color).negativeColor(color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(MainActivity.this, AddNewEventActivity.class);
                        intent.putExtra("title", text);
                        // A user list passes its spinner position as task_id; any other view
                        // passes 0.
                        intent.putExtra("task_id", myLists.get(sel_pos).getType() == 1 ? sel_pos : 0);
                        startActivity(intent);
                    }
                }).show();
    }

    private void init_swipe() {
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Headers can't be swiped.
                if (viewHolder.getItemViewType() == ListItem.TYPE_HEADER) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // a swipe takes the rest of the touch away from the long press detector: end it
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // A cancel event with zero times and coordinates is enough to reset the
                    // detector; it is recycled straight after use.
                    MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    longPressDetector.onTouchEvent(cancel);
                    cancel.recycle();
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag flags are 0, so every move is refused.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A right swipe finishes the event and a left swipe deletes it, each by the
                // holder's current adapter position.
                if (direction == ItemTouchHelper.RIGHT) {
                    eventAdapter.finish_event(viewHolder.getAdapterPosition());
                } else {
                    eventAdapter.remove_event(viewHolder.getAdapterPosition());
                }
            }
        });
        helper.attachToRecyclerView(rv_events);
    }

    /**
     * A long press starts the selection; while it lasts, taps toggle rows.
     */
    private void init_long_press() {
        longPressDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Outside selection mode, taps are left to the rows' own handling.
                if (actionMode != null) {
                    toggle_row(e);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Only the first long press opens the bar; later ones just toggle rows.
                if (actionMode == null) {
                    actionMode = startSupportActionMode(actionModeCallback);
                }
                toggle_row(e);
            }
        });
        rv_events.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every touch goes to the detector but is never intercepted, so row clicks and
                // scrolling keep working.
                longPressDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    private void toggle_row(MotionEvent e) {
        View child = rv_events.findChildViewUnder(e.getX(), e.getY());
        // A touch between rows finds no child and is ignored.
        if (child != null) {
            eventAdapter.toggleSelection(rv_events.getChildAdapterPosition(child));
            actionMode.setTitle(String.valueOf(eventAdapter.getSelectedItemCount()));
        }
    }

    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Select all keeps the bar open; finish and delete break out of the switch to
                // close it and refresh.
                case R.id.action_select_all:
                    eventAdapter.selectAll();
                    mode.setTitle(String.valueOf(eventAdapter.getSelectedItemCount()));
                    return true;
                case R.id.action_finish:
                    // The events are collected first, because the selected positions refer to the
                    // current items list that after_change will rebuild.
                    for (MyEvent event : selected_events()) {
                        event.setType(1);
                        db.update_event(event);
                    }
                    break;
                case R.id.action_delete:
                    for (MyEvent event : selected_events()) {
                        db.delete_event(event.getId());
                    }
                    break;
                default:
                    return false;
            }
            // finish calls onDestroyActionMode, which clears the selection before after_change
            // rebuilds the rows.
            mode.finish();
            after_change();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            eventAdapter.clearSelections();
            actionMode = null;
        }
    };

    /**
     * Casts each selected position in items to MyEvent, so every selected position must point at
     * an event, not a section header.
     */
    private List<MyEvent> selected_events() {
        List<MyEvent> events = new ArrayList<>();
        for (int position : eventAdapter.getSelectedItems()) {
            events.add((MyEvent) items.get(position));
        }
        return events;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An emptied query restores the normal view of the shown list; any other text
                // shows the search results with show_task on.
                if (newText.length() == 0) {
                    load_events();
                } else {
                    show_events(db.search_event(newText), true);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_rate_us).setVisible(!settingPrefrences.rateUs());
        // The empty check guards the myLists lookup before any rows are loaded.
        menu.findItem(R.id.action_delete_finished).setVisible(!myLists.isEmpty() && myLists.get(sel_pos).getType() == 2);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                startActivity(new Intent(this, AddNewEventActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.action_manage_lists:
                startActivity(new Intent(this, ManageTaskActivity.class));
                return true;
            case R.id.action_rate_us:
                new AppRater(this).rate_us(false);
                return true;
            case R.id.action_delete_finished:
                int color = ContextCompat.getColor(this, R.color.colorPrimary);
                new MaterialDialog.Builder(this).title(getString(R.string.are_you_sure)).titleColor(color)
                        .content(getString(R.string.ask_delete_finished))
                        .positiveText(getString(R.string.delete)).negativeText(getString(R.string.cancel))
                        .positiveColor(color).negativeColor(color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Removes every finished event; after_change then refreshes the
                                // screen and marks a sync as due.
                                db.delete_all_finished();
                                after_change();
                            }
                        }).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Backs the database up to Drive, when sync is due, an account is set, the sync mode is 0 and
     * the network is up. The work runs in SyncTask once the client connects.
     */
    public void sync_data() {
        if (enableSync && !backgroundTaskRunning && settingPrefrences.getEmail().length() > 0
                && settingPrefrences.getGoogleSyncMode() == 0 && GlobalData.isNetworkAvailable(this)) {
            // Set before connecting, so a second call while the client connects does nothing.
            backgroundTaskRunning = true;
            // A new client for each sync, scoped to the app folder and files and using the account
            // saved in settings.
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Drive.API)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .setAccountName(settingPrefrences.getEmail())
                    .build();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The Drive calls run in an AsyncTask, off the main thread.
        new SyncTask().execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clears the running flag so a later sync_data can retry; enableSync stays set.
        backgroundTaskRunning = false;
    }

    /**
     * Runs the Drive steps in order: create the folder if no id is stored, merge the earlier
     * backup once, trash the last uploaded file, then upload a new one.
     */
    class SyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            GoogleDriveTransitions transitions = new GoogleDriveTransitions(mGoogleApiClient, MainActivity.this);
            // An empty stored folder id means there is no folder yet.
            if (settingPrefrences.getFolderId().length() == 0) {
                transitions.createSubRootFolder();
            }
            // the first sync merges the backup found in the folder into the local tasks
            if (!settingPrefrences.isMerged()) {
                DriveId backup = transitions.search();
                if (backup != null) {
                    // With local events present, the backup goes into a temporary database: its
                    // lists are inserted first, and the id map that insert returns is passed along
                    // with its events. With no local events, download_file is used instead.
                    if (db.geteventcount() > 0) {
                        if (transitions.download_file_temp(backup)) {
                            TempDatabaseHandler tmp = new TempDatabaseHandler(MainActivity.this);
                            HashMap<Long, Long> task_ids = db.insert_task_bulk_temp(tmp.getAllTask());
                            db.insert_event_list(tmp.getMyEventList(), task_ids, tmp);
                        }
                    } else {
                        transitions.download_file(backup);
                    }
                }
                // Marked merged even when no backup was found or the download failed, so the merge
                // is tried only once.
                settingPrefrences.putMerge();
            }
            String previous = settingPrefrences.getDriveId();
            // The last uploaded file is trashed before the new upload, and only when its id is
            // stored.
            if (previous.length() > 0) {
                transitions.trash(DriveId.decodeFromString(previous));
            }
            transitions.createFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: clearing both flags lets the next change sync again, and
            // the client is closed.
            enableSync = false;
            backgroundTaskRunning = false;
            mGoogleApiClient.disconnect();
            // Skips the refresh while the activity is closing; otherwise lists and events added by
            // the merge show up.
            if (!isFinishing()) {
                update_counter();
                load_events();
            }
        }
    }
}
