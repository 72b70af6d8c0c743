/*
 * Opens the list details screen for one placement and checks the ad in row 15, with ads served by
 * the local server started before each test. openAtRow15 builds the placement intent with format
 * id 15140, scrolls to row 15 and returns the list. animate advances the main looper one second so
 * resize animations and delayed work finish. The tests cover a parallax banner that resizes on
 * messages from its web view and reports its scroll position back to it. They also cover a native
 * ad row that records an impression and opens its click URL, and a native ad failure that closes
 * the screen.
 */
package com.smartadserver.android.dashboard.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.ShowcaseDetailsListActivity;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.library.ui.SASAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import adserver.AdServer;
import adserver.AdTests;

import static adserver.AdTests.creative;
import static adserver.AdTests.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad row (row 15 of 30) of the showcase's list details screen, served by the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListLayoutAdapterAdTest {

    private AdServer server;

    @Before
    public void startServer() {
        server = AdServer.start();
        server.clearRequests();
    }

    private static RecyclerView openAtRow15(String name, String pageId, int type) {
        ShowcaseDetailsListActivity activity = Robolectric.buildActivity(ShowcaseDetailsListActivity.class,
                AdTests.placementIntent(ShowcaseDetailsListActivity.class, name, pageId, 15140, type)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.scrollToPosition(15);
        return list;
    }

    private static void animate() {
        // idleFor moves the clock forward, so tasks posted with delays up to one second also run,
        // unlike a plain idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void parallaxBannerResizesItsCellAndHearsTheScroll() {
        RecyclerView list = openAtRow15("Parallax Banner", "(parallax_banner)", PlacementItem.TYPE_BANNER_IN_LISTVIEW);
        BannerListViewHolder holder = AdTests.bannerRow(list, 15);
        assertTrue(creative(holder.banner).contains("Parallax banner"));
        animate();
        // the creative is 320x600: its optimal height is capped at 500 px
        assertEquals(500, holder.banner.getLayoutParams().height);

        WebView webView = find(holder.banner, WebView.class);
        ((SASAdView.JSBridge) shadowOf(webView).getJavascriptInterface("sasbridge")).sendMessage("120");
        animate();
        float density = list.getResources().getDisplayMetrics().density;
        assertEquals((int) (120 * density), holder.banner.getLayoutParams().height);
        ((SASAdView.JSBridge) shadowOf(webView).getJavascriptInterface("sasbridge")).sendMessage("big");
        animate();
        assertEquals((int) (120 * density), holder.banner.getLayoutParams().height);

        // Scrolling up by 100 px moves the ad cell down, so its parent's top becomes positive.
        list.scrollBy(0, -100);
        animate();
        int top = ((View) holder.banner.getParent()).getTop();
        // The expected value is the cell's top clamped to the range 0 to the list height, as a
        // percentage of that height: a top of 250 in a 1000 px list gives 25.0, which is written
        // in its Java double form.
        double percentage = Math.min(list.getHeight(), Math.max(0, top)) / (double) list.getHeight() * 100;
        assertTrue(top > 0);
        // Only the last script evaluated in the web view is compared.
        assertEquals("sas.receiveMessage(\"" + percentage + "\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void nativeAdFillsRow15AndOpensItsClickUrl() {
        final RecyclerView list = openAtRow15("Native Ad", "586114", PlacementItem.TYPE_NATIVE_AD);
        // Polls until row 15 is bound as a text row whose title begins with Native ad, since the
        // ad arrives asynchronously.
        AdTests.until("native ad", () -> list.findViewHolderForAdapterPosition(15) instanceof TextListViewHolder
                && ((TextListViewHolder) list.findViewHolderForAdapterPosition(15)).textViewTitle.getText().toString().startsWith("Native ad"));
        TextListViewHolder holder = (TextListViewHolder) list.findViewHolderForAdapterPosition(15);
        // The title ends with the insertion id, which is then used to match both the impression
        // request and the click URL.
        String id = holder.textViewTitle.getText().toString().substring("Native ad ".length());
        assertEquals("Site 57477, page 586114", holder.textViewSubtitle.getText().toString());
        assertEquals("Install", holder.actionButton.getText().toString());
        assertTrue(holder.posterImageView.getDrawable() instanceof BitmapDrawable);
        AdTests.until("impression", () -> server.requests().contains("GET /imp?i=" + id));

        holder.itemView.performClick();
        // The started intent is read from the application's record of started activities.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://advertiser.example/native?i=" + id, opened.getDataString());
    }

    @Test
    public void failedNativeAdShowsToastAndClosesTheScreen() {
        // Page id none must end in the native ad load failure this test expects.
        final RecyclerView list = openAtRow15("Native Ad", "none", PlacementItem.TYPE_NATIVE_AD);
        AdTests.until("toast", () -> "Unable to load native ad!".equals(ShadowToast.getTextOfLatestToast()));
        // The list's context is the screen's activity, so its finishing state can be read through
        // it.
        assertTrue(((Activity) list.getContext()).isFinishing());
    }
}
