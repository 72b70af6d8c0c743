/*
 * Checks app startup under Robolectric: Application.onCreate sets up analytics, MainActivity runs
 * the radar session and asks for fine location, and the location helper then reads the last known
 * fix. The assertions read back messages logged through ShadowLog, so they depend on the exact
 * texts under the analytics and radar tags. The first test needs its steps in order: the
 * advertising id goes into Settings before onCreate, the fix is set before permission is granted,
 * and the stored radar date decides whether a later launch runs the radar again.
 */
package com.smartadserver.android.dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.smartadserver.android.dashboard.activity.MainActivity;
import com.smartadserver.android.dashboard.utils.AnalyticsHelper;
import com.smartadserver.android.dashboard.utils.GooglePlayServicesHelper;
import com.smartadserver.android.dashboard.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import adserver.AdTests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Messages logged under a tag, e.g. by the analytics and radar stand-ins. */
    public static List<String> logs(String tag) {
        // Keeps only the message text of each ShadowLog entry under tag, in log order; a tag with
        // no entries gives an empty list.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startInitsAnalyticsRunsRadarAndReadsLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the helper's static instance so that getInstance builds a new one for this test's
        // application rather than reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(GooglePlayServicesHelper.class, "instance", null);
        // The advertising id has to be in Settings before onCreate so that the id lookup started
        // during startup can find it.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "ad-id-42");
        app.onCreate();

        // analytics: logging switch and key from resources, advertising id as user id
        assertTrue(logs("FlurryAgent").contains("setLogEnabled " + app.getResources().getBoolean(R.bool.FLURRY_IS_LOGGING_ENABLED)));
        assertTrue(logs("FlurryAgent").contains("init " + app.getString(R.string.FLURRY_API_KEY) + " for " + app.getPackageName()));
        // The user id is set only after the asynchronous id lookup finishes, so the test polls the
        // main looper instead of asserting at once.
        AdTests.until("user id", () -> logs("FlurryAgent").contains("setUserId ad-id-42"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The fix is stored before the grant below, so once permission is given getCurrentLocation
        // returns exactly these coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String radar = "radar session for " + app.getPackageName() + ": zone " + app.getResources().getInteger(R.integer.CEDEXIS_RADAR_ZONE_ID)
                + ", customer " + app.getResources().getInteger(R.integer.CEDEXIS_RADAR_CUSTOMER_ID);
        // The radar session runs in the background, so the test polls until its log line shows the
        // zone and customer ids read from resources.
        AdTests.until("radar", () -> logs("RadarSessionTask").contains(radar));
        int stored = SharedPreferencesManager.getCedexisRadarLastCallDate(app);
        // The last call date is stored in seconds: comparing it with the current millis divided by
        // 1000, with 60 s of slack, checks both the unit and that the radar has just run.
        assertTrue("stored date in seconds: " + stored, Math.abs(System.currentTimeMillis() / 1000 - stored) < 60);

        // location is asked for, then read once granted
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Feeds the grant result to the activity directly, with request code 0, as the system
        // would after the user accepts.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Drains the main looper so any work posted by the permission callback has finished before
        // the location is read.
        shadowOf(Looper.getMainLooper()).idle();
        Location location = GooglePlayServicesHelper.getInstance(null).getCurrentLocation();
        assertEquals(48.85, location.getLatitude(), 1e-9);
        assertEquals(2.35, location.getLongitude(), 1e-9);

        // within the refresh interval the radar does not run again
        SharedPreferencesManager.setCedexisRadarLastCallDate(app, stored - 100);
        // A relaunch with the last call only 100 s back falls within the refresh interval, so the
        // stored date must stay at stored - 100; a new radar run would have replaced it with the
        // current time, as the first launch did.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(stored - 100, SharedPreferencesManager.getCedexisRadarLastCallDate(app));
    }

    @Test
    public void limitedAdTrackingSetsNoUserId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "ad-id-42");
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        // get() blocks until the task's background work is done; idling the looper afterwards runs
        // its main-thread completion.
        new AnalyticsHelper.UpdateAdvertisingIdTask(app).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With limit_ad_tracking set to 1 the advertising id must not become the user id; the
        // whole log list serves as the failure message.
        assertFalse(logs("FlurryAgent").toString(), logs("FlurryAgent").contains("setUserId ad-id-42"));
    }
}
