/*
 * Checks that the about screen's open-source button starts OpenSourceActivity, and that this
 * activity loads the licence page bundled in the app assets into its WebView.
 */
package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.smartadserver.android.dashboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutOpensTheOpenSourcePage() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.bt_open_source).performClick();
        Intent openSource = shadowOf(about).getNextStartedActivity();
        assertEquals(OpenSourceActivity.class.getName(), openSource.getComponent().getClassName());

        // Builds the page from the intent the click produced, so whatever extras it carries reach
        // the activity as they would on a real launch.
        Activity page = Robolectric.buildActivity(OpenSourceActivity.class, openSource).setup().get();
        assertEquals("file:///android_asset/opensource.html", shadowOf((WebView) page.findViewById(R.id.wv_licences)).getLastLoadedUrl());
    }
}
