// Stand-in for Google Play services' connection result (the client needs the Play services app,
// which is not available here): the outcome handed to a failed-connection listener.
package com.google.android.gms.common;

public class ConnectionResult {

    /**
     * No API was added to the client, so there is nothing to connect to.
     */
    public static final int API_UNAVAILABLE = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
