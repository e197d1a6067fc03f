// Stand-in for Firebase Crash Reporting's FirebaseCrash: log messages go to the device log only.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /** Writes the message to android.util.Log under the tag "FirebaseCrash". */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
