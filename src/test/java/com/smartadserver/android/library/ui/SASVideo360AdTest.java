package com.smartadserver.android.library.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SphericalVideoView.SASSphericalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SASVideo360AdTest {

    private static final String ANSWER_360 = "{\"insertionId\":1,\"html\":\"\",\"width\":320,\"height\":480,"
            + "\"video\":{\"url\":\"http://adserver.example/video.mp4\",\"width\":640,\"height\":360,\"is360\":true}}";

    private static List<String> playerClasses(View view, List<String> found) {
        if (view instanceof SASVideoView || view instanceof SASSphericalVideoView || view instanceof SASVideo360ResetButton) {
            found.add(view instanceof SASVideoView ? "flat" : view instanceof SASSphericalVideoView ? "360" : "reset");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playerClasses(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void a360AnswerPlaysFlatWithoutGles2() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SASAdView adView = new SASAdView(activity);
        activity.setContentView(adView);

        adView.loadCreative(SASAdElement.parse(ANSWER_360));
        assertEquals("[flat]", playerClasses(adView, new ArrayList<String>()).toString());

        // with GLES 2, the same answer plays in the 360 view with its reset button
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        adView.loadCreative(SASAdElement.parse(ANSWER_360));
        assertEquals("[360, reset]", playerClasses(adView, new ArrayList<String>()).toString());
    }
}
