// Stand-in for Google Play services' Metadata: what is known about one folder or file.
package com.google.android.gms.drive;

public final class Metadata {

    private final DriveId driveId;
    private final DriveId parentDriveId;
    private final String title;
    private final String mimeType;
    private final boolean trashed;
    private final long createdMillis;

    Metadata(DriveId driveId, DriveId parentDriveId, String title, String mimeType,
            boolean trashed, long createdMillis) {
        this.driveId = driveId;
        this.parentDriveId = parentDriveId;
        this.title = title;
        this.mimeType = mimeType;
        this.trashed = trashed;
        this.createdMillis = createdMillis;
    }

    /** Always true: this stand-in's metadata is a plain snapshot. */
    public boolean isDataValid() {
        return true;
    }

    public boolean isTrashed() {
        return trashed;
    }

    public String getTitle() {
        return title;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isFolder() {
        return driveId.getResourceType() == DriveId.RESOURCE_TYPE_FOLDER;
    }

    /** The containing folder (null for the root); used by query filters on PARENTS. */
    public DriveId getParentDriveId() {
        return parentDriveId;
    }

    long getCreatedMillis() {
        return createdMillis;
    }
}
