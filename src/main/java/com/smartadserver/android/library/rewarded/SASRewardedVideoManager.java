package com.smartadserver.android.library.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;

import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.mediation.SASMediationAdContent;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.model.SASNativeVideoAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

/**
 * <p>This class manages the Smart rewarded video ads.
 * To have rewarded videos, you need to setup your account properly on the Smart Server side.
 * Contact the smartAdserver support team for help.</p>
 *
 * <p>The first step is to call {@link #getInstance(Context)} to get an instance of the rewarded video manager,
 * and then call {@link #loadRewardedVideo(SASRewardedVideoPlacement)} to load an ad, and finally
 * {@link #showRewardedVideo(SASRewardedVideoPlacement, Activity)} to show it.</p>
 *
 * <p>
 * As loading & showing a rewarded video is an async process,
 * You'll be notified of the different steps of the process by calling your {@link SASRewardedVideoListener} methods.</p>
 *
 * <p/>You can call {@link #loadRewardedVideo(SASRewardedVideoPlacement)} before knowing when
 * the current video ad (if any) will expire. When
 * {@link #loadRewardedVideo(SASRewardedVideoPlacement)} is called, Smart SDK will first
 * look for a currently loaded ad that has not yet expired. If one is found, it
 * will return it immediately. In case no ad is found, SDK will send a request
 * to load a new one.
 * </p>
 *
 */
public class SASRewardedVideoManager {

    /**
     * There is one holder per placement. Holders are added on the first load and never removed, so
     * the lookups in the response proxy always find one.
     */
    private HashMap<SASRewardedVideoPlacement, InterstitialViewHolder> placementToInterstitialHolderMap = new HashMap<>();
    private Context context;
    private HandlerThread dedicatedThread;
    private Handler dedicatedHandler;
    private SASRewardedVideoListener rewardedVideoListener;

    private static SASRewardedVideoManager sharedInstance;

    private SASRewardedVideoManager(Context context) {
        this.context = context;

        // Display work posted by showRewardedVideoImpl runs on this thread, not on the thread that
        // calls the manager. The identity hash gives each manager's thread its own name.
        dedicatedThread = new HandlerThread("SASRewardedVideoManager-" + System.identityHashCode(this));
        dedicatedThread.start();
        dedicatedHandler = new Handler(dedicatedThread.getLooper());
    }

    /**
     * <p>Gets a reward video manager instance.</p>
     *
     * <p>Use this method to retrieve the single rewarded video manager that you can use to manage your Smart rewarded videos.</p>
     * <p>You should call this method and store the returned instance as early as possible in your application lifecycle,
     * preferably in the {@link Activity#onCreate} method of your first activity, to allow SDK
     * to start downloading phase as soon as possible.</p>
     *
     * @param context The current Context, kept by the manager to create its views.
     * @return The unique SASRewardedVideoManager instance
     */
    public static SASRewardedVideoManager getInstance(Context context) {
        // Only the first call creates the manager. The Context passed on later calls is ignored,
        // and the first one is kept to build every view.
        if (sharedInstance == null) {
            sharedInstance = new SASRewardedVideoManager(context);
        }
        return sharedInstance;
    }


    /**
     * Sets the SASRewardedVideoListener which will be notified of the loading and playing
     * result of the rewarded video.
     *
     * @param listener The SASRewardedVideoListener to notify of video events.
     */
    public void setRewardedVideoListener(SASRewardedVideoListener listener) {
        // A single listener serves every placement. Setting null silences all callbacks, because
        // each notification checks for null first.
        this.rewardedVideoListener = listener;
    }


