package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult (play-services, not served here): the result
 * is ready at once and goes straight to the callback.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
