// Stand-in for the Cedexis network radar session settings (not served by any registry).
package com.cedexis.androidradar;

public class RadarSessionProperties {

    private final int mZoneId;
    private final int mCustomerId;

    public RadarSessionProperties(int zoneId, int customerId) {
        mZoneId = zoneId;
        mCustomerId = customerId;
    }

    public int getZoneId() {
        return mZoneId;
    }

    public int getCustomerId() {
        return mCustomerId;
    }
}
