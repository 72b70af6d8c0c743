/*
 * Opens the standard details screen for one placement at a time and checks banners, interstitials,
 * a load failure and the prefetch cache, with ads from the local server started before each test.
 * open builds the placement intent and runs setup. It returns the controller, so a test can also
 * drive pause, stop and destroy. Because ads load asynchronously, each test polls with
 * AdTests.until before reading the creative, insertion id or request log.
 */
package com.smartadserver.android.dashboard.fragment;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.ShowcaseDetailsStandardActivity;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASCloseButton;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import adserver.AdServer;
import adserver.AdTests;

import static adserver.AdTests.creative;
import static adserver.AdTests.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads of the showcase's standard details screen, served by the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseDetailsStandardAdTest {

    private AdServer server;

    @Before
    public void startServer() {
        server = AdServer.start();
        server.clearRequests();
    }

    private static ActivityController<ShowcaseDetailsStandardActivity> open(String name, String pageId, int formatId, int type) {
        return Robolectric.buildActivity(ShowcaseDetailsStandardActivity.class,
                AdTests.placementIntent(ShowcaseDetailsStandardActivity.class, name, pageId, formatId, type)).setup();
    }

    private static String text(ShowcaseDetailsStandardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void imageBannerLoadsWithImpressionAndReloads() {
        ShowcaseDetailsStandardActivity activity = open("Image Banner", "(image_banner)", 15140, PlacementItem.TYPE_BANNER).get();
        // The title and format id labels show the values passed in the placement intent.
        assertEquals("Image Banner", text(activity, R.id.tv_title));
        assertEquals("15140", text(activity, R.id.tv_format_id));
        final SASBannerView banner = activity.findViewById(R.id.banner);
        AdTests.until("banner", () -> creative(banner) != null);
        // The first insertion id is kept in a final local so the later lambdas can compare against
        // it.
        final long id = banner.getCurrentAdElement().getInsertionId();
        assertTrue(creative(banner).contains("Banner " + id + ", page (image_banner)"));
        assertTrue(banner.getLoaderView() instanceof SASRotatingImageLoader);
        // The banner uses the rotating image loader, which must be detached once the ad has
        // loaded.
        assertNull(banner.getLoaderView().getParent());
        AdTests.until("impression", () -> server.requests().contains("GET /imp?i=" + id));

        activity.findViewById(R.id.bt_reload).performClick();
        // The reload counts as done once the insertion id differs from the first one.
        AdTests.until("reload", () -> banner.getCurrentAdElement().getInsertionId() != id);
        assertTrue(creative(banner).contains("Banner " + banner.getCurrentAdElement().getInsertionId()));
        // Exactly two ad calls for this site, page and format are expected, the first load and the
        // reload; the parentheses of the page id appear percent-encoded as %28 and %29.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("POST /ac?siteid=57477&pgid=%28image_banner%29&fmtid=15140")).count());
    }

    @Test
    public void interstitialShowsFullScreenAndCloses() {
        ShowcaseDetailsStandardActivity activity = open("Image Interstitial", "(image_interstitial)", 12167, PlacementItem.TYPE_INTERSTITIAL).get();
        final ViewGroup content = activity.findViewById(android.R.id.content);
        AdTests.until("interstitial", () -> find(content, SASInterstitialView.class) != null);
        SASInterstitialView interstitial = find(content, SASInterstitialView.class);
        assertTrue(interstitial.isExpanded());
        // Expanded means the interstitial fills the content height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, interstitial.getLayoutParams().height);
        assertTrue(creative(interstitial).contains("Interstitial"));
        assertNull(interstitial.getLoaderView().getParent());

        // Clicking the close button must remove the interstitial from the content tree and
        // collapse it; the local reference lets the collapse be checked after removal.
        find(interstitial, SASCloseButton.class).performClick();
        assertNull(find(content, SASInterstitialView.class));
        assertFalse(interstitial.isExpanded());
    }

    @Test
    public void interstitialWithoutLoaderShowsNone() {
        ShowcaseDetailsStandardActivity activity = open("Unfold", "unfold", 12167, PlacementItem.TYPE_INTERSTITIAL_WITHOUT_LOADER).get();
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // No rotating loader is present even before the ad has loaded.
        assertNull(find(content, SASRotatingImageLoader.class));
        AdTests.until("interstitial", () -> find(content, SASInterstitialView.class) != null);
        assertNull(find(content, SASInterstitialView.class).getLoaderView());
    }

    @Test
    public void placementWithoutCampaignGivesFailureToast() {
        // Page none with format 99999 must end in the failure toast, leaving the banner hidden and
        // its loader detached.
        ShowcaseDetailsStandardActivity activity = open("Nothing", "none", 99999, PlacementItem.TYPE_BANNER).get();
        final String failure = activity.getString(R.string.showcase_details_toast_failure);
        AdTests.until("toast", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        SASBannerView banner = activity.findViewById(R.id.banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getLoaderView().getParent());
    }

    @Test
    public void prefetchShowsCachedAdAndClearCacheEmptiesIt() throws Exception {
        // Cached ads are files in sas_ad_cache under the app cache directory; cachedAds counts
        // them.
        final File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sas_ad_cache");
        ActivityController<ShowcaseDetailsStandardActivity> first = open("Prefetch", "prefetch", 15140, PlacementItem.TYPE_PREFETCH_BANNER);
        final SASBannerView firstBanner = first.get().findViewById(R.id.banner);
        // The first screen shows one ad and caches another, so the cached file holds a different
        // insertion id.
        AdTests.until("first ad and prefetch", () -> creative(firstBanner) != null && cachedAds(cache) == 1);
        // Reads the single cached file as UTF-8 JSON and takes its insertionId.
        long cachedId = new JSONObject(new String(Files.readAllBytes(cache.listFiles()[0].toPath()), StandardCharsets.UTF_8)).getLong("insertionId");
        assertTrue(cachedId != firstBanner.getCurrentAdElement().getInsertionId());
        // The first screen is torn down completely before the second opens.
        first.pause().stop().destroy();

        ShowcaseDetailsStandardActivity second = open("Prefetch", "prefetch", 15140, PlacementItem.TYPE_PREFETCH_BANNER).get();
        final SASBannerView banner = second.findViewById(R.id.banner);
        // Waits until the second screen shows an ad, the cache again holds one file, and three ad
        // calls for this page have been logged.
        AdTests.until("cached ad and next prefetch", () -> creative(banner) != null && cachedAds(cache) == 1
                && server.requests().stream().filter(r -> r.startsWith("POST /ac?siteid=57477&pgid=prefetch&")).count() == 3);
        // The ad shown is the one read from the cache file earlier.
        assertEquals(cachedId, banner.getCurrentAdElement().getInsertionId());
        assertTrue(creative(banner).contains("Banner " + cachedId));

        second.findViewById(R.id.bt_clear_cache).performClick();
        AdTests.until("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clearing asks for confirmation first; the positive button confirms, and idling the
        // looper lets the success toast appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second.getString(R.string.showcase_details_clear_cache_dialog_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cachedAds(cache));
    }

    private static int cachedAds(File cache) {
        // listFiles returns null when the directory does not exist yet, which counts as zero
        // cached ads.
        File[] files = cache.listFiles();
        return files != null ? files.length : 0;
    }
}