    /**
     * <p>This method allows you to load a Smart rewarded video in background.</p>
     *
     * <p>The manager maintains one interstitial view holder for each placement,
     * to keep track of the ad(s) associated with the given placement.
     * You'll be informed of the success of the loading operation by
     * your SASRewardedVideoListener:</p>
     *
     * <p/>
     * <ul>
     * <li>If the ad is correctly loaded and ready to be shown, you will
     * receive a call to {@link SASRewardedVideoListener#onRewardedVideoAdLoadingCompleted(SASRewardedVideoPlacement, SASAdElement)}</li>
     * <li>If an error occurs during an ad loading, an onRewardedVideoAdLoadingFailed(SASRewardedVideoPlacement placement, Exception e) is fired
     * to notify you of the error.</li>
     * </ul>
     *
     * <p>You can call {@link #loadRewardedVideo(SASRewardedVideoPlacement)} before knowing when
     * the current video ad will expire. When
     * {@link #loadRewardedVideo(SASRewardedVideoPlacement)} is called, Smart SDK will first
     * look for a currently loaded ad. If one is found, SDK will check if it is not expired. If it does,
     * it will return this ad immediately. In case no ad is found or the ad is expired, SDK will send a request
     * to load a new one.
     * </p>
     *
     * @param rewardedVideoPlacement The placement for the loading
     */
    public void loadRewardedVideo(SASRewardedVideoPlacement rewardedVideoPlacement) {

        InterstitialViewHolder interstitialViewHolder = placementToInterstitialHolderMap.get(rewardedVideoPlacement);

        if (interstitialViewHolder == null) {
            // create a new holder matching the wanted ad place, and put it in the map
            interstitialViewHolder = new InterstitialViewHolder();
            placementToInterstitialHolderMap.put(rewardedVideoPlacement, interstitialViewHolder);
        }

        // The showing check comes before the validity check, so a load during display reports a
        // failure and leaves the displayed ad alone.
        if (interstitialViewHolder.isShowing) {
            if (rewardedVideoListener != null) {
                SASException exception = new SASException("A rewarded video ad is currently being displayed, please wait for the current ad to be dismissed before loading a new one");
                rewardedVideoListener.onRewardedVideoAdLoadingFailed(rewardedVideoPlacement, exception);
            }
        } else if (interstitialViewHolder.hasRewardedVideo()) {
            // there is already an ad with a valid rewarded video.
            // if it is ready, it means that the ad was not shown. No new ad needed.
            if (rewardedVideoListener != null) {
                // notify the rewardedVideoListener
                rewardedVideoListener.onRewardedVideoAdLoadingCompleted(rewardedVideoPlacement, interstitialViewHolder.rewardedInterstitialView.getCurrentAdElement());
            }
        } // else: the existing ad is not a rewarded one or is expired or there was no ad, a new one has to be loaded
        else {
            // A new proxy is created for each load and carries the requested placement. Responses
            // find their holder again through the map.
            AdResponseHandlerProxy adResponseHandlerProxy = new AdResponseHandlerProxy(rewardedVideoPlacement);

            // an ad was not yet put in the interstitial view, or it was there but is expired now, load a new one
            interstitialViewHolder.loadAd(rewardedVideoPlacement.getSiteId(), rewardedVideoPlacement.getPageId(), rewardedVideoPlacement.getFormatId(), rewardedVideoPlacement.getTarget(), adResponseHandlerProxy);
        }
    }

