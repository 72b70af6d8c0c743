/*
 * A Robolectric test that loads the same 360-degree video answer into one SASAdView twice. The
 * first load happens before any GLES configuration is set on the ActivityManager shadow, and the
 * ad must play in a flat SASVideoView. The second load happens after the shadow reports GLES 2.0,
 * and the ad must play in a SASSphericalVideoView with a SASVideo360ResetButton. Because the
 * second load reuses the same view, the test also shows that loading a creative replaces the views
 * of the previous one.
 */
package com.smartadserver.android.library.ui;

import static adserver.AdTests.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SphericalVideoView.SASSphericalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SASVideo360AdTest {

    /**
     * The answer has an empty html and a video flagged is360 true. That flag is what the two
     * halves of the test answer differently, depending on the device's GLES support.
     */
    private static final String ANSWER_360 = "{\"insertionId\":1,\"html\":\"\",\"width\":320,\"height\":480,"
            + "\"video\":{\"url\":\"http://adserver.example/video.mp4\",\"width\":640,\"height\":360,\"is360\":true}}";

    @Test
    public void a360AnswerPlaysFlatWithoutGles2() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SASAdView adView = new SASAdView(activity);
        activity.setContentView(adView);

        adView.loadCreative(SASAdElement.parse(ANSWER_360));
        assertNotNull(find(adView, SASVideoView.class));
        assertNull(find(adView, SASSphericalVideoView.class));
        assertNull(find(adView, SASVideo360ResetButton.class));

        // with GLES 2, the same answer plays in the 360 view with its reset button
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // ConfigurationInfo packs the major version in the upper 16 bits and the minor in the
        // lower, so 0x20000 is version 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        adView.loadCreative(SASAdElement.parse(ANSWER_360));
        // The flat view from the first load must be gone, so the reload has to remove it rather
        // than add beside it.
        assertNull(find(adView, SASVideoView.class));
        assertNotNull(find(adView, SASSphericalVideoView.class));
        assertNotNull(find(adView, SASVideo360ResetButton.class));
    }
}
