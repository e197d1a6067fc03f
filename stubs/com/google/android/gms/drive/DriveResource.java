// Stand-in for Google Play services' DriveResource: a folder or a file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DriveResource {

    interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    DriveId getDriveId();

    PendingResult<MetadataResult> getMetadata(GoogleApiClient client);

    /** Deletes the resource for good: a folder with everything under it, a file with its bytes. */
    PendingResult<Status> delete(GoogleApiClient client);
}
