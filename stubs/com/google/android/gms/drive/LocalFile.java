// Stand-in plumbing for Google Play services' Drive: DriveFile over LocalStore.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

final class LocalFile extends LocalResource implements DriveFile {

    LocalFile(DriveId driveId) {
        super(driveId);
    }

    /** Reads the stored bytes at once; the listener (if any) hears one progress report. */
    @Override
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            DownloadProgressListener listener) {
        DriveApi.DriveContentsResult result;
        try {
            if (mode != MODE_READ_ONLY) {
                throw LocalStore.badRequest("Only MODE_READ_ONLY is supported");
            }
            byte[] bytes = LocalStore.of(client).content(driveId);
            if (listener != null) {
                listener.onProgress(bytes.length, bytes.length);
            }
            result = LocalResult.of(DriveContents.forReading(bytes));
        } catch (LocalStore.StoreException e) {
            result = LocalResult.failure(e.status);
        }
        return LocalResult.pending(result);
    }
}
