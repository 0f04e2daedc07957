package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for Play services' DriveContents (play-services, not served here): the bytes written
 * are kept until DriveFolder.createFile stores them.
 */
public class DriveContents {
    final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public OutputStream getOutputStream() {
        return data;
    }
}
