package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (play-services, not served here).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
