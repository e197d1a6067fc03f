/*
 * Shows a numbered list of Drive folder titles, one row per MyFolder, reusing recycled rows.
 * Position 0 with the title Docs reads "1.Docs".
 */
package com.zensavik.todolistsimpletask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyFolder;

import java.util.ArrayList;

public class DriveFolderPickerListAdapter extends ArrayAdapter<MyFolder> {

    ArrayList<MyFolder> folders;
    Context context;
    public DriveFolderPickerListAdapter(Context context, int resource, ArrayList<MyFolder> files) {
        super(context, resource, files);
        // Keeps the same list given to the superclass, so rows read the caller's current folders.
        this.folders = files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_import, parent, false);
        }

        TextView txt_file = (TextView) convertView.findViewById(R.id.txt_import);

        String file = (position+1) + "."+ folders.get(position).getTitle();
        // Titles wrap over at most two lines, with no ellipsis added.
        txt_file.setEllipsize(null);
        txt_file.setMaxLines(2);
        txt_file.setText(file);

        return convertView;
    }
}
