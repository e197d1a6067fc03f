// Stand-in plumbing for Google Play services' Drive: DriveApi over LocalStore.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.List;

final class LocalDriveApi implements DriveApi {

    @Override
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new LocalFolder(new DriveId(LocalStore.ROOT_ID, DriveId.RESOURCE_TYPE_FOLDER));
    }

    @Override
    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return new LocalFolder(id);
    }

    @Override
    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new LocalFile(id);
    }

    @Override
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        MetadataBufferResult result;
        try {
            Filter filter = query == null ? null : query.getFilter();
            List<Metadata> matches = new ArrayList<Metadata>();
            // The query's filter is the only setting applied. Every resource of the client's
            // account is scanned in the order the store gives, whereas the real call also honours
            // the query's sort order.
            for (Metadata md : LocalStore.of(client).all()) {
                if (filter == null || filter.matches(md)) {
                    matches.add(md);
                }
            }
            result = LocalResult.of(new MetadataBuffer(matches));
        } catch (LocalStore.StoreException e) {
            result = LocalResult.failure(e.status);
        }
        return LocalResult.pending(result);
    }

    /** Nothing to sync: the local store is always current. Fails only if not connected. */
    @Override
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        Status status;
        try {
            LocalStore.of(client);
            status = Status.RESULT_SUCCESS;
        } catch (LocalStore.StoreException e) {
            status = e.status;
        }
        return LocalResult.pending(status);
    }

    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        DriveContentsResult result;
        try {
            LocalStore.of(client);
            result = LocalResult.of(DriveContents.forWriting());
        } catch (LocalStore.StoreException e) {
            result = LocalResult.failure(e.status);
        }
        return LocalResult.pending(result);
    }
}
