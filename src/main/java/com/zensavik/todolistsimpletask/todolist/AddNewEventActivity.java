/*
 * Creates a new task or edits an existing one. The form collects a title, an optional date and
 * time, a repeat rule and a list, then writes a MyEvent through DatabaseHandler. onCreate fills
 * both spinners from the database and pre-fills the form from a shared text, a "title" extra or a
 * parcelled "event"; the "event" extra also switches the screen into edit mode. The pickers and
 * clear buttons keep sel_date and isTime in step with the date and time fields, and
 * handle_repeat_task stores a custom repeat row. Saving inserts or updates the row, re-arms its
 * alarm through cancelAlarm and set_alarm, refreshes home screen widgets and remembers the chosen
 * list in SettingPrefrences.
 */
package com.zensavik.todolistsimpletask.todolist;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.google.android.gms.ads.AdView;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.adapter.MyListSimpleAdapter;
import com.zensavik.todolistsimpletask.adapter.RepeatAdapter;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.bean.Repeat;
import com.zensavik.todolistsimpletask.custom.SpinnerTrigger;
import com.zensavik.todolistsimpletask.taskmanager.AlarmReceiver;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.HandleAdView;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;
import com.zensavik.todolistsimpletask.utility.TaskListComparator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Screen state lives in fields shared by the click handlers, the picker callbacks and the save
 * path. A change to how sel_date, isTime, isOther or given_pos is set has to stay consistent
 * across all of them.
 */
public class AddNewEventActivity extends AppCompatActivity {

