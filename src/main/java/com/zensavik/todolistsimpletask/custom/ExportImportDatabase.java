package com.zensavik.todolistsimpletask.custom;

import android.content.Context;
import android.os.Environment;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;
import com.zensavik.todolistsimpletask.utility.TempDatabaseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;

public class ExportImportDatabase {

    Context context;
    DatabaseHandler db;
    String backup_folder = "ToDoListBackup";
    String backup_file;
    File dbFile, myFile, myFolder;

    /**
     * Any exception is printed and swallowed, so a field not yet assigned at that point stays
     * null.
     */
    public ExportImportDatabase (Context context) {
        this.context = context;
        try {
            //if folder doesnt exist, create one
            myFolder = new File(Environment.getExternalStorageDirectory(), backup_folder);
            if (!myFolder.exists()) {
                myFolder.mkdir();
            }
            db = new DatabaseHandler(context);
            dbFile = context.getDatabasePath(db.getDatabaseName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public File exportDb () {
        backup_file = "ToDoListBackup";
        try {
            Calendar calendar = Calendar.getInstance();
            String tm = "";
            tm = calendar.get(Calendar.DATE) + "_";
            // to change the month id +1
            tm = tm + (calendar.get(Calendar.MONTH) + 1) + "_";
            tm = tm + calendar.get(Calendar.YEAR) + "_";
            String[] arr = context.getResources().getStringArray(R.array.week_day);
            // DAY_OF_WEEK runs from 1 to 7 starting at Sunday, so Sunday reads arr[0]. The
            // week_day array needs seven entries.
            tm = tm + arr[calendar.get(Calendar.DAY_OF_WEEK) - 1];

            backup_file = backup_file + "_" + tm + ".db";
            myFile = new File(myFolder, backup_file);
            myFile.createNewFile();
            FileChannel src = new FileInputStream(dbFile).getChannel();
            FileChannel dst = new FileOutputStream(myFile).getChannel();
            // Copying src.size() bytes from offset 0 takes the entire database file.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            backup_file = "";
            // A failed copy leaves no partial backup; the empty result reads as a failure.
            if (myFile != null) {
                myFile.delete();
            }
        }

        return myFile;
    }

    public File[] getFiles () {
        File[] files = myFolder.listFiles();
        // A missing or unreadable folder lists no files.
        if (files == null) {
            return new File[0];
        }
        // Sorts newest first by modification time.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {

                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Keeps the ten newest backups and deletes the rest from disk. With 12 files, indices 10
        // and 11 (the two oldest) are deleted and the array is cut to 10. With exactly 10, nothing
        // is deleted.
        if (files.length >= 10) {
            for(int i = 10; i < files.length; i++) {
                files[i].delete();
            }
            files = Arrays.copyOf(files, 10);
        }
        return files;
    }

    /**
     * Returns true only if the copy, any merge and the alarm call all finish without an exception.
     * fileName is resolved inside the backup folder.
     */
    public boolean importDb (String fileName) {
        boolean success = false;
        boolean isMerge = false;
        SettingPrefrences settingPrefrences = new SettingPrefrences(context);
        try {
            myFile = new File(myFolder, fileName);
            FileChannel src = new FileInputStream(myFile).getChannel();
            TempDatabaseHandler tmp = new TempDatabaseHandler(context);
            // a merge copies into the temporary database; dbFile stays the app's own for exportDb
            File target = dbFile;
            // If the current database has any events, the backup goes into the temporary database
            // and is merged. Otherwise it replaces the app database file outright.
            if (db.geteventcount() > 0) {
                target = context.getDatabasePath(tmp.getDatabaseName());
                isMerge = true;
            }
            FileChannel dst = new FileOutputStream(target).getChannel();
            dst.transferFrom(src, 0, src.size());

            if (isMerge) {
                // Tasks are inserted first because the id map they return is passed to the event
                // insert.
                HashMap<Long, Long> task_ids = db.insert_task_bulk_temp(tmp.getAllTask());
                db.insert_event_list(tmp.getMyEventList(), task_ids, tmp);
            }
            // setAlarm runs only after the imported data is in place.
            settingPrefrences.setAlarm();
            src.close();
            dst.close();
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }
}