    /**
     * <p>This method tries to show a rewarded video that was previously loaded.</p>
     *
     * <p>To know when an ad is ready, wait for the call to your SASRewardedVideoListener's
     * {@link SASRewardedVideoListener#onRewardedVideoAdLoadingCompleted(SASRewardedVideoPlacement, SASAdElement) onRewardedVideoAdLoadingCompleted()}</p>
     *
     * <p>The ad provided with this receiver must have been loaded with the same placement, for it to be shown.
     * The ad must have been loaded and not previously shown, otherwise it will be discarded.</p>
     * <p>If there is no rewarded ad or the current ad is expired, the listener's onRewardedVideoPlaybackError() is called.</p>
     *
     * <p>A rewarded video ad can be displayed by calling this method if
     * - the last call to {@link #loadRewardedVideo(SASRewardedVideoPlacement)} have been completed
     * - the current ad has not yet expired at the call time.</p>
     *
     * <p>To be sure to be allowed to show an ad at a given time, check the condition
     * with a call of {@link #hasRewardedVideo(SASRewardedVideoPlacement)}.</p>
     *
     * <p>Please note that the ad will be displayed to a full screen Activity automatically handled by SDK.</p>
     *
     * <p>You'll be notified of any user action or video playback error during showing
     * for your specific management. Please note that if a playback fails,
     * you'll still have to call {@link #loadRewardedVideo(SASRewardedVideoPlacement)} to reload a new rewarded ad.</p>
     *
     * @param rewardedVideoPlacement The placement from where the ad was loaded.
     * @param activity               The {@link Activity} in which the ad will be shown
     */
    public void showRewardedVideo(SASRewardedVideoPlacement rewardedVideoPlacement, Activity activity) {
        InterstitialViewHolder interstitialViewHolder = placementToInterstitialHolderMap.get(rewardedVideoPlacement);

        if (interstitialViewHolder != null && interstitialViewHolder.hasRewardedVideo() && !interstitialViewHolder.isShowing) {
            // show the rewarded view in a separate full screen activity
            Intent rewardedVideoIntent = new Intent(activity, SASRewardedVideoActivity.class);
            // The Activity only opens the display screen. The ad is shown later, when
            // SASRewardedVideoActivity calls showRewardedVideoImpl with the placement extra.
            rewardedVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //add parameters in intent
            rewardedVideoIntent.putExtra("placement", rewardedVideoPlacement);
            activity.startActivity(rewardedVideoIntent);
        } else {
            if (rewardedVideoListener != null) {

                String wrongStatusMessage = "No rewarded video ad to show, or the current ad has expired. Please load a new rewarded video";
                // When both flags are set, the loading message takes precedence over the showing
                // message.
                if (interstitialViewHolder != null && interstitialViewHolder.isLoading) {
                    wrongStatusMessage = "A rewarded video is currently loading, please wait for the onRewardedVideoAdLoadingCompleted() to be called before trying to show it";
                } else if (interstitialViewHolder != null && interstitialViewHolder.isShowing) {
                    wrongStatusMessage = "A rewarded video is currently being displayed, please wait for the onRewardedVideoClosed() to be called before trying to show it";
                }
                rewardedVideoListener.onRewardedVideoPlaybackError(rewardedVideoPlacement, new SASAdDisplayException(wrongStatusMessage));
            }
        }
    }

