package com.smartadserver.android.library.model;

import android.content.Context;

import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.provider.http.SASDefaultHttpHelper;

/**
 * Asks the ad server for native ads of one placement. The app draws them itself.
 */
public class SASNativeAdManager {

    /**
     * Receives the outcome of a native ad request, on the requesting thread (not the main thread).
     */
    public interface NativeAdResponseHandler {
        void nativeAdLoadingCompleted(SASNativeAdElement nativeAd);

        void nativeAdLoadingFailed(Exception e);
    }

    private final SASNativeAdPlacement mPlacement;
    private final SASDefaultHttpHelper mHttpHelper;
    private volatile boolean mDestroyed;

    public SASNativeAdManager(Context context, SASNativeAdPlacement placement) {
        mPlacement = placement;
        mHttpHelper = new SASDefaultHttpHelper(context);
    }

    /**
     * Requests a native ad off the main thread and tells handler of the outcome.
     *
     * @param timeout time allowed to the request, in milliseconds
     */
    public void requestNativeAd(final NativeAdResponseHandler handler, final int timeout) {
        new Thread("SASNativeAdManager") {
            @Override
            public void run() {
                SASNativeAdElement nativeAd;
                try {
                    String url = mHttpHelper.buildURL(mPlacement.getBaseUrl(), mPlacement.getSiteId(), mPlacement.getPageId(),
                            mPlacement.getFormatId(), mPlacement.getTarget(), true) + "&native=1";
                    String json = mHttpHelper.requestAd(url, timeout);
                    if (json == null) {
                        throw new SASException("No native ad for page " + mPlacement.getPageId() + ", format " + mPlacement.getFormatId());
                    }
                    nativeAd = SASNativeAdElement.parse(json);
                } catch (Exception e) {
                    if (!mDestroyed) {
                        handler.nativeAdLoadingFailed(e);
                    }
                    return;
                }
                if (!mDestroyed) {
                    handler.nativeAdLoadingCompleted(nativeAd);
                }
            }
        }.start();
    }

    /**
     * Answers of pending requests are dropped afterwards.
     */
    public void onDestroy() {
        mDestroyed = true;
    }
}
