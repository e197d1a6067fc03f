// Stand-in for Google Play services' Drive: entry points of a local, file-backed Drive replacement.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api API = new Api("Drive.API");

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final Scope SCOPE_APPFOLDER =
            new Scope("https://www.googleapis.com/auth/drive.appdata");

    /** Keeps each account's folders and files on this machine; see LocalStore. */
    public static final DriveApi DriveApi = new LocalDriveApi();

    private Drive() {
    }
}
