// Stand-in for Google Play services' DriveContents: bytes read from, or written for, a file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Either readable (holding a file's stored bytes) or writable (collecting bytes in memory until
 * DriveFolder.createFile stores them). Once discarded or used, it is closed.
 */
public final class DriveContents {

    private final InputStream input;
    private final ByteArrayOutputStream output;
    private boolean closed;

    private DriveContents(InputStream input, ByteArrayOutputStream output) {
        this.input = input;
        this.output = output;
    }

    static DriveContents forReading(byte[] data) {
        return new DriveContents(new ByteArrayInputStream(data), null);
    }

    static DriveContents forWriting() {
        return new DriveContents(null, new ByteArrayOutputStream());
    }

    /** The stored bytes, or null if these contents are for writing or closed. */
    public InputStream getInputStream() {
        return closed ? null : input;
    }

    /** Where new bytes go, or null if these contents are for reading or closed. */
    public OutputStream getOutputStream() {
        return closed ? null : output;
    }

    public void discard(GoogleApiClient client) {
        closed = true;
    }

    /** The bytes written so far, or null if these contents cannot give any (read mode, closed). */
    byte[] takeWrittenBytes() {
        if (closed || output == null) {
            return null;
        }
        closed = true;
        return output.toByteArray();
    }
}
