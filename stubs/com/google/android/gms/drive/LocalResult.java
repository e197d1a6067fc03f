// Stand-in plumbing for Google Play services' Drive: one result type for all Drive calls.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CompletedPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** A status plus whichever payload the call gives; payloads are null when the call failed. */
final class LocalResult implements DriveApi.MetadataBufferResult, DriveApi.DriveContentsResult,
        DriveResource.MetadataResult, DriveFolder.DriveFolderResult, DriveFolder.DriveFileResult {

    private final Status status;
    private MetadataBuffer metadataBuffer;
    private DriveContents driveContents;
    private Metadata metadata;
    private DriveFolder driveFolder;
    private DriveFile driveFile;

    private LocalResult(Status status) {
        this.status = status;
    }

    static LocalResult failure(Status status) {
        return new LocalResult(status);
    }

    static LocalResult of(MetadataBuffer metadataBuffer) {
        LocalResult r = new LocalResult(Status.RESULT_SUCCESS);
        r.metadataBuffer = metadataBuffer;
        return r;
    }

    static LocalResult of(DriveContents driveContents) {
        LocalResult r = new LocalResult(Status.RESULT_SUCCESS);
        r.driveContents = driveContents;
        return r;
    }

    static LocalResult of(Metadata metadata) {
        LocalResult r = new LocalResult(Status.RESULT_SUCCESS);
        r.metadata = metadata;
        return r;
    }

    static LocalResult of(DriveFolder driveFolder) {
        LocalResult r = new LocalResult(Status.RESULT_SUCCESS);
        r.driveFolder = driveFolder;
        return r;
    }

    static LocalResult of(DriveFile driveFile) {
        LocalResult r = new LocalResult(Status.RESULT_SUCCESS);
        r.driveFile = driveFile;
        return r;
    }

    /**
     * This wraps a result that is already computed, so await() never blocks. The real
     * PendingResult can block until the Drive service answers.
     */
    static <R extends Result> PendingResult<R> pending(R result) {
        return new CompletedPendingResult<R>(result);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public MetadataBuffer getMetadataBuffer() {
        return metadataBuffer;
    }

    @Override
    public DriveContents getDriveContents() {
        return driveContents;
    }

    @Override
    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public DriveFolder getDriveFolder() {
        return driveFolder;
    }

    @Override
    public DriveFile getDriveFile() {
        return driveFile;
    }
}
