// Stand-in for Google Play services' advertising id client (the client needs the Play services
// app, which is not available here): reads the id and the limit-ad-tracking flag from the
// Settings.Secure keys "advertising_id" and "limit_ad_tracking".
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final String SETTING_ADVERTISING_ID = "advertising_id";
    public static final String SETTING_LIMIT_AD_TRACKING = "limit_ad_tracking";

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }

    /**
     * @throws IOException when the device has no advertising id, as when the service is unavailable
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, SETTING_ADVERTISING_ID);
        if (id == null || id.isEmpty()) {
            throw new IOException("Advertising id service unavailable");
        }
        return new Info(id, Settings.Secure.getInt(resolver, SETTING_LIMIT_AD_TRACKING, 0) != 0);
    }
}
