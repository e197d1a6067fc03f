/*
 * Binds a list of MyList rows into a RecyclerView, showing each list's title, task count and
 * overdue count, with edit, delete and open actions on every row. An edit or delete first writes
 * to DatabaseHandler, then changes the shared lists ArrayList in place, then calls
 * notifyDataSetChanged so every row rebinds. The dialogs and listeners use the context captured in
 * onCreateViewHolder, so a holder must be created before any binding or click happens. Opening a
 * row passes its bound position to the hosting ManageTaskActivity.
 */
package com.zensavik.todolistsimpletask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.todolist.ManageTaskActivity;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

import java.util.ArrayList;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskHolder> {

    /**
     * Holds the caller's own ArrayList reference, so edits and removals here are visible to
     * whoever passed it in.
     */
    ArrayList<MyList> lists;
    /**
     * Set from the parent view in onCreateViewHolder rather than from the constructor argument,
     * and null until the first holder is created.
     */
    Context context;
    SettingPrefrences settingPrefrences;

    /**
     * The context passed here is used only to build the preferences helper.
     */
    public TaskListAdapter (ArrayList<MyList> list, Context context) {
        this.lists = list;
        settingPrefrences = new SettingPrefrences(context);
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_task_list, viewGroup, false);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskListAdapter.TaskHolder holder, final int position) {

        final MyList myList = lists.get(position);

        holder.txt_title.setText(myList.getTitle());

        String count = "";
        // A count of 3 shows "Tasks: 3" in the primary colour, while zero or less shows "No tasks"
        // in gray.
        if (myList.getCount() > 0) {
            count = "Tasks: " + myList.getCount();
            holder.txt_count.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            count = "No tasks";
            holder.txt_count.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }

        holder.txt_count.setText(count);

        // Two overdue tasks give "(2 overdue)". The else branch clears the text because a recycled
        // holder may still show the previous row's value.
        if (myList.getOverdue_count() > 0) {
            String oc = "(" + myList.getOverdue_count() + " overdue)";
            holder.txt_overdue_count.setText(oc);
        } else {
            holder.txt_overdue_count.setText("");
        }

        // A list titled "default", in any letter case, can't be renamed or deleted. Both branches
        // set visibility so a recycled holder doesn't keep the previous row's state.
        if(myList.getTitle().equalsIgnoreCase("default")) {
            holder.img_delete.setVisibility(View.GONE);
            holder.img_edit.setVisibility(View.GONE);
        } else {
            holder.img_delete.setVisibility(View.VISIBLE);
            holder.img_edit.setVisibility(View.VISIBLE);
        }

        holder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // inputRange limits the saved title to 1 through 50 characters and marks input
                // outside that range in red. The field starts filled with the current title.
                new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.edit_list))
                        .titleColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .cancelable(false)
                        .positiveText(context.getString(R.string.save))
                        .negativeText(context.getString(R.string.cancel))
                        .widgetColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .inputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                        .inputRange(1, 50, Color.RED)
                        .positiveColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .negativeColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .input(context.getString(R.string.edit_task), myList.getTitle(),
                                new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog materialDialog, CharSequence charSequence) {
                                        // The new title goes to the database first. The in-memory
                                        // item at the bound position is updated next, and then all
                                        // rows rebind.
                                        if (charSequence.length() > 0 ) {
                                            DatabaseHandler db = new DatabaseHandler(context);
                                            db.update_task_title(myList.getId(), charSequence.toString());
                                            myList.setTitle(charSequence.toString());
                                            lists.set(position, myList);
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, context.getString(R.string.no_list), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
            }
        });

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.are_you_sure))
                        .titleColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .content(context.getString(R.string.all_task_from_list))
                        .cancelable(false)
                        .positiveText(context.getString(R.string.delete))
                        .negativeText(context.getString(R.string.cancel))
                        .positiveColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .negativeColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Deletes the list's events before the list itself and removes the
                                // row at the bound position. It then stores 0 through editTaskId
                                // before rebinding.
                                DatabaseHandler databaseHandler = new DatabaseHandler(context);
                                databaseHandler.delete_event_all(myList.getId());
                                databaseHandler.delete_task(myList.getId());
                                lists.remove(position);
                                settingPrefrences.editTaskId(0);
                                notifyDataSetChanged();
                            }
                        }).show();
            }
        });


        // The RecyclerView's context must be a ManageTaskActivity, or the cast throws
        // ClassCastException.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ManageTaskActivity)context).loadTask(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Looks up the row's views once per inflated layout so every later bind can reuse them.
     */
    class TaskHolder extends RecyclerView.ViewHolder {

        TextView txt_title, txt_count, txt_overdue_count;
        ImageView img_edit, img_delete;

        public TaskHolder (View view) {
            super(view);

            txt_title = (TextView) view.findViewById(R.id.txt_task_title);
            txt_count = (TextView) view.findViewById(R.id.task_count);
            txt_overdue_count = (TextView) view.findViewById(R.id.task_overdue_count);
            img_edit = (ImageView) view.findViewById(R.id.task_edit);
            img_delete = (ImageView) view.findViewById(R.id.task_delete);

        }
    }
}