    /**
     * This method is used by the {@link SASRewardedVideoActivity} to show a rewarded video.
     * Here the real showing is done from the Activity.
     *
     * @param placement the rewarded ad placement.
     * @param activity  the activity in which the rewarded video is opened.
     */
    void showRewardedVideoImpl(final SASRewardedVideoPlacement placement, final Activity activity) {
        final InterstitialViewHolder holder = placementToInterstitialHolderMap.get(placement);
        if (holder != null) {
            // The holder checks validity again on the dedicated thread, because its state may
            // change between startActivity and this post. If no holder exists for the placement,
            // nothing is posted and the listener is not told.
            dedicatedHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.showRewardedVideo(activity, placement);
                    } catch (SASAdDisplayException e) {
                        holder.isShowing = false; // Mark view as not showing as display operation failed. If not set, it won't be allowed to show ad again.
                        holder.wasShown = true; // The ad should not be shown again even if display operation failed. So mark it as already shown.
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardedVideoPlaybackError(placement, e);
                        }
                    }
                }
            });
        }
    }

    /**
     * <p>Allow to know if there is a rewarded video ad loaded for the given placement.</p>
     *
     * <p>Note that this method won't start a loading process if there is no ad loaded. To do it, you'll have to call
     * {@link #loadRewardedVideo(SASRewardedVideoPlacement)}.</p>
     *
     * @param rewardedVideoPlacement The placement
     * @return true if a rewarded video is loaded for this placement, false otherwise
     */
    public boolean hasRewardedVideo(SASRewardedVideoPlacement rewardedVideoPlacement) {

        // This returns false when the placement has never been loaded.
        boolean returnValue = false;
        InterstitialViewHolder interstitialViewHolder = placementToInterstitialHolderMap.get(rewardedVideoPlacement);

        if (interstitialViewHolder != null) {
            returnValue = interstitialViewHolder.hasRewardedVideo();
        }

        return returnValue;
    }

    /**
     * <p>Return an associated reward if the loaded rewarded video has one specified.</p>
     * <p>Loaded ad must not be expired to have an associated reward.</p>
     *
     * @param rewardedVideoPlacement The placement
     * @return an associated reward if the loaded rewarded video has one specified, null otherwise
     */
    public SASReward getReward(SASRewardedVideoPlacement rewardedVideoPlacement) {
        // This returns null when the placement has no holder, or when its ad is expired, already
        // shown or not loaded.
        SASReward returnValue = null;
        InterstitialViewHolder interstitialViewHolder = placementToInterstitialHolderMap.get(rewardedVideoPlacement);

        if (interstitialViewHolder != null) {
            returnValue = interstitialViewHolder.getReward();
        }

        return returnValue;
    }

    // ****** inner Classes *******

    private class AdResponseHandlerProxy implements SASAdView.AdResponseHandler {

        // placement currently requested
        SASRewardedVideoPlacement rewardedVideoPlacement;

        private AdResponseHandlerProxy(SASRewardedVideoPlacement rewardedVideoPlacement) {
            this.rewardedVideoPlacement = rewardedVideoPlacement;
        }

        @Override
        public void adLoadingCompleted(SASAdElement adElement) {
            // forward loading completed if the loaded ad is a valid rewarded video, report a failure otherwise
            InterstitialViewHolder interstitialViewHolder = placementToInterstitialHolderMap.get(rewardedVideoPlacement);
            // isLoaded must be set before hasRewardedVideo() is called, because that method
            // returns false while isLoaded is false. isLoading stays true until one of the two
            // branches clears it.
            interstitialViewHolder.isLoaded = true;
            if (interstitialViewHolder.hasRewardedVideo()) {
                interstitialViewHolder.isLoading = false;
                // notify rewardedVideoListener
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdLoadingCompleted(rewardedVideoPlacement, adElement);
                }
            } else {
                // Reusing adLoadingFailed both notifies the listener and clears isLoading.
                // isLoaded stays true, but hasRewardedVideo() already returns false for this ad.
                adLoadingFailed(new SASException("The ad received is not a valid rewarded video or is already expired. Check that your placement is correct and that your template is up to date."));
            }
        }

        @Override
        public void adLoadingFailed(Exception e) {
            // forward loading failed
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdLoadingFailed(rewardedVideoPlacement, e);
            }
            // A holder is always present here, because the proxy is created only after its
            // placement has been put in the map.
            InterstitialViewHolder interstitialViewHolder = placementToInterstitialHolderMap.get(rewardedVideoPlacement);
            interstitialViewHolder.isLoading = false;
        }
    }

    /**
     * Internal class to hold the interstitial view for an Ad placement.
     */
    private class InterstitialViewHolder {

        private SASRewardedInterstitialView rewardedInterstitialView;

        // current ad reference date.
        private long lastCallTime = 0;

        // keeping track of showing state.
        private boolean isShowing = false;
        // keeping track of showing state. If ad is shown or its display failed, then ad is not reusable anymore.
        private boolean wasShown = false;
        // to keep track if the view was loaded
        private boolean isLoaded = false;
        // to keep track if the holder is currently running load process
        private boolean isLoading = false;

        private MediaPlayer currentMediaPlayer = null;

        private InterstitialViewHolder() {
        }

        /**
         * Loads the rewarded ad for the holder
         *
         * @param siteId
         * @param pageId
         * @param formatId
         * @param target
         */
        private void loadAd(int siteId, String pageId, int formatId, String target, AdResponseHandlerProxy adResponseHandlerProxy) {
            // The TTL is counted from the time the load is requested, not from when the response
            // arrives.
            lastCallTime = System.currentTimeMillis();

            // Resetting these flags makes the newly loaded ad showable, and keeps
            // hasRewardedVideo() false until loading completes.
            wasShown = false;

            isLoaded = false;
            isLoading = true;
            // the player of the previous ad is not this one's
            currentMediaPlayer = null;

            // Listeners are attached only when the view is first created. Every later load on this
            // holder reuses them, along with the placement captured from the first load.
            final SASRewardedVideoPlacement currentPlacement = new SASRewardedVideoPlacement(siteId, pageId, formatId, target);

            // AdResponseHandlerProxy will relay events to the rewardedVideoListener
            if (rewardedInterstitialView == null) {
                rewardedInterstitialView = new SASRewardedInterstitialView(context) {

                    @Override
                    public void open(String url) {
                        super.open(url);
                        // Override open() to know when an ad was clicked. When click is detected, notify rewardedVideoListener to forward the event.
                        if (SASRewardedVideoManager.this.rewardedVideoListener != null) {
                            SASRewardedVideoManager.this.rewardedVideoListener.onRewardedVideoClicked(currentPlacement, url);
                        }
                    }

                    @Override
                    protected void onDetachedFromWindow() {
                        // mark view as not showing state
                        InterstitialViewHolder.this.isShowing = false;
                        if (SASRewardedVideoManager.this.rewardedVideoListener != null) {
                            // forwarding the closed event
                            SASRewardedVideoManager.this.rewardedVideoListener.onRewardedVideoClosed(currentPlacement);
                        }
                        super.onDetachedFromWindow();
                    }
                };

                rewardedInterstitialView.addVideoEventListener(new SASAdView.OnVideoEventListener() {
                    @Override
                    public void onVideoEvent(int eventType) {
                        if (rewardedVideoListener != null) {
                            // forwarding video events
                            rewardedVideoListener.onRewardedVideoEvent(currentPlacement, eventType);
                        }
                    }
                });

                rewardedInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                        switch (stateChangeEvent.getType()) {
                            // the expanded state marks the ad as shown
                            case SASAdView.STATE_EXPANDED:
                                // Once wasShown is set, hasRewardedVideo() returns false, so the
                                // same ad cannot be shown twice. A new load is required.
                                wasShown = true;
                                break;
                            default:
                                break;
                        }
                    }
                });

                rewardedInterstitialView.addRewardListener(new SASAdView.OnRewardListener() {
                    @Override
                    public void onReward(SASReward sasReward) {
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardReceived(currentPlacement, sasReward);
                        }
                    }
                });

                rewardedInterstitialView.setVideoOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (rewardedVideoListener != null) {
                            if (isShowing) {
                                // prepared once the show began (the video view prepares on screen)
                                rewardedVideoListener.onRewardedVideoMediaPlayerPrepared(currentPlacement, mp, rewardedInterstitialView, rewardedInterstitialView.getCurrentAdElement());
                            } else {
                                // The player is kept only if a listener was set when the video was
                                // prepared; it is reported at the show.
                                currentMediaPlayer = mp;
                            }
                        }
                    }
                });

                rewardedInterstitialView.setVideoOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (rewardedVideoListener != null) {
                            // notify the rewardedVideoListener
                            rewardedVideoListener.onRewardedVideoMediaPlayerCompleted(currentPlacement, mp, rewardedInterstitialView, rewardedInterstitialView.getCurrentAdElement());
                        }
                    }
                });

                rewardedInterstitialView.addEndCardDisplayedListener(new SASAdView.OnEndCardDisplayedListener() {
                    @Override
                    public void onEndCardDisplayed(ViewGroup endCardView) {
                        if (rewardedVideoListener != null) {
                            // notify the rewardedVideoListener
                            rewardedVideoListener.onRewardedVideoEndCardDisplayed(currentPlacement, endCardView, rewardedInterstitialView.getCurrentAdElement());
                        }
                    }
                });
            }

            // load the ad in our interstitial view instance
            rewardedInterstitialView.loadAd(siteId, pageId, formatId, true, target, adResponseHandlerProxy, 10000);
        }

        /**
         * To see if is there a rewarded video in already loaded ad.
         *
         * @return whether there is a valid loaded rewarded video.
         */
        private boolean hasRewardedVideo() {
            boolean returnValue = false;

            if (rewardedInterstitialView != null) {
                // No ad is valid until loading has completed for the current request.
                if (isLoaded) {
                    // if there is a loaded ad, check if it is not expired
                    SASAdElement currentAdElement = rewardedInterstitialView.getCurrentAdElement();
                    if (!wasShown) {
                        if (currentAdElement instanceof SASNativeVideoAdElement) {
                            // check the expiration date
                            long ttl = ((SASNativeVideoAdElement) currentAdElement).getAdTTL();
                            if (ttl > 0) {
                                // The TTL is in seconds. For example, a TTL of 300 with a load at
                                // time T (in ms) gives an expiration of T + 300000.
                                long expirationTime = lastCallTime + ttl * 1000;
                                long currentTime = System.currentTimeMillis();
                                // ad TTL not reached, the ad is still valid
                                returnValue = (currentTime < expirationTime);
                            } else {
                                // invalid ad if the ttl <= 0
                                returnValue = false;
                            }
                        } else {
                            // check if it is mediation based video
                            SASMediationAdElement mediationAdElement = currentAdElement.getSelectedMediationAd();
                            // If there is no mediation ad or no mediation content, the result
                            // stays false.
                            if (mediationAdElement != null) {
                                SASMediationAdContent mediationAdContent = mediationAdElement.getMediationAdContent();
                                if (mediationAdContent != null) {
                                    returnValue = mediationAdContent.hasRewardedVideo();
                                }
                            }
                        }
                    } // wasShown
                } // isLoaded
            }

            return returnValue;
        }

        /**
         * To play an already loaded rewarded video ad if it is still valid.
         *
         * @param activity The Activity in which the rewarded video will be displayed
         */
        private void showRewardedVideo(Activity activity, final SASRewardedVideoPlacement placement) throws SASAdDisplayException {

            // don't let the user show the video when it doesn't exist, is expired or was already shown
            if (!hasRewardedVideo()) {
                // showRewardedVideoImpl catches this, marks the ad as shown and reports a playback
                // error.
                throw new SASAdDisplayException("No rewarded video ad to show, or the current ad has expired. Please load a new rewarded video");
            }

            // isShowing is set before the activity check. If the activity is null, the exception
            // below is caught by the caller, which resets isShowing.
            isShowing = true;

            if (activity != null) {

                rewardedInterstitialView.showRewardedVideo(activity);
                // The prepared callback fires here only if the player was prepared before the
                // show. It is posted to the UI thread because this method runs on the dedicated
                // thread.
                if (rewardedVideoListener != null && currentMediaPlayer != null) {
                    rewardedInterstitialView.executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            rewardedVideoListener.onRewardedVideoMediaPlayerPrepared(placement, currentMediaPlayer, rewardedInterstitialView, rewardedInterstitialView.getCurrentAdElement());
                        }
                    });
                }

            } else {
                throw new SASAdDisplayException("The activity in which the rewarded video will be shown can not be null.");
            }

        }

        /**
         * This releases the view. The player is not released; only the reference to it is dropped.
         */
        public void onDestroy() {
            if (rewardedInterstitialView != null) {
                rewardedInterstitialView.onDestroy();
            }

            if (currentMediaPlayer != null) {
                currentMediaPlayer = null;
            }
        }

        public SASReward getReward() {
            SASReward result = null;
            // The result is null whenever no valid, unshown, unexpired ad is loaded.
            // a mediation ad has no reward of its own
            if (hasRewardedVideo() && rewardedInterstitialView.getCurrentAdElement() instanceof SASNativeVideoAdElement) {
                result = ((SASNativeVideoAdElement) rewardedInterstitialView.getCurrentAdElement()).getReward();
            }
            return result;
        }
    }

}
