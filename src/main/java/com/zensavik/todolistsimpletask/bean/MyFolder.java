/*
 * Pairs a folder title with its Drive identifier, both set and read through plain accessors that
 * check nothing.
 */
package com.zensavik.todolistsimpletask.bean;

import com.google.android.gms.drive.DriveId;

/**
 * A backup folder found on Drive.
 */
public class MyFolder {
    private String title;
    /**
     * Null until setDriveId is called, since the no-argument object starts empty.
     */
    private DriveId driveId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public void setDriveId(DriveId driveId) {
        this.driveId = driveId;
    }
}