    int colorPrimary;
    EditText ed_title, ed_date, ed_time;
    Spinner sp_list;
    SpinnerTrigger sp_repeat;
    /**
     * Backing data of sp_list. Index i here is spinner position i, which the save path,
     * findPosinList and the add-list dialog all rely on.
     */
    ArrayList<MyList> myLists;
    MyListSimpleAdapter myListAdapter;
    /**
     * Backing data of sp_repeat. The save path reads the id of the entry at the selected position,
     * and a custom repeat replaces its entry in place.
     */
    ArrayList<Repeat> repeats;
    RepeatAdapter repeatAdapter;
    /**
     * Chosen date and time, or null when no date is set. The date and time callbacks write into
     * the same instance, and set_alarm shifts it in place.
     */
    Calendar sel_date;
    /**
     * isTime is 1 only after a time has been picked or loaded with an edited task, and 0 once the
     * time is cleared. given_pos is the selected list in the form stored in settings: spinner
     * position plus one.
     */
    int isTime = 0, given_pos = 0;
    SettingPrefrences setting;
    DatabaseHandler db;
    LinearLayout lay_time, lay_repeat;
    ImageView img_date_close, img_time_close;
    /**
     * Row id of the edited task. It also serves as the notification id and the alarm request code,
     * both cast to int.
     */
    long id;
    /**
     * isOther becomes true once a custom repeat has been saved from the dialog or loaded with the
     * edited event, and false when any other repeat is picked. It is written to the event as
     * isRepeatOther.
     */
    boolean isEdit, isOther;
    /**
     * Shown only in edit mode. When checked, the saved task gets type 1 and no new alarm.
     */
    CheckBox chk_finished;

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_task);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.new_task));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        ed_title = (EditText) findViewById(R.id.ed_event_title);
        ed_date = (EditText) findViewById(R.id.ed_event_date);
        ed_time = (EditText) findViewById(R.id.ed_event_time);
        sp_repeat = (SpinnerTrigger) findViewById(R.id.sp_event_repeat);
        sp_list = (Spinner) findViewById(R.id.sp_event_list);

        lay_time = (LinearLayout) findViewById(R.id.lay_time);
        lay_repeat = (LinearLayout) findViewById(R.id.lay_repeat);
        img_date_close = (ImageView) findViewById(R.id.img_event_date_cancel);
        img_time_close = (ImageView) findViewById(R.id.img_event_time_cancel);
        chk_finished = (CheckBox) findViewById(R.id.event_finish);
        adView = (AdView) findViewById(R.id.adView);
        HandleAdView.loadAdView(this, adView);
        HandleAdView.loadInterstialAd(this);

        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);

        setting = new SettingPrefrences(this);
        db = new DatabaseHandler(this);

        // chiamata al metodo per il controllo dell'intent
        // method call for the control of the intent
        handle_share_intent();

        // Adapters are set before any setSelection call below, since each selection is a position
        // in these lists.
        myLists = db.getAllTaskEditable();
        myListAdapter = new MyListSimpleAdapter(this, R.layout.adapter_mylist, myLists);
        sp_list.setAdapter(myListAdapter);

        repeats = db.getAllRepeat();
        repeatAdapter = new RepeatAdapter(this, R.layout.adapter_mylist_simple, repeats);
        sp_repeat.setAdapter(repeatAdapter);

        // Restore the last used list. Stored 3 selects position 2, while both 0 and 1 select
        // position 0. A list never stored (-1) is the default list, as on the main screen.
        given_pos = setting.getTaskId();
        if (given_pos == -1) {
            given_pos = setting.get_default_task_list();
        }
        int pos = given_pos;
        if (pos != 0) {
            pos--;
        }

        // pre seleziono la attività corrente dalla quale preleverò la nota
        // I pre select the current activity from which to pick up the note
        sp_list.setSelection(pos);

        // A "title" extra fills the title and picks the list from "task_id" with the same plus-one
        // numbering, using 0 when absent. It is handled after the share intent, so it replaces any
        // shared text.
        if (getIntent().hasExtra("title")) {
            ed_title.setText(getIntent().getStringExtra("title"));
            ed_title.setSelection(ed_title.length());
            given_pos = getIntent().getIntExtra("task_id", 0);
            pos = given_pos;
            if (pos != 0) {
                pos--;
            }
            sp_list.setSelection(pos);

        } else if (getIntent().hasExtra("event")) {
            // Edit mode shows the finished box and repeat row, fills every field from the
            // parcelled event and keeps its id for update, delete and alarm calls.
            isEdit = true;
            chk_finished.setVisibility(View.VISIBLE);
            lay_repeat.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(getString(R.string.edit_task));

            MyEvent event = getIntent().getParcelableExtra("event");
            id = event.getId();
            ed_title.setText(event.getTitle());

            //cancel any notification related to this item
            // Annulla qualsiasi notifica relativa a questo elemento
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The int-cast task id used here is the same value set_alarm uses as its request code.
            nMgr.cancel((int) id);

            if (event.getType() == 1) {
                chk_finished.setChecked(true);
            }

            // A stored time of 0 or less leaves sel_date null, so both fields stay empty and the
            // picker callbacks later create a fresh Calendar.
            if (event.getTime() > 0) {
                sel_date = Calendar.getInstance();
                sel_date.setTimeInMillis(event.getTime());
                // A display date equal to the no_date text (in any case) leaves both fields empty
                // even though sel_date is set.
                if (!event.getDisp_date().equalsIgnoreCase(getString(R.string.no_date))) {
                    img_date_close.setVisibility(View.VISIBLE);
                    String st = event.getDisp_date();
                    // The display string is split at its last comma. For an event with a time,
                    // "<date>,10:30 AM" (or "<date>,10:30 " in 24-hour form) gives the time field
                    // "10:30 AM", the date field "<date>", and isTime 1. Otherwise the whole
                    // string goes into the date field.
                    int index = st.lastIndexOf(",");
                    // With no comma, index is -1 and tm is the whole string.
                    String tm = st.substring(index + 1, st.length());
                    if (event.getIsTime() == 1) {
                        lay_time.setVisibility(View.VISIBLE);
                        img_time_close.setVisibility(View.VISIBLE);
                        ed_time.setText(tm);
                        ed_date.setText(st.substring(0, index));
                        isTime = 1;
                    } else {
                        ed_date.setText(st);
                    }
                }
            }

            //find the list
            // trova la lista
            findPosinList(event.getTask_id());

            // A custom repeat is loaded into the last slot of repeats, so the custom choice has to
            // be the last row from getAllRepeat. A title saved by handle_repeat_task begins with
            // the rep_other text, so the entry is still treated as the custom one.
            if (event.getIsRepeatOther() == 1) {
                Repeat repeat = db.getRepeat(event.getRepeat_id());
                repeats.set(repeats.size() - 1, repeat);
                repeatAdapter.notifyDataSetChanged();
                isOther = true;
                sp_repeat.setSelection(repeats.size() - 1, false);
            } else {
                // A repeat id of 0 or below, or one with no match, keeps the spinner's default
                // selection.
                if (event.getRepeat_id() > 0) {
                    findPosinRepeat(event.getRepeat_id());
                }
            }

        }

        // Both listeners are attached only after all the pre-selection above.
        sp_repeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                handle_repeat_task(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores position plus one to match the numbering read back in onCreate, so
                // position 2 is stored as 3.
                given_pos = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only a text/plain ACTION_SEND with a non-null EXTRA_TEXT changes anything. That text becomes
     * the title, with the cursor at its end.
     */
    private void handle_share_intent() {
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {

                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    ed_title.setText(sharedText);
                    ed_title.setSelection(ed_title.length());
                }
            }
        }
    }


    /**
     * Runs for every repeat selection. An entry whose title contains the rep_other text opens a
     * picker for a count from 2 to 1000 and a unit of days, weeks, months or years. Any other
     * entry just clears isOther.
     */
    private void handle_repeat_task(final int i) {

        if (repeats.get(i).getTitle().contains(getString(R.string.rep_other))) {

            final Repeat repeat = repeats.get(i);

            final MaterialDialog dialog = new MaterialDialog.Builder(this).title(getString(R.string.repeat)).cancelable(false)
                    .customView(R.layout.custom_repeat_picker, true)
                    .positiveText(getString(R.string.set)).negativeText(getString(R.string.cancel))
                    .positiveColor(colorPrimary).negativeColor(colorPrimary).titleColor(colorPrimary).show();

            // The Set button gets its own click listener, so on Set the dialog closes only through
            // the dismiss call inside it. cancelable(false) keeps outside taps from closing it.
            MDButton positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

            final NumberPicker np_number = (NumberPicker) dialog.findViewById(R.id.rp_number);
            final NumberPicker np_text = (NumberPicker) dialog.findViewById(R.id.rp_weeks);

            np_number.setMinValue(2);
            np_number.setMaxValue(1000);
            np_number.setWrapSelectorWheel(false);

            final String arr[] = {getString(R.string.days), getString(R.string.weeks), getString(R.string.months),
                    getString(R.string.years)};
            np_text.setMinValue(0);
            np_text.setMaxValue(3);
            np_text.setDisplayedValues(arr);

            positiveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: count 3 with the second unit gives the rep_other text followed by "
                    // (3 " plus the weeks text and ")".
                    String sel = getString(R.string.rep_other) + " (" + np_number.getValue() + " " + arr[np_text.getValue()] + ")";
                    repeat.setTitle(sel);

                    // The same Repeat object from the list is retitled and inserted, so every Set
                    // adds a new row. Its new id replaces the entry at i and is what the save path
                    // writes as repeat_id.
                    long id = db.insert_repeat(repeat);
                    repeat.setId(id);
                    repeats.set(i, repeat);
                    repeatAdapter.notifyDataSetChanged();
                    isOther = true;
                    dialog.dismiss();
                }
            });

        } else {
            isOther = false;
        }
    }

    /**
     * Linear search by list id. The first match is selected; no match leaves the current
     * selection.
     */
    private void findPosinList(long task_id) {
        for (int i = 0; i < myLists.size(); i++) {
            if (task_id == myLists.get(i).getId()) {
                sp_list.setSelection(i);
                break;
            }
        }
    }

    /**
     * Same search over repeat ids, with the selection set without animation.
     */
    private void findPosinRepeat(long repeat_id) {
        for (int i = 0; i < repeats.size(); i++) {
            if (repeat_id == repeats.get(i).getId()) {
                sp_repeat.setSelection(i, false);
                break;
            }
        }
    }

    /**
     * Formats sel_date as 12-hour text with a space before the marker: 13:05 becomes "1:05 PM",
     * 0:30 becomes "12:30 AM" and 9:07 becomes "9:07 AM".
     */
    private void setTime() {
        int hr = sel_date.get(Calendar.HOUR);
        if (hr == 0) {
            hr = 12;
        }
        String time = hr + ":";
        int min = sel_date.get(Calendar.MINUTE);
        if (min < 10) {
            time += "0" + min + " ";
        } else {
            time += min + " ";
        }
        if (sel_date.get(Calendar.AM_PM) == Calendar.PM) {
            time += "PM";
        } else {
            time += "AM";
        }
        ed_time.setText(time);
    }

    /**
     * Writes the today or tomorrow label when sel_date matches those days by year, month and day.
     * Otherwise it writes the weekday name, a comma, then day-shortMonth-year, such as
     * "<weekday>,7-<month>-<year>", with no leading zero on the day.
     */
    private void setDate() {
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        //fetch the tomorrow's date
        // prendi la data di domani
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        int year = sel_date.get(Calendar.YEAR);
        int month = sel_date.get(Calendar.MONTH);
        int day = sel_date.get(Calendar.DATE);

        if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) && day == now.get(Calendar.DATE)) {
            ed_date.setText(getString(R.string.today));
        } else if (year == tomorrow.get(Calendar.YEAR) && month == tomorrow.get(Calendar.MONTH) && day == tomorrow.get(Calendar.DATE)) {
            ed_date.setText(getString(R.string.tomorrow));
        } else {
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so week_day needs seven names starting with
            // Sunday.
            String arr[] = getResources().getStringArray(R.array.week_day);
            String df = arr[sel_date.get(Calendar.DAY_OF_WEEK) - 1] + ",";
            df += day + "-" + sel_date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "-";
            df += year;
            ed_date.setText(df);
        }
    }

    /**
     * Routes clicks by view id: the voice button, the date and time fields and icons, their clear
     * buttons, the notification label, the repeat drop icon and the add-list icon.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_evenet_voice:
                // Request code 101 ties the speech result to onActivityResult. Without a speech
                // recognizer, a toast is shown instead.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speek));
                try {
                    startActivityForResult(intent, 101);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.speek_fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ed_event_date:
            case R.id.img_event_date:
                Calendar now = Calendar.getInstance();

                int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH),
                        date = now.get(Calendar.DATE);

                // Outside edit mode the picker always opens on today. In edit mode it opens on
                // sel_date whenever the date field has text.
                if (isEdit) {
                    if (ed_date.getText().toString().length() > 0) {
                        year = sel_date.get(Calendar.YEAR);
                        month = sel_date.get(Calendar.MONTH);
                        date = sel_date.get(Calendar.DATE);
                    }
                }

                DatePickerDialog dtp = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picked day keeps a time already chosen; until one is, it starts
                        // from the current moment and so has the present time of day.
                        if (sel_date == null || isTime == 0) {
                            sel_date = Calendar.getInstance();
                        }
                        sel_date.set(Calendar.DATE, dayOfMonth);
                        sel_date.set(Calendar.MONTH, monthOfYear);
                        sel_date.set(Calendar.YEAR, year);

                        setDate();

                        lay_time.setVisibility(View.VISIBLE);
                        img_date_close.setVisibility(View.VISIBLE);
                        lay_repeat.setVisibility(View.VISIBLE);

                    }
                }, year, month, date);

                dtp.setFirstDayOfWeek(setting.getFirstDayOfWeek());
                // Days before the current moment can't be picked.
                dtp.setMinDate(now);
                dtp.vibrate(false);
                dtp.setAccentColor(colorPrimary);

                dtp.show(getFragmentManager(), "DatePicker");
                break;
            case R.id.img_event_date_cancel:
                // Clearing the date also clears the time and hides the time and repeat rows. The
                // save path then skips setTime, and set_alarm does nothing because isTime is 0.
                sel_date = null;
                isTime = 0;
                ed_date.setText("");
                ed_time.setText("");
                img_date_close.setVisibility(View.GONE);
                lay_time.setVisibility(View.GONE);
                lay_repeat.setVisibility(View.GONE);
                break;
            case R.id.ed_event_time:
            case R.id.img_event_time:
                Calendar now_time = Calendar.getInstance();
                int hour = now_time.get(Calendar.HOUR_OF_DAY),
                        min = now_time.get(Calendar.MINUTE),
                        sec = now_time.get(Calendar.SECOND);

                // As with the date, edit mode with a filled time field starts the picker from
                // sel_date; otherwise it starts from now.
                if (isEdit) {
                    if (ed_time.getText().toString().length() > 0) {
                        hour = sel_date.get(Calendar.HOUR_OF_DAY);
                        min = sel_date.get(Calendar.MINUTE);
                        sec = sel_date.get(Calendar.SECOND);
                    }
                }

                final boolean timeFormat24 = setting.checkTimeFormat();

                TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        // A time picked with no date lands on the current day, because the fresh
                        // Calendar starts at now.
                        if (sel_date == null) {
                            sel_date = Calendar.getInstance();
                        }
                        sel_date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        sel_date.set(Calendar.MINUTE, minute);
                        sel_date.set(Calendar.SECOND, second);

                        // In 24-hour mode the text is built here, so 9:05 gives "9:05" and 14:30
                        // gives "14:30". Otherwise setTime renders 12-hour text.
                        if (timeFormat24) {
                            String tm = hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
                            ed_time.setText(tm);
                        } else {
                            setTime();
                        }
                        isTime = 1;
                        img_time_close.setVisibility(View.VISIBLE);
                    }
                }, hour, min, sec, timeFormat24);

                // The minimum time applies only when the date field shows the today label. A blank
                // date field sets no minimum.
                if (ed_date.getText().toString().equalsIgnoreCase(getString(R.string.today))) {
                    tpd.setMinTime(now_time.get(Calendar.HOUR_OF_DAY), now_time.get(Calendar.MINUTE), now_time.get(Calendar.SECOND));
                }
                tpd.setAccentColor(colorPrimary);
                tpd.vibrate(false);
                tpd.show(getFragmentManager(), "Time");

                break;
            case R.id.img_event_time_cancel:
                // Clearing only the time keeps sel_date and its time of day. isTime 0 stops
                // set_alarm from arming an alarm.
                isTime = 0;
                ed_time.setText("");
                img_time_close.setVisibility(View.GONE);
                break;
            case R.id.txt_event_notification:
                Toast.makeText(this, getString(R.string.custom_noti), Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_drop:
                // Opens the repeat spinner as if it had been tapped.
                sp_repeat.performClick();
                break;
            case R.id.img_event_list_add:
                // Asks for a list name of 1 to 50 characters. The new list is inserted, sorted
                // into myLists and selected.
                new MaterialDialog.Builder(this).title(getString(R.string.new_list)).titleColor(colorPrimary).cancelable(false)
                        .positiveText(getString(R.string.add)).negativeText(getString(R.string.cancel)).widgetColor(colorPrimary)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                        .inputRange(1, 50, Color.RED).positiveColor(colorPrimary).negativeColor(colorPrimary)
                        .input(getString(R.string.hint_enter_list_name), "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // create new list and add in task list.
                                // Create a new list and add in the list of task
                                MyList list = new MyList(input.toString(), 1, 0);
                                long id = db.insert_task(list);
                                list.setId(id);
                                myLists.add(list);
                                // Sorting may move the new list, so its index is looked up after
                                // the sort. given_pos gets that index plus one, the same numbering
                                // the spinner listener uses.
                                Collections.sort(myLists, new TaskListComparator());
                                myListAdapter.notifyDataSetChanged();
                                sp_list.setSelection(myLists.indexOf(list));
                                given_pos = myLists.indexOf(list) + 1;
                            }
                        }).show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_new_menu, menu);

        // Share and delete items exist in the menu but are made visible only for an existing task.
        if (isEdit) {
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_del).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                handle_back();
                result = true;
                break;

            case R.id.action_done:

                // An empty title shows a toast and returns false without saving or closing.
                if (ed_title.getText().toString().length() <= 0) {
                    Toast.makeText(this, getString(R.string.no_event), Toast.LENGTH_SHORT).show();
                    result = false;
                    break;
                }

                // The list comes straight from the spinner position used as an index into myLists.
                MyList task = myLists.get(sp_list.getSelectedItemPosition());
                MyEvent myEvent = new MyEvent();
                myEvent.setTitle(ed_title.getText().toString());

                // With no date, setTime is never called on the new event.
                if (sel_date != null) {
                    myEvent.setTime(sel_date.getTimeInMillis());
                }

                myEvent.setIsTime(isTime);
                // The saved repeat is the id of whatever entry sits at the selected position,
                // including a custom row written by handle_repeat_task.
                myEvent.setRepeat_id(repeats.get(sp_repeat.getSelectedItemPosition()).getId());
                myEvent.setType(0);
                myEvent.setTask_id(task.getId());
                if (isOther) {
                    myEvent.setIsRepeatOther(1);
                }

                if (!isEdit) {
                    // A new task is inserted, then the counts are updated for its list and for id
                    // 1L. An alarm is armed under the new row id when notifications are on.
                    long eid = db.insert_event(myEvent);
                    //increase the counts
                    // aumentare le conti
                    db.update_task_count(myEvent.getTask_id());
                    db.update_task_count(1L);

                    if (setting.checkNotification()) {
                        // set_alarm moves sel_date by the notification offset, so it has to run
                        // after the insert, which has already read the time.
                        set_alarm(eid);
                    }
                    Toast.makeText(this, getString(R.string.task_add), Toast.LENGTH_SHORT).show();
                } else {
                    // Edit keeps the row id. The type becomes 1 when the finished box is checked
                    // and stays 0 otherwise.
                    myEvent.setId(this.id);
                    if (chk_finished.isChecked()) {
                        myEvent.setType(1);
                    }

                    db.update_event(myEvent);

                    // Any alarm already set for this id is removed first, so a cleared, past or
                    // finished time keeps none; a finished task gets no new one.
                    cancelAlarm(myEvent.getId(), new Intent(this, AlarmReceiver.class));
                    if (setting.checkNotification() && !chk_finished.isChecked()) {
                        set_alarm(myEvent.getId());
                    }
                    Toast.makeText(this, getString(R.string.task_save), Toast.LENGTH_SHORT).show();
                }
                //Update widget, after adding new task.
                AppWidgetManager man = AppWidgetManager.getInstance(this);
                // Every SimpleWidgetProvider instance gets an update broadcast carrying all their
                // ids and an empty data string.
                int[] ids = man.getAppWidgetIds(new ComponentName(this, SimpleWidgetProvider.class));

                Intent updateIntent = new Intent();
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(SimpleWidgetProvider.WIDGET_IDS_KEY, ids);
                updateIntent.putExtra(SimpleWidgetProvider.WIDGET_DATA_KEY, "");

                sendBroadcast(updateIntent);

                // The chosen list is stored so the next new task starts with it, and enableSync is
                // raised before the screen closes.
                setting.editTaskId(given_pos);
                MainActivity.enableSync = true;
                finish();
                result = true;
                break;

            case R.id.action_share:

                // Title, then the date and time fields joined by ", " (empty fields stay empty),
                // then a store link built from the package name.
                String share_text = ed_title.getText().toString() + "\n Date:" + ed_date.getText().toString() + ", " + ed_time.getText().toString();

                share_text += "\nShare by https://play.google.com/store/apps/details?id=" + getPackageName();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share_text);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_del:

                // Deletion waits for confirmation. It removes the row, cancels the alarm under the
                // same int request code, refreshes widgets and closes without storing the list
                // choice.
                new MaterialDialog.Builder(this).title(getString(R.string.are_you_sure)).titleColor(colorPrimary)
                        .content(getString(R.string.ask_delete_task)).cancelable(false).positiveColor(colorPrimary)
                        .positiveText(getString(R.string.delete)).negativeText(getString(R.string.cancel)).negativeColor(colorPrimary)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                db.delete_event(AddNewEventActivity.this.id);
                                cancelAlarm(AddNewEventActivity.this.id, new Intent(AddNewEventActivity.this, AlarmReceiver.class));
                                AppWidgetManager man = AppWidgetManager.getInstance(AddNewEventActivity.this);
                                int[] ids = man.getAppWidgetIds(new ComponentName(AddNewEventActivity.this, SimpleWidgetProvider.class));

                                Intent updateIntent = new Intent();
                                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                updateIntent.putExtra(SimpleWidgetProvider.WIDGET_IDS_KEY, ids);
                                updateIntent.putExtra(SimpleWidgetProvider.WIDGET_DATA_KEY, "");

                                sendBroadcast(updateIntent);
                                MainActivity.enableSync = true;
                                finish();
                            }
                        }).show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Back and the toolbar Up arrow both ask first. Leaving stores the current list choice but
     * discards the form.
     */
    private void handle_back() {
        new MaterialDialog.Builder(this).title(getString(R.string.are_you_sure)).titleColor(colorPrimary).positiveColor(colorPrimary)
                .content(getString(R.string.quit_without_saving)).cancelable(false).negativeColor(colorPrimary)
                .positiveText(getString(R.string.yes)).negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // remember the currently selected list when leaving with the back button
                        setting.editTaskId(given_pos);
                        finish();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        handle_back();
    }

    /**
     * Arms an alarm only when a time is set and is not earlier than now. The check uses the time
     * before the offset, so a past due time gets no alarm even if the offset would move it later.
     * Example: a task at 10:00 with getTimeOfNoti() returning 15 fires at 10:15.
     */
    private void set_alarm(long id) {
        // calendar is sel_date itself, so the minute offset below changes sel_date too.
        Calendar calendar = sel_date;

        if (isTime == 1) {

            Date dt1 = new Date();
            Date dt2 = new Date(calendar.getTimeInMillis());

            if (!dt2.before(dt1)) {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The "id" and "ontime" extras reach AlarmReceiver. The request code is the
                // int-cast id, matching cancelAlarm and the notification id.
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("id", id);
                intent.putExtra("ontime", true);

                calendar.add(Calendar.MINUTE, setting.getTimeOfNoti());

                // FLAG_UPDATE_CURRENT also replaces the extras of a matching PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Uses setAlarmClock on API 21 and above, setExact on 19 and 20, and plain set
                // below 19.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
                    am.setAlarmClock(alarmClockInfo, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        }
    }

    /**
     * PendingIntent matching ignores extras, so an AlarmReceiver intent with the same int request
     * code finds the alarm that set_alarm armed. Any exception is printed and ignored.
     */
    private void cancelAlarm(long requestCode, Intent intent) {
        int rcode = (int) requestCode;
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, rcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String temp = result.get(0);
                    temp = temp.substring(0, 1).toUpperCase()
                            + temp.substring(1, temp.length());

                    final String text = temp;

                    // OK puts the text in the title with the cursor at its end. Cancel starts
                    // speech recognition again under the same code, so the loop repeats until OK
                    // is pressed or the dialog is dismissed.
                    new MaterialDialog.Builder(this).content(text).cancelable(true).positiveColor(colorPrimary)
                            .positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel))
                            .negativeColor(colorPrimary)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ed_title.setText(text);
                                    ed_title.setSelection(ed_title.getText().length());
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speek));
                            try {
                                startActivityForResult(intent, 101);
                            } catch (ActivityNotFoundException a) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        getString(R.string.speek_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When getLanguage() returns 1, the English locale is forced again after every
        // configuration change.
        if (setting.getLanguage() == 1) {
            Configuration configuration = getResources().getConfiguration();
            configuration.locale = Locale.ENGLISH;
            getResources().updateConfiguration(configuration, getResources()
                    .getDisplayMetrics());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner ad, when present, is resumed, paused and destroyed along with the activity.
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
}
