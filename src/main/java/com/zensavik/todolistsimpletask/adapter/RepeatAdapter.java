/*
 * Feeds a spinner of Repeat options, showing each option's title in both the closed view and the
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
import com.zensavik.todolistsimpletask.bean.Repeat;

import java.util.ArrayList;
import java.util.List;

public class RepeatAdapter extends ArrayAdapter<Repeat> {

    ArrayList<Repeat> lists;
    Context context;
    public RepeatAdapter(Context context, int resource, List<Repeat> objects) {
        super(context, resource, objects);
        // The cast requires the caller to pass an ArrayList, or the constructor throws
        // ClassCastException.
        lists = (ArrayList<Repeat>) objects;
        this.context = context;
    }

    /**
     * The drop-down and the closed view build the same title-only row from the same list.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomViewRaw(position, convertView, parent);
    }

    public View getCustomViewRaw(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_mylist_simple, parent, false);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(lists.get(position).getTitle());
        return view;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_mylist_simple, parent, false);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(lists.get(position).getTitle());
        return view;
    }
}
