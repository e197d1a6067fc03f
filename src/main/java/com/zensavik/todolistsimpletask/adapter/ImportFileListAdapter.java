/*
 * Shows a numbered list of file names, reusing recycled rows. The second file, named notes.txt,
 * reads "2.notes.txt".
 */
package com.zensavik.todolistsimpletask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zensavik.todolistsimpletask.R;

import java.io.File;

public class ImportFileListAdapter extends ArrayAdapter<File> {

    File[] files;
    public ImportFileListAdapter(Context context, int resource, File[] objects) {
        super(context, resource, objects);
        // Keeps the array given to the superclass, so getView reads the same entries by position.
        this.files = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_import, parent, false);
        }

        TextView txt_file = (TextView) convertView.findViewById(R.id.txt_import);

        String file = (position+1) + "."+ files[position].getName();
        txt_file.setText(file);

        return convertView;
    }
}
