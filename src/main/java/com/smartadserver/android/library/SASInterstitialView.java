package com.smartadserver.android.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * The view of full screen ads: a loaded ad is shown over the whole expand parent container (by
 * default the activity's content view) with a close button.
 */
public class SASInterstitialView extends SASAdView {

    /**
     * When true, a loaded ad is not shown at once but later, through {@link #currentProxyHandler}.
     */
    protected boolean delayedDisplay = false;

    /**
     * Set by each successful load: shows the loaded ad. Null before.
     */
    protected ProxyHandler currentProxyHandler;

    /**
     * Shows the ad that was loaded with it.
     */
    public class ProxyHandler {

        /**
         * Shows the loaded ad full screen (on the main thread, posted when called elsewhere).
         *
         * @param fireImpressions true to call the impression pixels when shown (they are called once per ad)
         * @throws SASAdDisplayException when there is no ad or no container to show it in
         */
        public void showInterstitial(final boolean fireImpressions) throws SASAdDisplayException {
            if (getCurrentAdElement() == null) {
                throw new SASAdDisplayException("No ad loaded");
            }
            if (getExpandParentContainer() == null) {
                throw new SASAdDisplayException("No container to show the interstitial in");
            }
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        expandFullScreen();
                        if (fireImpressions) {
                            fireImpressionPixels();
                        }
                    } catch (SASAdDisplayException e) {
                        close();
                    }
                }
            });
        }
    }

    public SASInterstitialView(Context context) {
        super(context);
    }

    @Override
    protected void onAdLoaded(SASAdElement adElement) throws SASAdDisplayException {
        loadCreative(adElement);
        removeLoaderView(getLoaderView());
        currentProxyHandler = new ProxyHandler();
        if (!delayedDisplay) {
            currentProxyHandler.showInterstitial(true);
        }
    }

    /**
     * The loader covers the whole expand parent container while the interstitial loads.
     */
    @Override
    public void installLoaderView(final View view) {
        if (view != null) {
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup container = getExpandParentContainer();
                    if (container != null && view.getParent() == null) {
                        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }
    }
}
