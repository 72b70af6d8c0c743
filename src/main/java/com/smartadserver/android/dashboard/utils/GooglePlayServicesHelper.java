package com.smartadserver.android.dashboard.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Helper class to handle Google Play Services features
 *
 */
public class GooglePlayServicesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag
     */
    private static final String TAG = GooglePlayServicesHelper.class.getSimpleName();

    /**
     * Singleton implementation
     */
    private static GooglePlayServicesHelper instance = null;

    /**
     * The minimum awaited time between two locations updates
     *
     */
    private static int LOCATION_REFRESH_INTERVAL = 5 * 60 * 1000;

    /**
     * The minimum awaited time between two calls if an error occurs with the last one
     *
     */
    private static int LOCATION_ERROR_REFRESH_INTERVAL = 2 * 60 * 1000;


    /**
     * Return the singleton instance of GooglePlayServicesHelper
     *
     * @param context Context used to initialize the GoogleApiClient, the fused location provider, etc.
     * @return The instance of GooglePlayServicesHelper, or null if none exists and context is null
     */
    public static GooglePlayServicesHelper getInstance(Context context) {
        // With no instance yet and a null context, this returns null instead of creating one.
        if (instance == null && context != null) {
            instance = new GooglePlayServicesHelper(context);
        }

        if (instance != null) {
            // Every access may start a refresh when the last fix is older than
            // LOCATION_REFRESH_INTERVAL.
            instance.updateLocationIfNeeded(false);
        }

        return instance;
    }

    /**
     * GoogleApiClient object
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * The current location known by GooglePlayServicesHelper
     */
    private Location currentLocation = null;

    /**
     * The time of location fix. It can be used as a setting for the timeout of your validity estimation.
     * <p/>
     * Set to -1 if a previous location fix is unknown
     */
    private long locationFixTime = -1;


    /**
     * Application context reference
     */
    private Context mApplicationContext;

    /**
     * Init a new GooglePlayServicesHelper object
     *
     * @param context Context used to initialize the GoogleApiClient, the fused location provider, etc.
     */
    private GooglePlayServicesHelper(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        mApplicationContext = context.getApplicationContext();

        // init the Google API client, used to get Play services information
        mGoogleApiClient = new GoogleApiClient.Builder(mApplicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Effectively updates the location when required.
     *
     * @param force force location update
     */
    private void updateLocationIfNeeded(boolean force) {
        // don't call for location if access permission have not been granted
        boolean hasPermissionToAccessLocation = true;
        // Runtime permission checks exist only from API 23 (M). On older versions, the permission
        // granted at install is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mApplicationContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                hasPermissionToAccessLocation = false;
            }
        }

        // Skipped while a connection is pending, so repeated calls do not issue overlapping
        // connects.
        if (hasPermissionToAccessLocation && !mGoogleApiClient.isConnecting()) {
            // The initial fix time of -1 makes the age huge, so the first call always connects.
            // The normal refresh is 300000 ms. After a failure, the fix time is backdated by
            // 180000 ms, so the next attempt comes after 120000 ms.
            boolean isTooOld = !((System.currentTimeMillis() - locationFixTime) <= LOCATION_REFRESH_INTERVAL);
            if (force || isTooOld) {
                // connect is asynchronous. currentLocation only changes later in onConnected, so
                // this call still sees the old value.
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Provide the current location asynchronously.
     * <p/>
     * During the very first call , this method returns null as we have to wait for the connection to Google Play services to be done
     *
     * @return The most up to date Location we can find at the moments (null if unknown)
     */
    public Location getCurrentLocation() {

        this.updateLocationIfNeeded(false);
        // May be null or stale, since a refresh started above only lands after onConnected.
        return this.currentLocation;
    }

    /**
     * Called when connected to Google Play services. In this case we want to fetch last known location
     *
     * @param bundle The bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null. The fix time is still set below, so a missing location
        // does not force a reconnect on every call.
        Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        currentLocation = lastKnownLocation;

        // the current fix time should always be set, so that we can handle timeouts
        locationFixTime = System.currentTimeMillis();

        // disconnect once we have all the required information as we are not actually interested in location updates yet
        mGoogleApiClient.disconnect();
    }

    /**
     * Called when connection is interrupted
     *
     * @param i Connection suspended flags
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Called when connection has failed
     *
     * @param connectionResult Connection result
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // set the fix time at a  timeout defined for connection error.
        // This way, the behavior of the refresh time of the location will pass to LOCATION_ERROR_REFRESH_INTERVAL instead of LOCATION_REFRESH_INTERVAL.
        locationFixTime = System.currentTimeMillis() - (LOCATION_REFRESH_INTERVAL - LOCATION_ERROR_REFRESH_INTERVAL);

    }
}
