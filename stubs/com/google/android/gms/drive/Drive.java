package com.google.android.gms.drive;

/**
 * Stand-in for the Google Drive API of Play services (play-services, not served here). The
 * "Drive" is the folder "drive" in the app's files directory on this machine: a file created in
 * the root folder is written there under its title, where it can be read back.
 */
public class Drive {
    public static final Object API = "Drive.API";
    public static final Object SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";
    public static final DriveApi DriveApi = new DriveApi();
}
