// Stand-in for the Cedexis network radar (not served by any registry): a background task that
// logs each session's zone and customer ids under the tag "RadarSessionTask".
package com.cedexis.androidradar;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class RadarSessionTask extends AsyncTask<RadarSessionProperties, Void, Void> {

    public static final String TAG = "RadarSessionTask";

    private final Context mContext;

    public RadarSessionTask(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(RadarSessionProperties... sessions) {
        for (RadarSessionProperties session : sessions) {
            Log.i(TAG, "radar session for " + mContext.getPackageName() + ": zone " + session.getZoneId() + ", customer " + session.getCustomerId());
        }
        return null;
    }
}
