// Stand-in for Google Play services' DriveApi: top-level Drive calls.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    DriveFolder getRootFolder(GoogleApiClient client);

    DriveFolder getFolder(GoogleApiClient client, DriveId id);

    DriveFile getFile(GoogleApiClient client, DriveId id);

    /** All resources (trashed or not) that match the query's filters. */
    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    PendingResult<Status> requestSync(GoogleApiClient client);

    /** New, empty contents to write into and then pass to DriveFolder.createFile. */
    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);
}
