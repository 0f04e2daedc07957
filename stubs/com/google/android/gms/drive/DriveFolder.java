package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Play services' DriveFolder (play-services, not served here): a folder on this
 * machine; createFile writes the contents there under the title, and fails when it cannot.
 */
public class DriveFolder {
    private final File dir;

    public interface DriveFileResult {
        Status getStatus();
    }

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        boolean success = false;
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, changeSet.title))) {
            contents.data.writeTo(out);
            success = true;
        } catch (IOException ignored) {
        }
        final Status status = new Status(success);
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            public Status getStatus() {
                return status;
            }
        });
    }
}
