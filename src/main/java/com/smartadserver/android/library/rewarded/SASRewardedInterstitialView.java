package com.smartadserver.android.library.rewarded;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.mediation.SASMediationAdContent;
import com.smartadserver.android.library.model.SASMediationAdElement;

/**
 * <p>
 * A subclass of {@link SASInterstitialView} used by the {@link SASRewardedVideoManager} to display rewarded video ads
 * in a full screen Activity.
 * </p>
 */
public class SASRewardedInterstitialView extends SASInterstitialView {

    /**
     * The Activity in which the video ad is shown. It is finished when the view is removed from the window
     * or when the display fails.
     */
    private Activity currentActivity = null;

    /**
     * Creates an instance of {@link SASRewardedInterstitialView}.
     *
     * @param context The current Context
     */
    public SASRewardedInterstitialView(Context context) {
        // The flag is set in the constructor, so it is in place before the first load on this
        // view.
        super(context);
        this.delayedDisplay = true;
    }

    /**
     * This method is used by the {@link SASRewardedVideoManager} to show a video. Avoid using in other situations.
     * Here the real showing is done from the Manager while showing the activity with
     * the {@link SASRewardedVideoActivity}.
     *
     * @param inActivity the activity in which the default video player will be displayed
     * @throws SASAdDisplayException if a fatal error occurs when showing the Activity
     */

    synchronized void showRewardedVideo(Activity inActivity) throws SASAdDisplayException {
        // set content view to root parent of the view (i.e. the whole screen)
        FrameLayout rewardedVideoContainer = (FrameLayout) inActivity.getWindow().getDecorView();
        // set the view to be expanded into parent view = rewardedVideoContainer
        setExpandParentContainer(rewardedVideoContainer);

        try {
            // when the proxy handler exists, we can just display the interstitial by calling showInterstitial() of the proxy
            if (currentProxyHandler != null) {
                // The Activity is stored before the show call, so that if that call throws, the
                // catch block can still finish it.
                currentActivity = inActivity;
                currentProxyHandler.showInterstitial(false);

                // check if we use a mediation ad
                SASMediationAdElement mediationAd = getCurrentAdElement().getSelectedMediationAd();
                if (mediationAd != null) {
                    SASMediationAdContent mediationAdContent = mediationAd.getMediationAdContent();
                    if (mediationAdContent != null) {
                        // A mediation-based ad was provided, call the mediation SDKs content's show() method to tell the mediation SDK that the interstitial ad is being displayed for real
                        mediationAdContent.show();
                    }
                }

                // This override is empty, so calling the parent method here is the only way
                // impressions get sent.
                super.fireImpressionPixels();

                // Clearing the handler makes any later call skip the display, the mediation show()
                // and the impression pixels.
                currentProxyHandler = null;
            }
        } catch (SASAdDisplayException e) {
            // Finish the host Activity before rethrowing, so it does not stay open with nothing
            // shown in it.
            finishActivity();
            throw e;
        }
    }

    private void finishActivity() {
        if (currentActivity != null) {
            // The field is cleared before finish(), so any later call, including one from
            // onDetachedFromWindow, does nothing.
            Activity activity = currentActivity;
            currentActivity = null;
            activity.finish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // finish the Activity after the view removed from window
        finishActivity();
    }

    /**
     * Impressions are fired only from showRewardedVideo, through the parent method, once the ad is
     * displayed.
     */
    @Override
    protected void fireImpressionPixels() {
        // impressions are not sent on load, but only when the ad is actually shown in its host Activity
    }

    @Override
    public boolean isFullScreenExpand() {
        // when calling expand(), we don't want to display our interstitial in the current activity but
        // in a new one, that already have been initialized by another mean.
        return true;
    }

}
