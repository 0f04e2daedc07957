/*
 * Creates new contents with a status that is always success, unlike Play services, where this
 * request can fail.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

/**
 * Stand-in for Play services' DriveApi (play-services, not served here); see Drive for where the
 * files go.
 */
public class DriveApi {

    public interface DriveContentsResult {
        Status getStatus();

        DriveContents getDriveContents();
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        final DriveContents contents = new DriveContents();
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            public Status getStatus() {
                return new Status(true);
            }

            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new File(client.getContext().getFilesDir(), "drive"));
    }
}
