// Stand-in for Google Play services' DriveFolder: a folder that can hold folders and files.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveFolder extends DriveResource {

    interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    PendingResult<DriveFolderResult> createFolder(GoogleApiClient client,
            MetadataChangeSet changeSet);

    /** Stores the bytes written to the contents' output stream; null contents give an empty file. */
    PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents);

    /** The folder's direct children, trashed or not. */
    PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client);
}
