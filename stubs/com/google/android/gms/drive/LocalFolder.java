// Stand-in plumbing for Google Play services' Drive: DriveFolder over LocalStore.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

final class LocalFolder extends LocalResource implements DriveFolder {

    LocalFolder(DriveId driveId) {
        super(driveId);
    }

    @Override
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client,
            MetadataChangeSet changeSet) {
        DriveFolderResult result;
        try {
            // The folder exists in the store before this method returns, created on the calling
            // thread. The real call hands the work to the Drive service and completes later.
            Metadata created = LocalStore.of(client).create(driveId, changeSet, null);
            result = LocalResult.of((DriveFolder) new LocalFolder(created.getDriveId()));
        } catch (LocalStore.StoreException e) {
            result = LocalResult.failure(e.status);
        }
        return LocalResult.pending(result);
    }

    @Override
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client,
            MetadataChangeSet changeSet, DriveContents contents) {
        DriveFileResult result;
        try {
            LocalStore store = LocalStore.of(client);
            byte[] bytes = new byte[0];
            if (contents != null) {
                bytes = contents.takeWrittenBytes();
                if (bytes == null) {
                    throw LocalStore.badRequest("Contents are closed or not opened for writing");
                }
            }
            Metadata created = store.create(driveId, changeSet, bytes);
            result = LocalResult.of((DriveFile) new LocalFile(created.getDriveId()));
        } catch (LocalStore.StoreException e) {
            result = LocalResult.failure(e.status);
        }
        return LocalResult.pending(result);
    }

    @Override
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        DriveApi.MetadataBufferResult result;
        try {
            LocalStore store = LocalStore.of(client);
            if (!store.metadata(driveId).isFolder()) {
                throw LocalStore.badRequest("Not a folder: " + driveId);
            }
            List<Metadata> children = new ArrayList<Metadata>();
            for (Metadata md : store.all()) {
                if (driveId.equals(md.getParentDriveId())) {
                    children.add(md);
                }
            }
            result = LocalResult.of(new MetadataBuffer(children));
        } catch (LocalStore.StoreException e) {
            result = LocalResult.failure(e.status);
        }
        return LocalResult.pending(result);
    }
}
