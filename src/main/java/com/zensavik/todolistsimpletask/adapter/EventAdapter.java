/*
 * Binds a mixed list of section headers and events to a RecyclerView, and runs delete, finish and
 * multi-select on it. Each item's own type picks its row layout, and headers get the section
 * layout only while show_header is on. Event rows look up their task title and repeat in
 * DatabaseHandler on every bind. Delete and finish may first show a MaterialDialog, then change
 * the database, drop the row from the shared list and call back into MainActivity to refresh the
 * widget, the counter and the empty state and to sync. Selection is held by adapter position, and
 * binding reads it to colour each row.
 */
package com.zensavik.todolistsimpletask.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.ListItem;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.bean.Repeat;
import com.zensavik.todolistsimpletask.bean.Section;
import com.zensavik.todolistsimpletask.taskmanager.AlarmReceiver;
import com.zensavik.todolistsimpletask.todolist.AddNewEventActivity;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so removals here change the caller's list as
     * well.
     */
    ArrayList<ListItem> items;
    /**
     * Set from the parent in onCreateViewHolder. The dialogs need it, and the casts in the
     * callbacks need it to be a MainActivity.
     */
    Context context;
    /**
     * Only created in onBindViewHolder, so deleting or finishing needs at least one event row to
     * have been bound first.
     */
    DatabaseHandler db;
    SettingPrefrences settingPrefrences;
    /**
     * -1 means the colour has not been read yet. Each bind reads it again, and the dialog methods
     * read it only while it is still -1.
     */
    int colorPrimary=-1;
    /**
     * show_task adds the task title to event rows. show_header decides whether header items get
     * the section layout.
     */
    boolean show_task,show_header;
    /**
     * Maps adapter positions to their selected state. A position counts as selected only while it
     * is a key here.
     */
    private SparseBooleanArray selectedItems;

    /**
     * This constructor always shows headers.
     */
    public EventAdapter(ArrayList<ListItem> items, boolean show_task) {
        this.items = items;
        this.show_task = show_task;
        selectedItems = new SparseBooleanArray();
        show_header = true;
    }

    public EventAdapter(ArrayList<ListItem> items, boolean show_task, boolean show_header) {
        this.items = items;
        this.show_task = show_task;
        selectedItems = new SparseBooleanArray();
        this.show_header = show_header;
    }

    /**
     * Empties the shared list, so the caller's list is empty as well.
     */
    public void deletAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The context and settings are set only here, so the dialog methods work only after the
        // first holder has been made.
        context = parent.getContext();
        settingPrefrences = new SettingPrefrences(context);
        RecyclerView.ViewHolder holder;
        // With headers off, header items fall through to the event layout, and binding then leaves
        // that row as it was inflated.
        if(viewType == ListItem.TYPE_HEADER && show_header){
            View view = LayoutInflater.from(context).inflate(R.layout.section, parent, false);
            holder = new HeaderHolder(view);
        }
        else{
            View view = LayoutInflater.from(context).inflate(R.layout.event_adapter, parent, false);
            holder = new EventHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position){
        // The view type is the item's own type code, which is compared with ListItem.TYPE_HEADER.
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int type = getItemViewType(position);
        colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        if (type==ListItem.TYPE_HEADER){
            if(show_header) {
                Section header = (Section) items.get(position);
                HeaderHolder holder = (HeaderHolder) viewHolder;
                holder.textView.setText(header.getTitle());
                // A section with no children hides its title; one with children shows it again, as
                // the holder may have been hidden before. The colour depends on the section type:
                // 0 is red, 10 is gray, anything else is primary.
                holder.textView.setVisibility(View.VISIBLE);
                if (header.getChild_count() == 0)
                    holder.textView.setVisibility(View.GONE);
                else if (header.getType() == 0)
                    holder.textView.setTextColor(Color.RED);
                else if (header.getType() == 10)
                    holder.textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                else
                    holder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
        }
        else{
            EventHolder holder = (EventHolder) viewHolder;
            final MyEvent event = (MyEvent) items.get(position);
            holder.txt_title.setText(event.getTitle());
            // Selected rows get the sel_item colour. Other rows are set back to white because
            // holders are reused.
            if (selectedItems.get(position)){
                holder.lay_main.setBackgroundColor(ContextCompat.getColor(context, R.color.sel_item));
            }else{
                holder.lay_main.setBackgroundColor(Color.WHITE);
            }

            // Only a positive time shows the date. An event of type 2 with a time set shows its
            // date in red, and other types show it in the primary colour.
            if (event.getTime() > 0) {
                holder.txt_date_time.setText(event.getDisp_date());
                holder.txt_date_time.setVisibility(View.VISIBLE);
                if (event.getType()== 2)
                    holder.txt_date_time.setTextColor(Color.RED);
                else
                    holder.txt_date_time.setTextColor(colorPrimary);

            } else
                holder.txt_date_time.setVisibility(View.GONE);

            // Only type 1 shows the check icon; a reused row of a finished event hides it again.
            if (event.getType() == 1) {
                holder.chk_finish.setVisibility(View.VISIBLE);
                holder.chk_finish.setImageResource(R.drawable.ic_check_box);
                holder.chk_finish.setColorFilter(colorPrimary);
            } else
                holder.chk_finish.setVisibility(View.GONE);
            // A new handler is made on every bind, and both lookups below query the database for
            // each event row.
            db = new DatabaseHandler(context);
            String task = db.get_task_title(event.getTask_id());
            // The task title is hidden when show_task is off or when the title is "default" in any
            // letter case.
            if (show_task && !task.equalsIgnoreCase("default")) {
                holder.txt_task.setText(task);
                holder.txt_task.setVisibility(View.VISIBLE);
            } else
                holder.txt_task.setVisibility(View.GONE);

            Repeat repeat = db.getRepeat(event.getRepeat_id());
            // The repeat icon needs a repeat that was found and whose title is not "no repeat" in
            // any letter case.
            if (repeat != null && !repeat.getTitle().equalsIgnoreCase("no repeat"))
                holder.img_repeat.setVisibility(View.VISIBLE);
            else
                holder.img_repeat.setVisibility(View.GONE);

            holder.chk_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps open the editor only when nothing is selected and no action mode is
                    // running, so a tap during multi-select does not open it.
                    if (selectedItems.size() <=0  && MainActivity.actionMode == null){
                        Intent intent = new Intent(context, AddNewEventActivity.class);
                        intent.putExtra("event", event);
                        context.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Asks before deleting the event at the given position. Tapping outside cannot dismiss the
     * dialog.
     */
    public void remove_event(final int position){

        if (colorPrimary==-1)
            colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        new MaterialDialog.Builder(context)
                .title("Are you sure?")
                .titleColor(colorPrimary)
                .content("Delete task?")
                .cancelable(false)
                .positiveText("DELETE")
                .negativeText("CANCEL")
                .positiveColor(colorPrimary)
                .negativeColor(colorPrimary)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The item is read when DELETE is tapped, from the position that was
                        // passed when the dialog opened.
                        final MyEvent event = (MyEvent) items.get(position);
                        // The event is deleted by its id in the database before its row leaves the
                        // list.
                        db.delete_event(event.getId());

                        items.remove(position);
                        notifyDataSetChanged();
                        ((MainActivity) context).check_empty_list();
                        ((MainActivity) context).update_widget();
                        ((MainActivity)context).update_counter();
                        // Both delete and finish set this static flag to true just before calling
                        // sync_data.
                        MainActivity.enableSync = true;
                        ((MainActivity)context).sync_data();
                        ((MainActivity)context).show_snackbar(event,2);

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel only redraws, so the row shows as it was and nothing is deleted.
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * Toggles whether the event at the given position is finished. It asks first only when the
     * finish-confirm setting is on and the event is not type 1, so marking a type 1 event
     * unfinished never asks.
     */
    public void finish_event(final int position){
        final MyEvent event = (MyEvent) items.get(position);
        if (colorPrimary==-1)
            colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        if(settingPrefrences.checkFinishTaskConfirm() && event.getType() != 1){

            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.are_you_sure))
                    .titleColor(colorPrimary)
                    .content(context.getString(R.string.finis_task_q))
                    .cancelable(false)
                    .positiveText(context.getString(R.string.finish))
                    .negativeText(context.getString(R.string.cancel))
                    .positiveColor(colorPrimary)
                    .negativeColor(colorPrimary)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish_task(event,position);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancel redraws without changing the event.
                            notifyDataSetChanged();
                        }
                    })
                    .show();
        }else{
            finish_task(event,position);
        }

    }

    /**
     * Asks whether to keep repeating when an unfinished event has a repeat id above 1 and the
     * repeat-confirm setting is on. In every other case it updates the event at once.
     */
    private void finish_task(final MyEvent event,final int position){
        if(event.getType() != 1 && event.getRepeat_id() > 1 && settingPrefrences.checkRepeatTaskConfirm()){
            new MaterialDialog.Builder(context).title(context.getString(R.string.repeat_task))
                    .titleColor(colorPrimary)
                    .cancelable(false)
                    .positiveText(context.getString(R.string.yes))
                    .negativeText(context.getString(R.string.no))
                    .positiveColor(colorPrimary)
                    .negativeColor(colorPrimary)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Any exception here is printed and swallowed. If it comes before
                            // update_event, the event is left unchanged.
                            try{
                                // This PendingIntent must match the one the alarm was set with,
                                // using the same receiver and the id cast to int as the request
                                // code. AlarmManager.cancel compares intents with
                                // Intent.filterEquals, which ignores extras.
                                Intent intent = new Intent(context, AlarmReceiver.class);
                                intent.putExtra("id",event.getId());
                                intent.putExtra("ontime",true);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,(int)event.getId(),intent,0);
                                AlarmManager am = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
                                am.cancel(pendingIntent);
                                event.setRepeat_id(1);
                                // The repeat id of 1 also fails the "above 1" test, so this event
                                // will not bring the repeat question back.
                                update_event(event, position);
                            }catch (Exception e){e.printStackTrace();}
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Yes keeps the repeat and its alarm and only toggles the state.
                            update_event(event,position);
                        }
                    }).show();
        }else{
            update_event(event,position);
        }
    }

    /**
     * Flips the finished state: any type other than 1 becomes 1, and 1 becomes 0. A type 2 event
     * becomes 1, and a type 1 event becomes 0.
     */
    private void update_event(MyEvent event,int position){
        if (event.getType() != 1)
            event.setType(1);
        else
            event.setType(0);
        db.update_event(event);
        // The row is removed in both directions rather than redrawn in place.
        items.remove(position);
        notifyDataSetChanged();
        ((MainActivity)context).update_widget();
        ((MainActivity)context).update_counter();
        ((MainActivity)context).check_empty_list();
        MainActivity.enableSync = true;
        ((MainActivity)context).sync_data();
        ((MainActivity)context).show_snackbar(event,1);

    }

    /**
     * Position 0 and header rows are never toggled. A selected position is removed and an
     * unselected one is added, so toggling 3 twice leaves it unselected.
     */
    public void toggleSelection(int pos) {
        if (pos>0) {
            int type =getItemViewType(pos);
            if (type!=ListItem.TYPE_HEADER){
                if (selectedItems.get(pos, false)) {
                    selectedItems.delete(pos);
                }
                else {
                    selectedItems.put(pos, true);
                }
                notifyDataSetChanged();
            }
        }
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order, because SparseBooleanArray keeps its keys
     * sorted. The local list hides the items field inside this method.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Marks every event position and skips headers. Unlike toggleSelection, it includes position 0
     * when that position holds an event.
     */
    public void selectAll() {
        for (int i=0;i<items.size();i++){
            if (items.get(i) instanceof MyEvent)
                if(!selectedItems.get(i,false)){
                    selectedItems.put(i, true);
                }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per holder, so later binds reuse them.
     */
    class EventHolder extends RecyclerView.ViewHolder{
        TextView txt_title,txt_date_time,txt_task;
        LinearLayout lay_main;
        ImageView chk_finish,img_repeat;
        public EventHolder(View itemView) {
            super(itemView);

            lay_main = (LinearLayout) itemView.findViewById(R.id.lay_main);
            chk_finish = (ImageView) itemView.findViewById(R.id.chk_event);
            txt_title = (TextView) itemView.findViewById(R.id.txt_event_title);
            txt_date_time = (TextView) itemView.findViewById(R.id.txt_date_time);
            txt_task = (TextView) itemView.findViewById(R.id.event_task);
            img_repeat = (ImageView) itemView.findViewById(R.id.img_repeat);

        }
    }

    /**
     * Holds the section title view for header rows.
     */
    class HeaderHolder extends RecyclerView.ViewHolder{
        TextView textView;

        public HeaderHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.section_text);

        }
    }
}
