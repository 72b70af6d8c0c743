/*
 * Tests SASPlayerActivity, the full-screen player started by an MRAID playVideo call. playVideo
 * reaches the controller through a new banner's WebView, calls playVideo with the given properties
 * and builds the player from the recorded intent. buttons finds controls by the bitmap they show,
 * and complete fires the video's completion listener. The checks follow the music stream volume in
 * AudioManager, which mute and unmute change, and whether the player finishes.
 */
package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.controller.mraid.SASMRAIDController;
import com.smartadserver.android.library.res.SASBitmapResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import adserver.AdTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SASPlayerActivityTest {

    private static final String URL = "http://adserver.example/video.mp4";

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * This AudioManager's music stream is the volume that the tests set and that the player's mute
     * and unmute change.
     */
    private final AudioManager audio = (AudioManager) host.getSystemService(Activity.AUDIO_SERVICE);
    private SASPlayerActivity player;
    private SASVideoView video;

    /** Plays the video through the creative's mraid.playVideo and opens the player it starts. */
    private void playVideo(String properties) {
        // The banner is never attached and no ad is loaded; only its MRAID bridge object is used.
        SASMRAIDController mraid = (SASMRAIDController) shadowOf(AdTests.find(new SASBannerView(host), WebView.class))
                .getJavascriptInterface("mraidbridge");
        mraid.playVideo(URL, properties);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SASPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // player and video are set here and are then used by buttons and complete.
        player = Robolectric.buildActivity(SASPlayerActivity.class, intent).setup().get();
        video = AdTests.find(player.getWindow().getDecorView(), SASVideoView.class);
        assertEquals(URL, shadowOf(video).getVideoPath());
    }

    /** The player's buttons showing that image. */
    private List<ImageView> buttons(Bitmap image) {
        List<ImageView> found = new ArrayList<ImageView>();
        // Only direct children of the video's parent are searched, and bitmaps are matched by
        // identity with the shared SASBitmapResources images.
        ViewGroup layout = (ViewGroup) video.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Any ImageView child found must hold a BitmapDrawable, otherwise the cast fails.
            if (layout.getChildAt(i) instanceof ImageView
                    && ((BitmapDrawable) ((ImageView) layout.getChildAt(i)).getDrawable()).getBitmap() == image) {
                found.add((ImageView) layout.getChildAt(i));
            }
        }
        return found;
    }

    private void complete() {
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void playVideoPlaysWithControlsAndExitsAtTheEnd() {
        // Starting at volume 7 lets the test check that playing keeps it and that unmute restores
        // exactly this level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // With null properties the video plays with controls and sound, and exits at the end.
        playVideo(null);
        assertTrue(video.isPlaying());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Pausing swaps the pause button for a play button, which the next line taps to resume.
        buttons(SASBitmapResources.PAUSE_BUTTON).get(0).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        buttons(SASBitmapResources.PLAY_BUTTON).get(0).performClick();
        assertTrue(video.isPlaying());

        // the button shows what a tap does: mute while the sound is on, unmute while it is off
        buttons(SASBitmapResources.MUTE_BUTTON).get(0).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        buttons(SASBitmapResources.UNMUTE_BUTTON).get(0).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After unmute there is exactly one mute button again, so the buttons are swapped in place
        // rather than added.
        assertEquals(1, buttons(SASBitmapResources.MUTE_BUTTON).size());
        // volume keys turned the sound off: shown muted, the unmute button gives a volume back
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The volume key release makes the player reread the stream volume, which is now 0, so it
        // shows as muted.
        player.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        buttons(SASBitmapResources.UNMUTE_BUTTON).get(0).performClick();
        // With the level left at 0 by the keys, unmute gives volume 5 instead of the earlier 7.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        complete();
        // Without loop, completion finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void mutedLoopingVideoWithoutControls() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        playVideo("{\"audio\":\"muted\",\"controls\":false,\"loop\":true,\"stopStyle\":\"normal\"}");
        // The "muted" audio property sets the stream volume to 0 as soon as playback starts.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // no play button, but a mute button to turn the sound on
        assertTrue(buttons(SASBitmapResources.PAUSE_BUTTON).isEmpty());
        buttons(SASBitmapResources.UNMUTE_BUTTON).get(0).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With loop on, completion restarts playback even after a pause, and the player stays
        // open.
        video.pause();
        complete();
        assertTrue(video.isPlaying());
        assertFalse(player.isFinishing());

        // The exit-fullscreen button is the way to leave a looping video, and tapping it finishes
        // the player.
        buttons(SASBitmapResources.EXITFULLSCREEN_BUTTON).get(0).performClick();
        assertTrue(player.isFinishing());
    }
}
