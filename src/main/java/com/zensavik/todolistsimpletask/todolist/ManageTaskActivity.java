/*
 * Shows the user's editable task lists from DatabaseHandler in a RecyclerView and lets the user
 * add a new list through an input dialog opened from the toolbar menu. onCreate loads the lists
 * once into myLists, and that same ArrayList is handed to TaskListAdapter. Adding a list inserts a
 * row, appends it to that list, re-sorts it in place and notifies the adapter, so the field and
 * the shown rows stay in step. loadTask stores a one-based list number in SettingPrefrences and
 * closes the screen. A configuration change forces English when the stored language preference is
 * "1".
 */
package com.zensavik.todolistsimpletask.todolist;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.adapter.TaskListAdapter;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.HandleAdView;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;
import com.zensavik.todolistsimpletask.utility.TaskListComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ManageTaskActivity extends AppCompatActivity {

    DatabaseHandler db;
    /**
     * The same object the adapter was built with, so changes made to it in place followed by
     * notifyDataSetChanged are what refresh the screen; assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<MyList> myLists;
    TaskListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Resolved once in onCreate and reused to tint the title, buttons and input widget of the
     * add-list dialog.
     */
    int colorPrimary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_task);

        recyclerView = (RecyclerView) findViewById(R.id.rv_task_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.task_list_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Only requests the ad; whether it loads and shows depends on the network and stored-delay
        // checks inside HandleAdView.
        HandleAdView.loadInterstialAd(ManageTaskActivity.this);
        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        db = new DatabaseHandler(this);

        // Loaded before the adapter is built because the adapter is constructed around this list.
        myLists = db.getAllTaskEditable();
        adapter = new TaskListAdapter(myLists, ManageTaskActivity.this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_task_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow just finishes this activity rather than starting a parent screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_new:
                // The dialog cannot be dismissed by tapping outside, so it closes only through Add
                // or Cancel; inputRange marks input outside 1 to 50 characters in red.
                new MaterialDialog.Builder(ManageTaskActivity.this)
                        .title(getString(R.string.new_list))
                        .titleColor(colorPrimary)
                        .cancelable(false)
                        .positiveText(getString(R.string.add))
                        .negativeText(getString(R.string.cancel))
                        .widgetColor(colorPrimary)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                        .inputRange(1, 50, Color.RED)
                        .positiveColor(colorPrimary)
                        .negativeColor(colorPrimary)
                        .input(getString(R.string.hint_enter_list_name), "", new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Empty input shows a toast instead of inserting, so no nameless
                                // list is stored.
                                if (input.length() > 0) {
                                    MyList list = new MyList(input.toString(), 1, 0L);
                                    // The row id returned by the insert is copied onto the object
                                    // so later actions on this list address the stored row.
                                    long id = db.insert_task(list);
                                    list.setId(id);
                                    myLists.add(list);
                                    // Sorting after the append moves the new list to its place
                                    // under TaskListComparator instead of leaving it last, which
                                    // is why the whole data set is notified rather than one
                                    // inserted position.
                                    Collections.sort(myLists, new TaskListComparator());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(ManageTaskActivity.this, getString(R.string.no_list), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).show();
                break;
            default:
                // Unhandled items go to the superclass; the handled cases break out and return
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The preference defaults to "0", so only a stored "1" overrides the locale; any other
        // value keeps the configuration the system supplied.
        String langval = PreferenceManager.getDefaultSharedPreferences(this).getString("gen_language", "0");
        if (langval.equalsIgnoreCase("1")) {
            Configuration myConfig = getResources().getConfiguration();
            myConfig.locale = Locale.ENGLISH;
            // The current configuration is changed in place and pushed back so resources resolve
            // in English from here on.
            getResources().updateConfiguration(myConfig, getResources().getDisplayMetrics());
        }
    }


    public void loadTask(long pos) {
        SettingPrefrences settingPrefrences = new SettingPrefrences(ManageTaskActivity.this);
        // Stores pos plus one as an int: pos 0 stores 1, pos 4 stores 5.
        settingPrefrences.editTaskId((int) (pos + 1));
        finish();
    }
}
