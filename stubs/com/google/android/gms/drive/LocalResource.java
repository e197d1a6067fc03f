// Stand-in plumbing for Google Play services' Drive: a handle on one folder or file in LocalStore.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Holds only the id; every call reads or changes the store, and fails if the id is unknown. */
abstract class LocalResource implements DriveResource {

    final DriveId driveId;

    LocalResource(DriveId driveId) {
        this.driveId = driveId;
    }

    @Override
    public DriveId getDriveId() {
        return driveId;
    }

    @Override
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        MetadataResult result;
        try {
            result = LocalResult.of(LocalStore.of(client).metadata(driveId));
        } catch (LocalStore.StoreException e) {
            result = LocalResult.failure(e.status);
        }
        return LocalResult.pending(result);
    }

    @Override
    public PendingResult<Status> delete(GoogleApiClient client) {
        Status status;
        try {
            LocalStore.of(client).delete(driveId);
            status = Status.RESULT_SUCCESS;
        } catch (LocalStore.StoreException e) {
            status = e.status;
        }
        return LocalResult.pending(status);
    }
}
