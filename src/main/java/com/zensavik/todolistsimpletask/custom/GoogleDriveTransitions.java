/*
 * Backs up the app's SQLite database file to Google Drive through the Google Play services Drive
 * API and restores it. Every Drive call blocks on await(), so callers must run these methods off
 * the main thread. Backups sit in a fixed-name folder under the Drive root, with one subfolder per
 * backup named from the device model and creation time, holding one file. The root, subfolder and
 * file ids are cached in SettingPrefrences, and lookups try the cached id before searching Drive.
 * Backing up creates the subfolder and then the file; restoring runs search to find the file id
 * and then download_file or download_file_temp to copy it over a local database file.
 */
package com.zensavik.todolistsimpletask.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.adapter.DriveFolderPickerListAdapter;
import com.zensavik.todolistsimpletask.bean.MyFolder;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;
import com.zensavik.todolistsimpletask.utility.TempDatabaseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class GoogleDriveTransitions {
    /**
     * Log tag used only when a download copy fails with an IOException.
     */
    String TAG = "jdoe";
    /**
     * Title of the backup file. search and createFile both match on it, so one name serves writing
     * and reading.
     */
    String Google_Drive_File = "todolist_backup_file";
    /**
     * Prefix only; the constructor appends the device model and a timestamp, and the result is the
     * title of every subfolder this instance creates.
     */
    String Google_Drive_Folder = "todolist_backup_folder_";
    /**
     * Title of the top-level folder under the Drive root. search_root_folder finds it and
     * createRootFolder creates it by this name.
     */
    String Google_Drive_ROOT_FOLDER = "todolist_backup_folder";
    Context context;

    public GoogleDriveTransitions(GoogleApiClient mGoogleApiClient, Context context) {
        this.mGoogleApiClient = mGoogleApiClient;
        this.context = context;
        // Used only for its database name, which resolves the local file that createFile uploads
        // and download_file overwrites.
        db = new DatabaseHandler(context);
        settingPrefrences = new SettingPrefrences(context);
        // Sub folder name: prefix + device model + day_month_year_hour_minute
        final Calendar c = Calendar.getInstance();
        // Fields are not zero padded and are joined by underscores: minute 7 of hour 14 yields
        // "..._14_7", and month is shifted by one because Calendar months start at 0.
        String mydate = c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR) + "_" + c.get(Calendar.HOUR_OF_DAY) + "_" + c.get(Calendar.MINUTE);
        Google_Drive_Folder = Google_Drive_Folder + Build.MODEL + "_" + mydate;
        // Turns hyphens into underscores, so "AB-1" becomes "AB_1". getAllFolders applies the same
        // replacement to the model before matching titles, and the two must stay in step or
        // existing backups stop being listed.
        Google_Drive_Folder = Google_Drive_Folder.replace("-", "_");

    }

    GoogleApiClient mGoogleApiClient;
    DatabaseHandler db;
    private static final String MIME_FLDR = "application/vnd.google-apps.folder";
    SettingPrefrences settingPrefrences;


    /**
     * Creates the root backup folder without first checking whether one exists, which is why
     * createSubRootFolder calls search_root_folder before it. It returns null if the client is not
     * connected, creation fails, metadata cannot be read or an exception is thrown. On success it
     * caches the id as the root folder id.
     */
    public DriveId createRootFolder() {

        DriveId dId = null;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            try {
                DriveFolder rtFldr = Drive.DriveApi.getRootFolder(mGoogleApiClient);
                DriveFolder pFldr = Drive.DriveApi.getFolder(mGoogleApiClient, rtFldr.getDriveId());
                MetadataChangeSet meta = new MetadataChangeSet.Builder()
                        .setTitle(Google_Drive_ROOT_FOLDER)
                        .setMimeType(MIME_FLDR)
                        .build();
                DriveFolder dFldr = null;
                DriveFolder.DriveFolderResult rslt = pFldr.createFolder(mGoogleApiClient, meta).await();
                if (rslt != null && rslt.getStatus().isSuccess()) {
                    dFldr = rslt.getDriveFolder();
                }
                if (dFldr != null) {
                    DriveResource.MetadataResult rslt1 = dFldr.getMetadata(mGoogleApiClient).await();
                    if (rslt1 != null && rslt1.getStatus().isSuccess()) {
                        dId = rslt1.getMetadata().getDriveId();
                        settingPrefrences.putRootFolderID(dId);
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return dId;

    }

    /**
     * Resolves the root folder from the cached id, then by search, then by creating it. It then
     * creates a subfolder named Google_Drive_Folder and caches that subfolder's id with
     * putFolderId, so later restores look in the newest backup. It returns true only when the
     * subfolder was created and its metadata read. It returns false when the client is not
     * connected, because dId stays null.
     */
    public boolean createSubRootFolder() {

        DriveId dId = null;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            try {
                String rid = settingPrefrences.getRootDriveId();
                DriveId didRoot;
                // An empty cached id means no root id is stored yet, so Drive is searched before a
                // second root folder would be created.
                if (rid.length() == 0) {
                    didRoot = search_root_folder();
                    if (didRoot == null) {
                        didRoot = createRootFolder();
                    }
                } else {
                    didRoot = DriveId.decodeFromString(rid);
                }
                DriveFolder pFldr = Drive.DriveApi.getFolder(mGoogleApiClient, didRoot);
                MetadataChangeSet meta = new MetadataChangeSet.Builder()
                        .setTitle(Google_Drive_Folder)
                        .setMimeType(MIME_FLDR)
                        .build();
                DriveFolder dFldr = null;
                DriveFolder.DriveFolderResult rslt = pFldr.createFolder(mGoogleApiClient, meta).await();
                if (rslt != null && rslt.getStatus().isSuccess()) {
                    dFldr = rslt.getDriveFolder();
                }
                if (dFldr != null) {
                    DriveResource.MetadataResult rslt1 = dFldr.getMetadata(mGoogleApiClient).await();
                    if (rslt1 != null && rslt1.getStatus().isSuccess()) {
                        dId = rslt1.getMetadata().getDriveId();
                        settingPrefrences.putFolderId(dId);
                    }
                } else {
                    return false;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
                return false;
            }
        }
        if (dId != null) {
            return true;
        }
        return false;
    }

    /**
     * Uploads the current database file as a new Drive file in the folder whose id is read from
     * the "MyPref" preferences under "folder_driveid". It returns true only when the file was
     * created and its metadata gave an id, which is then cached with putDriveId. It returns false
     * when not connected, when the copy or upload fails, or when an exception is thrown.
     */
    public boolean createFile() {
        DriveId dId = null;
        // The MIME type is looked up from the "db" extension and set on the uploaded file's
        // metadata.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("db");
        SharedPreferences prfs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String folder_id = prfs.getString("folder_driveid", "");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            try {
                DriveFolder pFldr = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(folder_id));
                if (pFldr != null) {
                    // This is the live database file, copied byte for byte into the upload.
                    File file = context.getDatabasePath(db.getDatabaseName());
                    // Passing null makes file2Cont request fresh contents. It returns null if the
                    // copy fails, and then nothing is uploaded.
                    DriveContents cont = file2Cont(null, file);
                    if (cont == null) {
                        return false;
                    }
                    MetadataChangeSet meta = new MetadataChangeSet.Builder()
                            .setTitle(Google_Drive_File)
                            .setMimeType(mimeType)
                            .build();
                    DriveFile dFldr = null;
                    DriveFolder.DriveFileResult rslt = pFldr.createFile(mGoogleApiClient, meta, cont).await();
                    if (rslt != null && rslt.getStatus().isSuccess()) {
                        dFldr = rslt.getDriveFile();
                    }
                    if (dFldr != null) {
                        DriveResource.MetadataResult rslt1 = dFldr.getMetadata(mGoogleApiClient).await();
                        if (rslt1 != null && rslt1.getStatus().isSuccess()) {
                            dId = rslt1.getMetadata().getDriveId();
                            settingPrefrences.putDriveId(dId);
                        }
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
                return false;
            }
        }
        if (dId == null) {
            return false;
        }
        return true;
    }


    /**
     * Queries for children of the Drive root with the root folder's title. The loop also skips
     * invalid or trashed entries and compares titles ignoring case. The first match is cached as
     * the root folder id and returned. It returns null when not connected, when the query fails,
     * when nothing matches or when an exception is thrown.
     */
    public DriveId search_root_folder() {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                ArrayList<Filter> fltrs = new ArrayList<Filter>();
                fltrs.add(Filters.in(SearchableField.PARENTS, Drive.DriveApi.getRootFolder(mGoogleApiClient).getDriveId()));
                fltrs.add(Filters.eq(SearchableField.TITLE, Google_Drive_ROOT_FOLDER));
                Query qry = new Query.Builder().addFilter(Filters.and(fltrs)).build();
                DriveApi.MetadataBufferResult rslt = Drive.DriveApi.query(mGoogleApiClient, qry).await();
                // The buffer is only opened on success, and the finally block closes it even when
                // the loop returns early with a match.
                if (rslt.getStatus().isSuccess()) {
                    MetadataBuffer mdb = null;
                    try {
                        mdb = rslt.getMetadataBuffer();
                        for (Metadata md : mdb) {
                            if ((md != null) && md.isDataValid()) {
                                if (!md.isTrashed()) {
                                    if (md.getTitle().equalsIgnoreCase(Google_Drive_ROOT_FOLDER)) {
                                        settingPrefrences.putRootFolderID(md.getDriveId());
                                        return md.getDriveId();
                                    }
                                }
                            }
                        }
                    } finally {
                        if (mdb != null) {
                            mdb.close();
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    /**
     * With more than one matching folder, this shows a picker on the main thread and stores the
     * chosen id later, when the user selects; it returns null. With exactly one, it stores and
     * returns that id. With none, it stores nothing and returns null.
     */
    public DriveId search_folder() {

        final ArrayList<MyFolder> folders = getAllFolders();
        if (folders.size() > 1) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(R.string.choose_drive_folder).titleColor(context.getResources().getColor(R.color.colorPrimary));

            builder.adapter(new DriveFolderPickerListAdapter(context, R.layout.adapter_import, folders), new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                    // The adapter is built from the same folders list, so "which" indexes straight
                    // into it. The choice is only stored; nothing is returned to the caller that
                    // opened the dialog.
                    settingPrefrences.putFolderId(folders.get(which).getDriveId());
                    dialog.dismiss();
                }
            });
            // Drive calls keep this on a background thread, where no dialog can be shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        } else if (folders.size() == 1) {
            settingPrefrences.putFolderId(folders.get(0).getDriveId());
            return folders.get(0).getDriveId();
        }
        return null;
    }

    /**
     * Lists backup subfolders of the root folder whose titles contain this device's model, so
     * backups from other models are not offered. It returns an empty list when not connected, when
     * no root folder is cached or found (it never creates one), when listing fails or when an
     * exception is thrown.
     */
    public ArrayList<MyFolder> getAllFolders() {
        ArrayList<MyFolder> list = new ArrayList<MyFolder>();
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // Asks Drive to sync before listing, so the children and the search reflect the
                // server.
                Drive.DriveApi.requestSync(mGoogleApiClient).await();
                String rid = settingPrefrences.getRootDriveId();
                DriveId didRoot;
                if (rid.length() == 0) {
                    didRoot = search_root_folder();
                } else {
                    didRoot = DriveId.decodeFromString(rid);
                }
                if (didRoot != null) {
                    DriveFolder folder = Drive.DriveApi.getFolder(mGoogleApiClient, didRoot);
                    DriveApi.MetadataBufferResult rslt = folder.listChildren(mGoogleApiClient).await();
                    String qry = Build.MODEL;
                    qry = qry.replace("-", "_");
                    if (rslt.getStatus().isSuccess()) {
                        MetadataBuffer mdb = null;
                        try {
                            mdb = rslt.getMetadataBuffer();

                            for (Metadata md : mdb) {
                                if ((md != null) && md.isDataValid()) {
                                    if (!md.isTrashed()) {
                                        // A substring match: model "AB_1" also matches a title
                                        // containing "AB_12".
                                        if (md.getTitle().contains(qry)) {
                                            MyFolder myFolder = new MyFolder();
                                            myFolder.setTitle(md.getTitle());
                                            myFolder.setDriveId(md.getDriveId());
                                            list.add(myFolder);
                                        }
                                    }
                                }
                            }
                        } finally {
                            if (mdb != null) {
                                mdb.release();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return list;
    }

    /**
     * Restores a backup into the temporary database instead of the main one. Its tables are
     * cleared first, and then its file is overwritten with the Drive file's bytes. It returns true
     * only when the whole copy finished. It returns false on a null id, no connection, failure to
     * open or an exception, and an IOException during the copy is only logged.
     */
    public boolean download_file_temp(DriveId dId) {
        // This local handler shadows the db field, so the database name below is the temporary
        // database's.
        TempDatabaseHandler db = new TempDatabaseHandler(context);
        db.deleteAll();
        boolean bOK = false;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && (dId != null)) {
            try {
                DriveFile df = Drive.DriveApi.getFile(mGoogleApiClient, dId);
                DriveApi.DriveContentsResult rslt = df.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
                if (rslt != null && rslt.getStatus().isSuccess()) {
                    DriveContents cont = rslt.getDriveContents();
                    BufferedInputStream bis = new BufferedInputStream(cont.getInputStream());
                    byte[] buffer = new byte[1024];
                    try {
                        FileOutputStream outStream = new FileOutputStream(context.getDatabasePath(db.getDatabaseName()));
                        int bytesread;
                        while ((bytesread = bis.read(buffer)) != -1) {
                            outStream.write(buffer, 0, bytesread);
                        }
                        outStream.flush();
                        bis.close();
                        outStream.close();
                        bOK = true;
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    }
                    // Contents were opened read-only, so they are discarded rather than committed,
                    // which releases them.
                    cont.discard(mGoogleApiClient);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return bOK;
    }

    /**
     * Same copy as download_file_temp, but it writes over the main database file named by the db
     * field and does not clear tables first. It returns true only after the full copy.
     */
    public boolean download_file(DriveId dId) {
        boolean bOK = false;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && (dId != null)) {
            try {
                DriveFile df = Drive.DriveApi.getFile(mGoogleApiClient, dId);
                DriveApi.DriveContentsResult rslt = df.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
                if (rslt != null && rslt.getStatus().isSuccess()) {
                    DriveContents cont = rslt.getDriveContents();
                    BufferedInputStream bis = new BufferedInputStream(cont.getInputStream());
                    byte[] buffer = new byte[1024];
                    try {
                        FileOutputStream outStream = new FileOutputStream(context.getDatabasePath(db.getDatabaseName()));
                        int bytesread;
                        while ((bytesread = bis.read(buffer)) != -1) {
                            outStream.write(buffer, 0, bytesread);
                        }
                        outStream.flush();
                        bis.close();
                        outStream.close();
                        bOK = true;
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    }
                    cont.discard(mGoogleApiClient);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return bOK;
    }

    /**
     * Deletes a Drive file or folder by id. The resource type chooses getFolder or getFile, and
     * delete() is then awaited. It returns true only when the delete status is success. A null id
     * or a lost connection gives false.
     */
    public boolean trash(DriveId dId) {
        Boolean bOK = false;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && (dId != null)) {
            try {
                DriveResource df = (dId.getResourceType() == DriveId.RESOURCE_TYPE_FOLDER) ? Drive.DriveApi.getFolder(mGoogleApiClient, dId) : Drive.DriveApi.getFile(mGoogleApiClient, dId);
                Status rslt = df == null ? null : df.delete(mGoogleApiClient).await();
                bOK = rslt != null && rslt.isSuccess();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return bOK;
    }

    /**
     * Copies a local file into Drive contents in 4096-byte chunks, flushing after each write. When
     * cont is null, new contents are requested first. It returns null when the file is null, new
     * contents cannot be obtained or the copy throws. Otherwise it returns the filled contents,
     * ready to pass to createFile.
     */
    DriveContents file2Cont(DriveContents cont, File file) {
        DriveContents fCont = null;
        if (file != null) {
            if (cont == null) {
                DriveApi.DriveContentsResult rslt = Drive.DriveApi.newDriveContents(mGoogleApiClient).await();
                cont = rslt != null && rslt.getStatus().isSuccess() ? rslt.getDriveContents() : null;
            }
            if (cont != null) {
                try {
                    OutputStream oos = cont.getOutputStream();
                    if (oos != null) {
                        try {
                            InputStream is = new FileInputStream(file);
                            byte[] buf = new byte[4096];
                            int c = 0;
                            while ((c = is.read(buf, 0, buf.length)) > 0) {
                                oos.write(buf, 0, c);
                                oos.flush();
                            }
                            is.close();
                        } finally {
                            oos.close();
                        }
                    }
                    fCont = cont;
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return fCont;
    }

    /**
     * Finds the backup file in the backup folder and caches its id with putDriveId. The folder
     * comes from the cached folder id, or else from search_folder. The query matches children of
     * that folder titled Google_Drive_File. The loop takes the first valid, untrashed title that
     * matches ignoring case. It returns null when not connected, when no folder is settled, when
     * nothing matches or when an exception is thrown.
     */
    public DriveId search() {
        DriveId dId = null;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            try {
                String fid = settingPrefrences.getFolderId();
                DriveId didFldr;
                if (fid.length() == 0) {
                    didFldr = search_folder();
                    // Taken when no folder or several were found. A folder picked from several is
                    // used only on the next call.
                    if (didFldr == null) {
                        return dId;
                    }
                } else {
                    didFldr = DriveId.decodeFromString(fid);
                }

                ArrayList<Filter> fltrs = new ArrayList<Filter>();
                fltrs.add(Filters.in(SearchableField.PARENTS, didFldr));
                fltrs.add(Filters.eq(SearchableField.TITLE, Google_Drive_File));
                Query qry = new Query.Builder().addFilter(Filters.and(fltrs)).build();
                DriveApi.MetadataBufferResult rslt = Drive.DriveApi.query(mGoogleApiClient, qry).await();
                if (rslt.getStatus().isSuccess()) {
                    MetadataBuffer mdb = null;
                    try {
                        mdb = rslt.getMetadataBuffer();
                        for (Metadata md : mdb) {
                            if ((md != null) && md.isDataValid()) {
                                if (!md.isTrashed()) {
                                    if (md.getTitle().equalsIgnoreCase(Google_Drive_File)) {
                                        settingPrefrences.putDriveId(md.getDriveId());
                                        dId = md.getDriveId();
                                        break;
                                    }
                                }
                            }
                        }
                    } finally {
                        if (mdb != null) {
                            mdb.close();
                        }
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return dId;
    }
}
