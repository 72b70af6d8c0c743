package com.smartadserver.android.library.rewarded;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASReward;

/**
 * Listener handed to {@link SASRewardedVideoManager#setRewardedVideoListener(SASRewardedVideoListener)}
 * to be told of the loading and showing of rewarded video ads, placement by placement.
 */
public interface SASRewardedVideoListener {

    /** A rewarded video ad is loaded and can be shown. */
    void onRewardedVideoAdLoadingCompleted(SASRewardedVideoPlacement placement, SASAdElement adElement);

    /** The loading failed, or its answer is no valid rewarded video. */
    void onRewardedVideoAdLoadingFailed(SASRewardedVideoPlacement placement, Exception exception);

    /** The ad could not be shown (none loaded, loading, showing, expired or a display failure). */
    void onRewardedVideoPlaybackError(SASRewardedVideoPlacement placement, Exception exception);

    /** The shown ad was closed. */
    void onRewardedVideoClosed(SASRewardedVideoPlacement placement);

    /** The shown ad was clicked, opening the given url. */
    void onRewardedVideoClicked(SASRewardedVideoPlacement placement, String url);

    /** A video event (see {@link com.smartadserver.android.library.ui.SASVideoAdController}) occurred. */
    void onRewardedVideoEvent(SASRewardedVideoPlacement placement, int videoEvent);

    /** The video was watched to its end: the user earns the reward. */
    void onRewardReceived(SASRewardedVideoPlacement placement, SASReward reward);

    /** The video player was prepared. */
    void onRewardedVideoMediaPlayerPrepared(SASRewardedVideoPlacement placement, MediaPlayer mediaPlayer, ViewGroup videoContainer, SASAdElement adElement);

    /** The video played to its end. */
    void onRewardedVideoMediaPlayerCompleted(SASRewardedVideoPlacement placement, MediaPlayer mediaPlayer, ViewGroup videoContainer, SASAdElement adElement);

    /** The end card is shown in the given view, after the video. */
    void onRewardedVideoEndCardDisplayed(SASRewardedVideoPlacement placement, ViewGroup endCardView, SASAdElement adElement);
}
