/*
 * Exercises SASBannerView under Robolectric. It covers the ad calls made by loadAd and their query
 * strings, timed refresh, refresh held back while expanded, loader views when loads overlap, and
 * parallax translation of a tall creative inside a scroll view. It also checks how
 * SASDefaultHttpHelper builds the ad call URL and POST. Each banner test starts AdServer, calls
 * loadAd, then waits with AdTests.until before reading the ad. Time-based checks move the main
 * looper's clock forward with idleFor instead of sleeping, so refresh timers come due exactly when
 * the test says.
 */
package com.smartadserver.android.library;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.smartadserver.android.library.provider.http.SASDefaultHttpHelper;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import adserver.AdServer;
import adserver.AdTests;

import static adserver.AdTests.creative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner view and the ad calls it sends, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SASBannerViewTest {

    /** A banner filling a new activity's screen. */
    private static SASBannerView screenBanner() {
        // The banner becomes the activity's whole content view, so it is attached to a window and
        // sized to the screen before any ad loads.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SASBannerView banner = new SASBannerView(activity);
        activity.setContentView(banner);
        return banner;
    }

    @Test
    public void refreshIntervalLoadsAnotherAdAfterItWithTheLocation() {
        AdServer server = AdServer.start();
        // Clearing the request log first means the counts of /ac calls below see only this test's
        // calls.
        server.clearRequests();
        final SASBannerView banner = screenBanner();
        // With a 30-second interval, the refresh is expected exactly 30 s after the first ad,
        // which is checked at 29 s and again at 30 s below.
        banner.setRefreshInterval(30);
        Location location = new Location("gps");
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        // The location is set before loadAd so it goes into the first call, as lat=48.5 and
        // long=2.25.
        banner.setLocation(location);
        // Site 7, page "refresh", format 15140, master flag true and target "t" all show up in the
        // query checked below, with true giving visit=M.
        banner.loadAd(7, "refresh", 15140, true, "t", null);
        AdTests.until("first ad", () -> creative(banner) != null);
        // The first ad's insertion id is kept so the refreshed ad can be told apart by a different
        // id.
        final long first = banner.getCurrentAdElement().getInsertionId();
        // Only POST requests to /ac count as ad calls, so any other requests the server logged are
        // filtered out.
        String call = server.requests().stream().filter(r -> r.startsWith("POST /ac?")).findFirst().get();
        // The timestamp changes on every call, so only the part before it and the location suffix
        // are matched.
        assertTrue(call.startsWith("POST /ac?siteid=7&pgid=refresh&fmtid=15140&tgt=t&visit=M&tmstp="));
        assertTrue(call.endsWith("&lat=48.5&long=2.25"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // After 29 s there is still exactly one ad call, so no refresh has been sent early.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /ac?")).count());
        // The last second reaches the 30 s interval, which triggers the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdTests.until("refreshed ad", () -> banner.getCurrentAdElement().getInsertionId() != first);
        assertTrue(creative(banner).contains("Banner " + banner.getCurrentAdElement().getInsertionId()));
        // The refresh is sent as a non-master call (visit=S) with the same site, page, format and
        // target.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /ac?siteid=7&pgid=refresh&fmtid=15140&tgt=t&visit=S&tmstp=")));
        banner.onDestroy();
    }

    @Test
    public void refreshFallingWhileExpandedComesAfterTheClose() throws Exception {
        AdServer server = AdServer.start();
        server.clearRequests();
        final SASBannerView banner = screenBanner();
        banner.setRefreshInterval(30);
        banner.loadAd(7, "expanded", 25090, true, "t", null);
        AdTests.until("first ad", () -> creative(banner) != null);
        final long first = banner.getCurrentAdElement().getInsertionId();
        // Expanding before the 30 s have passed makes the refresh fall due while the ad is
        // expanded.
        banner.expandFullScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A full interval has passed while expanded, yet only the first call exists, so the
        // refresh was held back.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /ac?")).count());
        banner.close();
        // The test only requires the refresh to arrive within one more interval after close; it
        // does not pin whether it comes at close or later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AdTests.until("refreshed ad", () -> banner.getCurrentAdElement().getInsertionId() != first);
        banner.onDestroy();
    }

    @Test
    public void loadsReplacedBeforeTheyEndLeaveNoLoader() {
        AdServer.start();
        final SASBannerView banner = screenBanner();
        // Two distinct loader views let the test tell which load put which loader into the banner.
        final View first = new View(banner.getContext());
        final View second = new View(banner.getContext());
        banner.setLoaderView(first);
        banner.loadAd(7, "loaders", 15140, true, "", null);
        // Changing the loader between loads makes the second and third loads use second, so first
        // must leave the banner once its load is replaced.
        banner.setLoaderView(second);
        banner.loadAd(7, "loaders", 15140, true, "", null);
        banner.loadAd(7, "loaders", 15140, true, "", null);
        // These checks run right after the loadAd calls, before any ad arrives: the replaced
        // loader is already gone and second is a direct child of the banner.
        assertNull(first.getParent());
        assertEquals(banner, second.getParent());
        // Waits for the last load's creative and for its loader to be taken down.
        AdTests.until("last ad", () -> creative(banner) != null && second.getParent() == null);
        // A further second on the main looper checks that nothing still pending puts either loader
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(first.getParent());
        assertNull(second.getParent());
    }

    @Test
    public void parallaxMovesATallCreativeWithTheScrollWithinTheMargins() {
        AdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // A 1000-pixel spacer puts the banner's top at y=1000 within the column, with 1000 more
        // pixels below so there is room to scroll past it.
        column.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000));
        final SASBannerView banner = new SASBannerView(activity);
        column.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        column.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000));
        scroll.addView(column);
        FrameLayout screen = new FrameLayout(activity);
        // The scroll view is 400 pixels high, the viewport within which the parallax margins
        // apply.
        screen.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(screen);
        banner.setParallaxMarginTop(50);
        // Margins of 50 and 100 in a 400-pixel viewport leave bounds 250 pixels high.
        banner.setParallaxMarginBottom(100);
        banner.setParallaxOffset(-100);
        banner.loadAd(7, "(parallax_banner)", 15140, true, "", null);
        AdTests.until("parallax ad", () -> creative(banner) != null);
        WebView creative = AdTests.find(banner, WebView.class);

        // the scroll's bounds are 50 to 300 within it, the banner's top is at 1000 - scrollY; Robolectric
        // draws no frame after a scroll, so the test runs the one a device would
        int[] scrollYs = {900, 850, 800, 700, 600, 1000, 1100};
        // While the banner lies fully inside the bounds (top from 50 to 200), the translation is
        // the offset minus the top's distance past 50. For example, scrollY 900 puts the top at
        // 100, giving -100 - 50 = -150. Outside that range the translation stays at -100 or -250.
        int[] translations = {-150, -200, -250, -250, -250, -100, -100};
        for (int i = 0; i < scrollYs.length; i++) {
            scroll.scrollTo(0, scrollYs[i]);
            scroll.getViewTreeObserver().dispatchOnPreDraw();
            // The creative stays measured at 600 pixels tall for every scroll position, six times
            // the 100-pixel banner.
            assertEquals(600, creative.getMeasuredHeight());
            assertEquals("scrollY " + scrollYs[i], translations[i], (int) creative.getTranslationY());
        }
        // the automatic offset centres the creative in the bounds: (250 - 600) / 2 below their top
        banner.setParallaxOffset(SASBannerView.SAS_PARALLAX_AUTOMATIC_OFFSET);
        scroll.scrollTo(0, 900);
        scroll.getViewTreeObserver().dispatchOnPreDraw();
        // At scrollY 900 the banner's top is 50 below the bounds' top, so the creative's -175
        // relative to the bounds becomes -175 - 50 = -225 relative to the banner.
        assertEquals(-225, (int) creative.getTranslationY());
    }

    @Test
    public void httpHelperBuildsTheAdCall() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SASDefaultHttpHelper helper = new SASDefaultHttpHelper(activity);
        // buildURL appends /ac and the query to the base URL and form-encodes values: "p g"
        // becomes "p+g", the target "k=v" becomes "k%3Dv", and true gives visit=M.
        String master = helper.buildURL("http://adserver.example", 3, "p g", 12167, "k=v", true);
        // The timestamp is read back from the built URL so the exact comparison does not depend on
        // the clock.
        String timestamp = master.substring(master.indexOf("&tmstp=") + 7);
        assertEquals("http://adserver.example/ac?siteid=3&pgid=p+g&fmtid=12167&tgt=k%3Dv&visit=M&tmstp=" + timestamp, master);
        // A non-master call ends with visit=S and the same tmstp value as the master call built
        // just before it.
        assertTrue(helper.buildURL("http://adserver.example", 3, "p", 12167, "", false).endsWith("&visit=S&tmstp=" + timestamp));
        // A page id that is itself an http URL is returned as is, with no ad call parameters
        // added.
        assertEquals("http://demo.example/wrapper?u=1", helper.buildURL("http://adserver.example", 3, "http://demo.example/wrapper?u=1", 12167, "", true));

        // buildPost targets the URL given and sets the helper's user agent; its JSON body keeps
        // the given appName and gains a connexion field.
        HttpPost post = helper.buildPost(master, new JSONObject().put("appName", "a"));
        assertEquals(master, post.getURI().toString());
        assertEquals(helper.mUserAgent, post.getFirstHeader("User-Agent").getValue());
        JSONObject device = new JSONObject(EntityUtils.toString(post.getEntity()));
        assertEquals("a", device.getString("appName"));
        assertTrue(device.has("connexion"));
    }
}
