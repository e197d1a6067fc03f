// Stand-in for Google Play services' DriveFile: a file whose stored bytes can be read.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveFile extends DriveResource {

    int MODE_READ_ONLY = 268435456;

    /** Declared for completeness; open() in this stand-in only supports MODE_READ_ONLY. */
    int MODE_WRITE_ONLY = 536870912;

    interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    /** With MODE_READ_ONLY, the contents' input stream reads the file's stored bytes. */
    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            DownloadProgressListener listener);
}
