/*
 * Tests SASRewardedVideoManager's load and show cycle: loading a placement, showing it through
 * SASRewardedVideoActivity, playback, reward and close. It also covers the errors given for ads
 * that are missing, loading, displayed, expired or invalid. setUp resets the manager's shared
 * instance and installs a proxy listener that turns each callback into a string in events, so each
 * test ends by comparing the ordered list. load waits for the next callback of any kind, and show
 * builds the activity the manager started and waits for the ad view to appear on its screen.
 * Playback is driven by calling the video view shadow's prepared and completion listeners by hand.
 */
package com.smartadserver.android.library.rewarded;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASCloseButton;
import com.smartadserver.android.library.ui.SASVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;
import adserver.AdTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SASRewardedVideoManagerTest {

    private static final String LOADED = "onRewardedVideoAdLoadingCompleted";
    /**
     * The proxy keeps only the error message up to its first comma or period, so this is all that
     * is logged of the no-ad error.
     */
    private static final String NONE = "onRewardedVideoPlaybackError:No rewarded video ad to show";

    /** Listener calls: method name, then the message (to its first comma or period) or the value told. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds the MediaPlayer that each onRewardedVideoMediaPlayerPrepared call received as its
     * second argument, in order.
     */
    private final List<MediaPlayer> preparedPlayers = new CopyOnWriteArrayList<>();
    /**
     * Set by show, so a test can reach the last rewarded activity it opened.
     */
    private ActivityController<SASRewardedVideoActivity> rewardedController;
    private AdServer server;
    private SASRewardedVideoManager manager;
    private Activity activity;

    @Before
    public void setUp() {
        server = AdServer.start();
        // a new manager for each test, made with this test's application
        ReflectionHelpers.setStaticField(SASRewardedVideoManager.class, "sharedInstance", null);
        manager = SASRewardedVideoManager.getInstance(RuntimeEnvironment.getApplication());
        // Every listener method comes through here, and its last argument decides the suffix: an
        // exception's trimmed message, an Integer or SASReward via toString, otherwise none. For
        // example, onRewardedVideoEvent with 0 is logged as "onRewardedVideoEvent:0".
        manager.setRewardedVideoListener((SASRewardedVideoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SASRewardedVideoListener.class}, (proxy, method, args) -> {
                    Object last = args[args.length - 1];
                    String told = last instanceof Exception ? ((Exception) last).getMessage().split("[,.]")[0]
                            : last instanceof Integer || last instanceof SASReward ? last.toString() : null;
                    events.add(method.getName() + (told != null ? ":" + told : ""));
                    if (method.getName().equals("onRewardedVideoMediaPlayerPrepared")) {
                        preparedPlayers.add((MediaPlayer) args[1]);
                    }
                    return null;
                }));
        // This plain activity is the host from which the manager starts the rewarded activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SASRewardedVideoPlacement load(String pageId, int formatId) {
        SASRewardedVideoPlacement placement = new SASRewardedVideoPlacement(1, pageId, formatId, "t");
        // load counts the events before loading and waits for one more of any kind, success or
        // failure; it does not check which.
        int before = events.size();
        manager.loadRewardedVideo(placement);
        AdTests.until("loading of " + pageId, () -> events.size() > before);
        return placement;
    }

    /** Shows the ad of placement as the manager does, returning the rewarded activity once the ad is on its screen. */
    private Activity show(SASRewardedVideoPlacement placement) {
        manager.showRewardedVideo(placement, activity);
        // Robolectric only records the started intent, so the test builds the rewarded activity
        // itself from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SASRewardedVideoActivity.class.getName(), intent.getComponent().getClassName());
        rewardedController = Robolectric.buildActivity(SASRewardedVideoActivity.class, intent).setup();
        Activity rewarded = rewardedController.get();
        AdTests.until("ad shown", () -> AdTests.find(rewarded.getWindow().getDecorView(), SASRewardedInterstitialView.class) != null);
        return rewarded;
    }

    private boolean requested(String path) {
        // This is a substring match, so a path also matches when it appears anywhere in a logged
        // request line.
        return server.requests().stream().anyMatch(request -> request.contains(path));
    }

    @Test
    public void loadThenShowPlaysTheVideoGivesTheRewardThenCloses() {
        // Clearing the log makes the /imp checks below see only this test's requests.
        server.clearRequests();
        SASRewardedVideoPlacement placement = load("rewarded", 31415);
        assertTrue(manager.hasRewardedVideo(placement));
        SASReward reward = manager.getReward(placement);
        assertEquals("coins", reward.getCurrency());
        // A delta of 0 requires the amount to be exactly 5.
        assertEquals(5, reward.getAmount(), 0);
        // Loading alone records no impression; /imp shows up only after the video has played.
        assertFalse(requested("/imp"));

        Activity rewarded = show(placement);
        View screen = rewarded.getWindow().getDecorView();
        SASVideoView video = AdTests.find(screen, SASVideoView.class);
        ShadowVideoView player = shadowOf(video);
        assertEquals("http://adserver.example/video.mp4", player.getVideoPath());
        ViewGroup videoContainer = (ViewGroup) video.getParent();
        // The prepared and completion listeners are called by hand, with null as the MediaPlayer
        // argument.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnCompletionListener().onCompletion(null);
        // After completion, the reward text appears in the creative held by the video's container.
        assertTrue(AdTests.creative(videoContainer).contains("Reward of 5 coins"));
        AdTests.until("impression", () -> requested("/imp"));

        AdTests.find(screen, SASCloseButton.class).performClick();
        AdTests.until("closed", rewarded::isFinishing);
        // Closing uses up the ad, so the next show fails and adds NONE at the end of the list.
        assertFalse(manager.hasRewardedVideo(placement));
        manager.showRewardedVideo(placement, activity);
        // Playback events 0 and 1 bracket the completion, and the reward comes before the end
        // card.
        assertEquals(Arrays.asList(LOADED, "onRewardedVideoMediaPlayerPrepared", "onRewardedVideoEvent:0", "onRewardedVideoMediaPlayerCompleted",
                "onRewardedVideoEvent:1", "onRewardReceived:" + reward, "onRewardedVideoEndCardDisplayed",
                "onRewardedVideoClosed", NONE), events);
    }

    @Test
    public void twoShowsInARowEachReportTheirOwnPreparedPlayer() {
        SASRewardedVideoPlacement placement = load("rewarded", 31415);
        // Distinct MediaPlayer objects let the test check that each show reports the player its
        // own prepared call received.
        MediaPlayer first = new MediaPlayer();
        shadowOf(AdTests.find(show(placement).getWindow().getDecorView(), SASVideoView.class)).getOnPreparedListener().onPrepared(first);
        // The first show is closed before loading again so the placement can be shown a second
        // time.
        AdTests.find(rewardedController.get().getWindow().getDecorView(), SASCloseButton.class).performClick();
        load("rewarded", 31415);
        MediaPlayer second = new MediaPlayer();
        shadowOf(AdTests.find(show(placement).getWindow().getDecorView(), SASVideoView.class)).getOnPreparedListener().onPrepared(second);
        // The second prepared callback may arrive after this point, so the test waits for it
        // before comparing.
        AdTests.until("second show", () -> preparedPlayers.size() >= 2);
        assertEquals(Arrays.asList(first, second), preparedPlayers);
    }

    @Test
    public void backLeavesTheAdSoTheNextShowClosesHidden() {
        SASRewardedVideoPlacement placement = load("rewarded", 31415);
        SASRewardedInterstitialView view = AdTests.find(show(placement).getWindow().getDecorView(), SASRewardedInterstitialView.class);
        // Pressing back and then driving the rewarded activity through pause, stop and destroy
        // leaves the ad without using the close button.
        rewardedController.get().onBackPressed();
        rewardedController.pause().stop().destroy();
        // Leaving by back leaves the ad view no longer expanded.
        assertFalse(view.isExpanded());

        load("rewarded", 31415);
        Activity rewarded = show(placement);
        List<Integer> states = new CopyOnWriteArrayList<>();
        // The listener goes on the first show's view. Closing the second show reports exactly one
        // event on it, HIDDEN, and that view ends with no parent.
        view.addStateChangeListener(event -> states.add(event.getType()));
        AdTests.find(rewarded.getWindow().getDecorView(), SASCloseButton.class).performClick();
        assertEquals(Arrays.asList(SASAdView.STATE_HIDDEN), states);
        assertNull(view.getParent());
    }

    @Test
    public void loadsOnlyWhenNeededAndShowsOnlyALoadedUnexpiredAd() {
        SASRewardedVideoPlacement placement = load("rewarded", 31415);
        server.clearRequests();
        // Loading an already loaded placement again reports loaded at once (the second LOADED in
        // the list) without sending any /ac request.
        manager.loadRewardedVideo(placement);
        assertFalse(requested("/ac"));

        // This placement differs from the loaded one only in its target, so it counts as never
        // loaded and gives NONE.
        manager.showRewardedVideo(new SASRewardedVideoPlacement(1, "rewarded", 31415, "never loaded"), activity);
        SASRewardedVideoPlacement other = new SASRewardedVideoPlacement(1, "other", 31415, "t");
        manager.loadRewardedVideo(other);
        // Showing right after load, while the ad is still loading, fails with the "currently
        // loading" error; the load then completes as the fifth event.
        manager.showRewardedVideo(other, activity);
        AdTests.until("other loaded", () -> events.size() == 5);

        show(placement);
        // While an ad is being displayed, both loading and showing fail with their "currently
        // being displayed" errors.
        manager.loadRewardedVideo(placement);
        manager.showRewardedVideo(placement, activity);

        // the ad of other was loaded 301 s ago, past its TTL of 300 s (the manager reads the real clock)
        Object holder = ReflectionHelpers.<Map<?, ?>>getField(manager, "placementToInterstitialHolderMap").get(other);
        // Moving the stored load time back 301000 ms expires the ad without waiting, so this show
        // reports NONE.
        ReflectionHelpers.setField(holder, "lastCallTime", ReflectionHelpers.<Long>getField(holder, "lastCallTime") - 301000);
        manager.showRewardedVideo(other, activity);
        assertEquals(Arrays.asList(LOADED, LOADED, NONE,
                "onRewardedVideoPlaybackError:A rewarded video is currently loading", LOADED,
                "onRewardedVideoAdLoadingFailed:A rewarded video ad is currently being displayed",
                "onRewardedVideoPlaybackError:A rewarded video is currently being displayed", NONE), events);
    }

    @Test
    public void invalidAnswersFailAndMediationShowsThroughTheAdapter() {
        load("no video", 12167);
        // The first two loads each end in the same invalid-ad failure, as the list checked at the
        // end shows.
        load("ttl0", 31415);
        SASRewardedVideoPlacement mediation = load("mediation", 31415);
        assertTrue(manager.hasRewardedVideo(mediation));
        // The mediation ad counts as loaded even though it carries no reward object.
        assertNull(manager.getReward(mediation));
        show(mediation);
        // The adapter's show is visible only through a log under its tag, so the test waits for
        // that log.
        AdTests.until("adapter shown", () -> !ShadowLog.getLogsForTag("PlainNetworkAdapter").isEmpty());
        String invalid = "onRewardedVideoAdLoadingFailed:The ad received is not a valid rewarded video or is already expired";
        assertEquals(Arrays.asList(invalid, invalid, LOADED), events);
    }
}
