package com.smartadserver.android.library.ui;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeVideoAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.ui.SphericalVideoView.SASSphericalVideoView;

import java.io.IOException;

/**
 * The video side of {@link SASAdView}: plays the video of a {@link SASNativeVideoAdElement} over the
 * whole ad view (full screen once the view is shown in its expand parent container), calls the
 * view's prepared and completion listeners, sends the video events, gives the reward when the video
 * ends, then shows the end card.
 */
public class SASVideoAdController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /** Video event sent when the video starts playing. */
    public static final int VIDEO_EVENT_START = 0;
    /** Video event sent when the video was played to its end. */
    public static final int VIDEO_EVENT_COMPLETE = 1;

    private static final String CONTAINER_TAG = "SASVideoAdController";

    private final SASAdView adView;
    private final SASNativeVideoAdElement adElement;
    private final FrameLayout container;
    private final SASVideoView videoView;

    /**
     * Called by the ad view for each ad it loads, on the main thread: removes the video of the
     * previous ad and, when the new ad has a video, puts its player over the ad view. The video
     * plays as soon as the view is on screen.
     */
    static void loadVideoAd(SASAdView adView, SASAdElement adElement) {
        View previous = adView.findViewWithTag(CONTAINER_TAG);
        if (previous != null) {
            adView.removeView(previous);
        }
        if (adElement instanceof SASNativeVideoAdElement) {
            new SASVideoAdController(adView, (SASNativeVideoAdElement) adElement);
        }
    }

    private SASVideoAdController(SASAdView adView, SASNativeVideoAdElement adElement) {
        this.adView = adView;
        this.adElement = adElement;

        container = new FrameLayout(adView.getContext());
        container.setTag(CONTAINER_TAG);
        container.setBackgroundColor(Color.BLACK);

        if (adElement.is360() && SASSphericalVideoView.isSupportedByCurrentDevice(adView.getContext())) {
            videoView = null;
            add360Player();
        } else {
            videoView = new SASVideoView(adView.getContext());
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setVideoPath(adElement.getVideoUrl());
            container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        adView.addView(container, new SASAdView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (adView.videoOnPreparedListener != null) {
            adView.videoOnPreparedListener.onPrepared(mp);
        }
        if (videoView != null) {
            videoView.start();
        } else {
            mp.start();
        }
        fireVideoEvent(VIDEO_EVENT_START);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (adView.videoOnCompletionListener != null) {
            adView.videoOnCompletionListener.onCompletion(mp);
        }
        fireVideoEvent(VIDEO_EVENT_COMPLETE);

        SASReward reward = adElement.getReward();
        if (reward != null) {
            for (SASAdView.OnRewardListener listener : adView.rewardListeners) {
                listener.onReward(reward);
            }
        }

        String endCardHtml = adElement.getEndCardHtml();
        if (endCardHtml != null && endCardHtml.length() > 0) {
            showEndCard(endCardHtml);
        }
    }

    /**
     * A player error is handled: no completion (hence no reward) follows, and no error dialog.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    /**
     * Replaces the video with the end card; a link followed in it opens through the ad view.
     */
    private void showEndCard(String endCardHtml) {
        WebView endCardView = new WebView(adView.getContext());
        endCardView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                adView.open(url);
                return true;
            }
        });
        endCardView.loadDataWithBaseURL(null, endCardHtml, "text/html", "UTF-8", null);
        container.removeAllViews();
        container.addView(endCardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        for (SASAdView.OnEndCardDisplayedListener listener : adView.endCardDisplayedListeners) {
            listener.onEndCardDisplayed(container);
        }
    }

    /**
     * Plays the 360 video in a {@link SASSphericalVideoView} with its reset button. As with the flat
     * video view, the media player goes with the window: a new one is made and prepared each time the
     * GL surface is ready on screen, and draws on the view's surface.
     */
    private void add360Player() {
        SASSphericalVideoView sphericalVideoView = new SASSphericalVideoView(adView.getContext()) {
            private MediaPlayer mediaPlayer;

            @Override
            protected void onGLSurfaceReady() {
                // on the GL thread, again each time the GL surface is created anew
                final Surface surface = surface();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.setSurface(surface);
                        } else if (isAttachedToWindow()) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnPreparedListener(SASVideoAdController.this);
                            mediaPlayer.setOnCompletionListener(SASVideoAdController.this);
                            mediaPlayer.setOnErrorListener(SASVideoAdController.this);
                            mediaPlayer.setSurface(surface);
                            try {
                                mediaPlayer.setDataSource(adElement.getVideoUrl());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                // nothing to play, as on a player error
                            }
                        }
                    }
                });
            }

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                resume();
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                pause();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        };
        SASVideo360ResetButton resetButton = new SASVideo360ResetButton(adView.getContext());
        sphericalVideoView.setResetButton(resetButton);
        container.addView(sphericalVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        container.addView(resetButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
    }

    private void fireVideoEvent(int eventType) {
        for (SASAdView.OnVideoEventListener listener : adView.videoEventListeners) {
            listener.onVideoEvent(eventType);
        }
    }
}
