package com.smartadserver.android.dashboard.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.smartadserver.android.dashboard.R;

import java.util.Map;

/**
 * Utility class to connect to use Analytics services
 */
public class AnalyticsHelper {

    /**
     * Log tag
     */
    private static final String TAG = AnalyticsHelper.class.getSimpleName();

    /**
     * Singleton implementation
     */
    private static AnalyticsHelper mInstance = null;

    /**
     * Implementation of an Async task to compute advertising ID
     */
    public static class UpdateAdvertisingIdTask extends AsyncTask<Void, Void, String> {
        /**
         * The application context to be used to get the id
         */
        private Context mContext;

        /**
         * Main constructor
         *
         * @param context The application context to be used to get the id
         */
        public UpdateAdvertisingIdTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                // Blocking Play services call, which is why it runs in doInBackground. Any failure
                // is logged and treated as having no id.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                final String id = adInfo.getId();
                final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                // When the user limits ad tracking, the id is dropped and no user id gets set.
                if (!isLAT) {
                    return id;
                }
            } catch (Exception exception) {
                Log.i(TAG, "Unable to get advertising Id");
            }

            // An empty string means there is no usable id, and onPostExecute skips it.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground. The analytics user id is only replaced
            // when an id was actually obtained.
            if (!result.isEmpty()) {
                AnalyticsHelper.getInstance().setUserId(result);
            }
        }
    }

    /**
     * Main private constructor
     */
    private AnalyticsHelper() {
    }

    /**
     * Return a singleton instance of AnalyticsHelper
     *
     * @return A singleton instance of AnalyticsHelper
     */
    public static AnalyticsHelper getInstance() {
        // Created on first use and then reused for the rest of the process.
        if (mInstance == null) {
            mInstance = new AnalyticsHelper();
        }
        return mInstance;
    }

    /**
     * Initialize the use of Analytics services associated with this application
     *
     * @param context application context
     */
    public void init(Context context) {
        // Logging is configured before init. Both the switch and the API key are read from app
        // resources.
        FlurryAgent.setLogEnabled(context.getResources().getBoolean(R.bool.FLURRY_IS_LOGGING_ENABLED));
        FlurryAgent.init(context, context.getString(R.string.FLURRY_API_KEY));
    }

    /**
     * Sets the analytics user id
     *
     * @param userId user id to use by the analytics service
     */
    public void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    /**
     * Send a basic page view log
     */
    public void logPageView() {
        FlurryAgent.onPageView();
    }

    /**
     * Send a basic event log
     *
     * @param log event to log by the analytics service
     */
    public void logEvent(String log) {
        FlurryAgent.logEvent(log);
    }

    /**
     * Send a basic event log
     *
     * @param eventId event id to log by the analytics service
     * @param eventParamMap event params to log by the analytics service
     */
    public void logEvent(String eventId, Map<String, String> eventParamMap) {
        FlurryAgent.logEvent(eventId, eventParamMap);
    }

    /**
     * Send a basic error event log
     *  @param errorId Error Id
     * @param message Custom error description
     * @param error The exception throws
     */
    public void logError(String errorId, String message, Throwable error) {
        FlurryAgent.onError(errorId, message, error);
    }
}
