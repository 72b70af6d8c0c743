/*
 * Drives the MRAID bridge objects that a SASBannerView registers on its WebView, calling them
 * directly as a creative's script would. The first test walks through expand, close, custom close
 * and resize, checking the banner's parent, the activity's requested orientation, the close button
 * and the state events. The second test feeds accelerometer and magnetic-field events through
 * Robolectric's sensor manager and reads the script the sensor controller last evaluated. Both
 * tests depend on showBanner attaching the banner first, so the WebView can be found and its
 * interfaces fetched.
 */
package com.smartadserver.android.library.controller.mraid;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASCloseButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;
import adserver.AdTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SASMRAIDControllerTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity, column
     * and banner.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout column = new LinearLayout(activity);
    private final SASBannerView banner = new SASBannerView(activity);
    /**
     * Stays null until showBanner runs, so each test must call it before using the WebView.
     */
    private ShadowWebView webView;

    private void showBanner() {
        activity.setContentView(column);
        // A 150-pixel-high banner in the content column gives the default size that close is later
        // checked to restore.
        column.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
        // The WebView is looked up after attachment, and its shadow gives the registered
        // JavaScript interfaces and the last script evaluated.
        webView = shadowOf(AdTests.find(banner, WebView.class));
    }

    @Test
    public void expandBannerExpandsClosesAndResizes() {
        AdServer.start();
        showBanner();
        final List<Integer> states = new ArrayList<Integer>();
        // Every state event is recorded so the whole sequence can be compared at the end.
        banner.addStateChangeListener(event -> states.add(event.getType()));
        banner.loadAd(57477, "188761", 25090, true, "expand1", null);
        // The test continues only once the default state has been reported for the loaded ad.
        AdTests.until("the expand banner", () -> states.contains(SASAdView.STATE_DEFAULT));
        assertTrue(AdTests.creative(banner).contains("mraid.expand()"));
        // "mraidbridge" is the name under which the controller is registered on the WebView.
        SASMRAIDController mraid = (SASMRAIDController) webView.getJavascriptInterface("mraidbridge");

        // the creative expands: full screen, close button, forced orientation
        mraid.setOrientationProperties("{\"forceOrientation\":\"landscape\"}");
        mraid.expand();
        assertTrue(banner.isExpanded());
        // When expanded, the banner is moved out of the column into the activity's content frame.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals("expanded", mraid.getState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        SASCloseButton closeButton = AdTests.find(banner, SASCloseButton.class);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        closeButton.performClick();
        assertFalse(banner.isExpanded());
        // Closing by the button puts the banner back in the column and resets the requested
        // orientation to UNSPECIFIED.
        assertSame(column, banner.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // useCustomClose hides the close button; the creative closes itself
        mraid.setExpandProperties("{\"useCustomClose\":true}");
        mraid.expand();
        // With useCustomClose the close button still exists but is GONE, which leaves closing to
        // the creative.
        assertEquals(View.GONE, AdTests.find(banner, SASCloseButton.class).getVisibility());
        mraid.close();
        assertSame(column, banner.getParent());
        assertEquals("default", mraid.getState());

        // The resize height of 250 and offsetY of 20 are multiplied by the screen density in the
        // checks below; width and offsetX are not checked.
        mraid.setResizeProperties("{\"width\":300,\"height\":250,\"offsetX\":10,\"offsetY\":20,\"customClosePosition\":\"bottom-left\"}");
        mraid.resize();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (250 * density), banner.getLayoutParams().height);
        // The vertical offset is applied as a translation rather than a layout margin.
        assertEquals((int) (20 * density), (int) banner.getTranslationY());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) AdTests.find(banner, SASCloseButton.class).getLayoutParams();
        // The bottom-left custom close position pins the close button to the parent's bottom and
        // left edges.
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals("resized", mraid.getState());
        mraid.close();
        // Closing a resize removes the close button entirely and restores the 150-pixel height.
        assertNull(AdTests.find(banner, SASCloseButton.class));
        assertEquals(150, banner.getLayoutParams().height);
        // After the first default, each expand, resize and close reported exactly one state event,
        // in this order.
        assertEquals(Arrays.asList(SASAdView.STATE_DEFAULT, SASAdView.STATE_EXPANDED, SASAdView.STATE_DEFAULT, SASAdView.STATE_EXPANDED,
                SASAdView.STATE_DEFAULT, SASAdView.STATE_RESIZED, SASAdView.STATE_DEFAULT), states);
    }

    @Test
    public void sensorListenersFireEventsUntilStopped() {
        // No ad is loaded here: the sensor controller is used as soon as the banner is attached.
        showBanner();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered with the shadow manager before any listener starts.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        SASMRAIDSensorController mraidSensor = (SASMRAIDSensorController) webView.getJavascriptInterface("mraidsensor");

        mraidSensor.startTiltListener();
        send(sensors, accelerometer, 1, 2, 9.5f);
        // A tilt event passes the raw x, y and z readings to the script as strings.
        assertEquals("mraid.fireTiltChangeEvent({ x : \"1.0\", y : \"2.0\", z : \"9.5\"})", webView.getLastEvaluatedJavascript());
        mraidSensor.startShakeListener();
        send(sensors, accelerometer, 1, 2, 9.5f); // no jump: tilt only
        assertTrue(webView.getLastEvaluatedJavascript().startsWith("mraid.fireTiltChangeEvent"));
        // A jump from (1, 2) to (20, -10) in x and y is reported as a shake.
        send(sensors, accelerometer, 20, -10, 9.5f);
        assertEquals("mraid.fireShakeEvent()", webView.getLastEvaluatedJavascript());

        mraidSensor.startHeadingListener();
        // The heading needs both sensors: first gravity straight along z, then a field reading.
        send(sensors, accelerometer, 0, 0, 9.8f);
        send(sensors, magnetic, -30, 0, -40); // north along -x: heading 90
        assertEquals("mraid.fireHeadingChangeEvent(90);", webView.getLastEvaluatedJavascript());

        // paused while the view is off the window, resumed with it
        column.removeView(banner);
        // While the banner is detached this event evaluates nothing, so the last script is still
        // the heading of 90.
        send(sensors, accelerometer, 3, 3, 3);
        assertEquals("mraid.fireHeadingChangeEvent(90);", webView.getLastEvaluatedJavascript());
        // Re-attaching resumes the listeners, so the next pair of readings yields a new heading.
        column.addView(banner);
        send(sensors, accelerometer, 0, 0, 9.8f);
        send(sensors, magnetic, 0, 30, -40); // north along y: heading 0
        assertEquals("mraid.fireHeadingChangeEvent(0);", webView.getLastEvaluatedJavascript());

        mraidSensor.stopTiltListener();
        mraidSensor.stopShakeListener();
        mraidSensor.stopHeadingListener();
        send(sensors, accelerometer, 30, 30, 30);
        send(sensors, magnetic, -30, 0, -40);
        // After all three stops, neither sensor produces a script, so the last one is still
        // heading 0.
        assertEquals("mraid.fireHeadingChangeEvent(0);", webView.getLastEvaluatedJavascript());
    }

    private static void send(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) {
        // Each event carries one three-value reading and the current time, and goes to the
        // listeners of that sensor only.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build(), sensor);
    }
}
