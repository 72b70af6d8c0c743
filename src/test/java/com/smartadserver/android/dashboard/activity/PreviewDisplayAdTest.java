/*
 * Drives the single-creative preview screens under Robolectric against a locally started ad
 * server. The preview helper builds the launch intent and runs the activity through its full
 * startup. Each load test waits with AdTests.until for an ad view to hold a creative, then checks
 * that the creative embeds a script tag pointing at the URL. The banner test also checks that the
 * server received the wrapper request carrying that URL. The last test covers the two inputs that
 * make the screen refuse to load.
 */
package com.smartadserver.android.dashboard.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import adserver.AdTests;

import static adserver.AdTests.creative;
import static adserver.AdTests.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Previews of a creative URL, loaded through the JSON wrapper of the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewDisplayAdTest {

    private static final String URL = "http://creative.example/tag.js";
    /**
     * The loaded creative is expected to wrap the URL in exactly this script tag, so SCRIPT is
     * built from URL rather than written out twice.
     */
    private static final String SCRIPT = "<script src=\"" + URL + "\"></script>";

    private AdServer server;

    @Before
    public void startServer() {
        // Clearing the request log before each test means the request checks below only count what
        // this test's activity sent.
        server = AdServer.start();
        server.clearRequests();
    }

    /**
     * A negative type leaves the placement type extra out entirely, which is how the last test
     * produces a launch with no type.
     */
    private static PreviewDisplayActivity preview(int type, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewDisplayActivity.class)
                .putExtra(PreviewDisplayActivity.INTENT_EXTRA_CREATIVE_URL, url);
        if (type >= 0) {
            intent.putExtra(PreviewDisplayActivity.INTENT_EXTRA_PLACEMENT_TYPE, type);
        }
        return Robolectric.buildActivity(PreviewDisplayActivity.class, intent).setup().get();
    }

    @Test
    public void bannerPreviewShowsUrlQrCodeAndCreative() {
        PreviewDisplayActivity activity = preview(PreviewDisplayActivity.PLACEMENT_TYPE_BANNER, URL);
        assertEquals(URL, ((TextView) activity.findViewById(R.id.tv_url)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable());
        final SASBannerView banner = activity.findViewById(R.id.banner);
        // Loading is asynchronous, so the test polls until the banner holds a creative before
        // reading it.
        AdTests.until("banner", () -> creative(banner) != null);
        assertTrue(creative(banner).contains(SCRIPT));
        // Requests are logged as method and path, so matching the suffix checks that the creative
        // URL was percent-encoded into scriptUrl, for example ':' as %3A and '/' as %2F.
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith(" /samples/mobile/jsonwrapper.asp?scriptUrl=http%3A%2F%2Fcreative.example%2Ftag.js")));
    }

    @Test
    public void interstitialPreviewShowsFullScreen() {
        PreviewDisplayActivity activity = preview(PreviewDisplayActivity.PLACEMENT_TYPE_INTERSTITIAL, URL);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // The interstitial is searched for anywhere under the content root rather than by id, and
        // the test polls until it appears.
        AdTests.until("interstitial", () -> find(content, SASInterstitialView.class) != null);
        SASInterstitialView interstitial = find(content, SASInterstitialView.class);
        assertTrue(interstitial.isExpanded());
        assertTrue(creative(interstitial).contains(SCRIPT));
    }

    @Test
    public void listPreviewPutsTheCreativeInRow15() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewListDisplayActivity.class)
                .putExtra(PreviewListDisplayActivity.INTENT_EXTRA_CREATIVE_URL, URL);
        PreviewListDisplayActivity activity = Robolectric.buildActivity(PreviewListDisplayActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Scrolling to row 15 first lays that row out, so bannerRow can read its holder.
        list.scrollToPosition(15);
        assertTrue(creative(AdTests.bannerRow(list, 15).banner).contains(SCRIPT));
    }

    @Test
    public void emptyUrlOrMissingTypeGivesToastAndCloses() {
        String error = RuntimeEnvironment.getApplication().getString(R.string.preview_toast_insertion_error);
        // An empty URL with a valid type, and a valid URL with no type, must each finish the
        // activity and show the same insertion-error toast.
        assertTrue(preview(PreviewDisplayActivity.PLACEMENT_TYPE_BANNER, "").isFinishing());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Resetting the recorded toasts keeps the second check from passing on the toast left by
        // the first case.
        ShadowToast.reset();
        assertTrue(preview(-1, URL).isFinishing());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
