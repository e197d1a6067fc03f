/*
 * Feeds a spinner of MyList entries, showing only the title in both the closed view and the
 * drop-down. Both paths inflate adapter_mylist_simple afresh on every call and ignore convertView.
 */
package com.zensavik.todolistsimpletask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyList;

import java.util.ArrayList;
import java.util.List;

public class MyListSimpleAdapter extends ArrayAdapter<MyList> {

    ArrayList<MyList> lists;
    Context context;
    public MyListSimpleAdapter(Context context, int resource, List<MyList> objects) {
        super(context, resource, objects);
        // The cast requires the caller to pass an ArrayList, or the constructor throws
        // ClassCastException.
        lists = (ArrayList<MyList>) objects;
        this.context = context;
    }

    /**
     * Routes the drop-down to getCustomView, which builds the same title-only row as the closed
     * view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomViewRaw(position, convertView, parent);
    }

    /**
     * Reads the title for this position from the caller's list, which is the same list the
     * superclass holds.
     */
    public View getCustomViewRaw(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_mylist_simple, parent, false);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        MyList list = lists.get(position);
        txt_title.setText(list.getTitle());
        return view;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_mylist_simple, parent, false);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        MyList list = lists.get(position);
        txt_title.setText(list.getTitle());
        return view;
    }

}
