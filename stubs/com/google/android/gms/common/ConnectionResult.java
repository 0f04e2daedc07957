package com.google.android.gms.common;

import android.app.Activity;

/**
 * Stand-in for Google Play services' ConnectionResult (play-services, not served here). The Drive
 * stand-in never fails to connect, so none is made; it offers no resolution.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
    }
}
