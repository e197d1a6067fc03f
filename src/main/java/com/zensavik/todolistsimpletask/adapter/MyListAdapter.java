/*
 * Feeds a spinner of MyList entries, where the closed spinner shows only a title and the drop-down
 * shows a richer row. Drop-down rows pick an icon from the list type, show the count and overdue
 * count, and indent type 1. The entry at MainActivity.sel_pos gets a lighter background. Every
 * call inflates a new view, so nothing carries over from an earlier row.
 */
package com.zensavik.todolistsimpletask.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.todolist.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends ArrayAdapter<MyList> {

    ArrayList<MyList> lists;
    Context context;
    public MyListAdapter(Context context, int resource, List<MyList> objects) {
        super(context, resource, objects);
        // The cast requires the caller to pass an ArrayList, or the constructor throws
        // ClassCastException.
        lists = (ArrayList<MyList>) objects;
        this.context = context;
    }


    /**
     * Drop-down rows use the full layout with icon and counts.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * The closed spinner uses the plain layout that shows only the title.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomViewRaw(position, convertView, parent);
    }

    public View getCustomViewRaw(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each row starts from the layout's defaults.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_mylist_raw, parent, false);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        MyList list = lists.get(position);
        txt_title.setText(list.getTitle());
        return view;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_mylist, parent, false);
        // The padding is 10 px on every side, in raw pixels.
        view.setPadding(10, 10, 10, 10);

        LinearLayout lay_main = (LinearLayout) view.findViewById(R.id.lay_main);

        ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_count = (TextView) view.findViewById(R.id.txt_count);
        TextView txt_over_count = (TextView) view.findViewById(R.id.txt_overdue_count);
        // The entry whose position equals MainActivity.sel_pos gets the light background, and all
        // others get the primary colour.
        if (MainActivity.sel_pos==position)
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.light_primary_back));
        else
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

        MyList list = lists.get(position);
        // Type 0 shows the home icon, 1 the list icon and 2 the check box. Any other type shows
        // the add-to-playlist icon.
        if (list.getType() == 0)
            icon.setImageResource(R.drawable.ic_home);
        else if (list.getType() == 1)
            icon.setImageResource(R.drawable.ic_list);
        else if (list.getType() == 2)
            icon.setImageResource(R.drawable.ic_check_box);
        else
            icon.setImageResource(R.drawable.ic_playlist_add);

        txt_title.setText(list.getTitle());
        // A count of 0 leaves the count text as the layout sets it.
        if (list.getCount() > 0)
            txt_count.setText("" + list.getCount());

        // The overdue count gets a "+" only when a count is shown as well. A count of 3 with 2
        // overdue shows "3" and "+2", while 0 with 2 overdue shows "2".
        if (list.getOverdue_count() > 0) {
            txt_over_count.setVisibility(View.VISIBLE);
            String cnt = "";
            if (list.getCount() > 0)
                cnt = "+";
            cnt += list.getOverdue_count();
            txt_over_count.setText(cnt);
        }

        // Type 1 entries are indented 30 px on the left.
        if (list.getType() == 1) {
            lay_main.setPadding(30, 0, 0, 0);
        } else
            lay_main.setPadding(0, 0, 0, 0);

        // Type 3 entries have a gray title.
        if (list.getType() == 3)
            txt_title.setTextColor(ContextCompat.getColor(context, R.color.gray));
        return view;
    }


}
