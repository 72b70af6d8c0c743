package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.controller.mraid.SASMRAIDController;
import com.smartadserver.android.library.controller.mraid.SASMRAIDSensorController;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.offline.SASAdCacheManager;
import com.smartadserver.android.library.provider.http.SASDefaultHttpHelper;
import com.smartadserver.android.library.util.SASUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base view of the ads: a RelativeLayout holding the WebView in which the creative is shown.
 * It makes the ad call off the main thread, shows the answer, fires the pixels, sends state
 * events and talks with the creative.
 */
public class SASAdView extends RelativeLayout {

    /**
     * State event types, see {@link StateChangeEvent#getType()}.
     */
    public static final int STATE_EXPANDED = 0;
    public static final int STATE_DEFAULT = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int STATE_RESIZED = 3;

    /**
     * Name of the JavaScript object through which the creative sends messages.
     */
    public static final String SAS_BRIDGE_JS_NAME = "sasbridge";

    private static final String TAG = "SASAdView";

    private static final int DEFAULT_TIMEOUT = 10000;

    /**
     * Base URL of the ad calls, shared by every ad view.
     */
    private static String sBaseUrl = "http://adserver.example";

    /**
     * Receives the outcome of an ad call, on the main thread.
     */
    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    /**
     * Receives the state changes of the ad view, on the main thread.
     */
    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    /**
     * Receives the messages that the creative sends through sasbridge.sendMessage(), on the main thread.
     */
    public interface MessageHandler {
        void handleMessage(String message);
    }

    /**
     * Receives the events of a video ad (see SASVideoAdController).
     */
    public interface OnVideoEventListener {
        void onVideoEvent(int eventType);
    }

    /**
     * Receives the reward of a rewarded video once it was watched.
     */
    public interface OnRewardListener {
        void onReward(SASReward reward);
    }

    /**
     * Told when the end card of a video ad is shown.
     */
    public interface OnEndCardDisplayedListener {
        void onEndCardDisplayed(ViewGroup endCardView);
    }

    /**
     * A state change of the ad view.
     */
    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        /**
         * @return 0 expanded, 1 default, 2 hidden or 3 resized.
         */
        public int getType() {
            return type;
        }
    }

    /**
     * The object that the creative reaches as "sasbridge".
     */
    public class JSBridge {
        @JavascriptInterface
        public void sendMessage(final String message) {
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mMessageHandler != null) {
                        mMessageHandler.handleMessage(message);
                    }
                }
            });
        }
    }

    private final WebView mWebView;
    private final SASDefaultHttpHelper mHttpHelper;
    private final SASMRAIDSensorController mSensorController;
    private View mLoaderView;
    private Location mLocation;
    private MessageHandler mMessageHandler;
    private final List<OnStateChangeListener> mStateChangeListeners = new CopyOnWriteArrayList<OnStateChangeListener>();

    private volatile SASAdElement mCurrentAdElement;
    private boolean mImpressionsFired;
    private boolean mClickCounted;
    private volatile int mLoadGeneration;
    private volatile boolean mDestroyed;
    private int mCurrentState = -1;

    // last ad call, repeated by the refresh
    private int mSiteId;
    private String mPageId;
    private int mFormatId;
    private String mTarget;
    private AdResponseHandler mHandler;
    private int mTimeout = DEFAULT_TIMEOUT;
    private int mRefreshInterval;
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDestroyed) {
                return;
            }
            if (mExpanded) {
                // a refresh that falls while the ad is expanded waits for the next one after its close
                SASUtil.getMainLooperHandler().postDelayed(this, mRefreshInterval * 1000L);
            } else {
                loadAd(mSiteId, mPageId, mFormatId, false, mTarget, mHandler, mTimeout);
            }
        }
    };

    // full screen and resize state
    private ViewGroup mExpandParentContainer;
    private boolean mExpanded;
    private boolean mResized;
    private boolean mCloseButtonVisible = true;
    private SASCloseButton mCloseButton;
    private ViewGroup mOriginalParent;
    private View mPlaceholder;
    private ViewGroup.LayoutParams mOriginalLayoutParams;

    // parallax, in pixels; the creative is placed again before each frame, as the parent scrolls
    private int mParallaxMarginTop;
    private int mParallaxMarginBottom;
    private int mParallaxOffset;
    private final ViewTreeObserver.OnPreDrawListener mParallaxListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateParallax();
            return true;
        }
    };

    // video ads: the listeners are kept here for SASVideoAdController, which plays the video
    protected final List<OnVideoEventListener> videoEventListeners = new CopyOnWriteArrayList<OnVideoEventListener>();
    protected final List<OnRewardListener> rewardListeners = new CopyOnWriteArrayList<OnRewardListener>();
    protected final List<OnEndCardDisplayedListener> endCardDisplayedListeners = new CopyOnWriteArrayList<OnEndCardDisplayedListener>();
    protected MediaPlayer.OnPreparedListener videoOnPreparedListener;
    protected MediaPlayer.OnCompletionListener videoOnCompletionListener;

    public SASAdView(Context context) {
        this(context, null);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHttpHelper = new SASDefaultHttpHelper(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // a click in the creative opens its link outside the ad
                open(url);
                return true;
            }
        });
        mWebView.addJavascriptInterface(new JSBridge(), SAS_BRIDGE_JS_NAME);
        mWebView.addJavascriptInterface(new SASMRAIDController(this), SASMRAIDController.MRAID_BRIDGE_JS_NAME);
        mSensorController = new SASMRAIDSensorController(this);
        mWebView.addJavascriptInterface(mSensorController, SASMRAIDSensorController.MRAID_SENSOR_JS_NAME);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // the MRAID sensor listeners pause while the view is off a visible window
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mSensorController.enableListeners();
        getViewTreeObserver().addOnPreDrawListener(mParallaxListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSensorController.disableListeners();
        getViewTreeObserver().removeOnPreDrawListener(mParallaxListener);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            mSensorController.enableListeners();
        } else {
            mSensorController.disableListeners();
        }
    }

    /**
     * Sets the base URL of the ad calls of every ad view.
     */
    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    //region Loading

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        loadAd(siteId, pageId, formatId, master, target, handler, DEFAULT_TIMEOUT);
    }

    /**
     * Loads an ad: installs the loader view, makes the ad call off the main thread, then on the
     * main thread shows the ad and calls the handler.
     *
     * @param master  true for the first call of a page view (a new timestamp), false for the next ones
     * @param timeout time allowed to the ad call, in milliseconds
     */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler, int timeout) {
        startAdCall(siteId, pageId, formatId, master, target, handler, timeout, null);
    }

    /**
     * Shows the ad cached for this placement if there is one, else loads one as loadAd does; then
     * fetches the next ad of the placement into the cache.
     */
    public void displayAndPrefetchAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        SASAdCacheManager cacheManager = SASAdCacheManager.getInstance(getContext());
        startAdCall(siteId, pageId, formatId, master, target, handler, DEFAULT_TIMEOUT,
                cacheManager.getCacheKey(siteId, pageId, formatId, target));
    }

    private void startAdCall(final int siteId, final String pageId, final int formatId, final boolean master,
                             final String target, final AdResponseHandler handler, final int timeout, final String cacheKey) {
        mSiteId = siteId;
        mPageId = pageId;
        mFormatId = formatId;
        mTarget = target;
        mHandler = handler;
        mTimeout = timeout;
        SASUtil.getMainLooperHandler().removeCallbacks(mRefreshRunnable);
        final int generation = ++mLoadGeneration;
        // the loader of a load still running is taken off before it goes on again
        removeLoaderView(mLoaderView);
        installLoaderView(mLoaderView);
        final SASAdCacheManager cacheManager = cacheKey != null ? SASAdCacheManager.getInstance(getContext()) : null;
        new Thread("SASAdView-adcall") {
            @Override
            public void run() {
                try {
                    String json = null;
                    if (cacheManager != null) {
                        try {
                            json = cacheManager.takeAd(cacheKey);
                        } catch (SASException e) {
                            SASUtil.logDebug(TAG, "cached ad unreadable: " + e.getMessage());
                        }
                    }
                    if (json == null) {
                        json = requestAd(siteId, pageId, formatId, master, target, timeout);
                    }
                    final SASAdElement adElement = parseAd(json);
                    executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mLoadGeneration && !mDestroyed) {
                                adReceived(adElement, handler);
                            }
                        }
                    });
                } catch (final Exception e) {
                    executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mLoadGeneration && !mDestroyed) {
                                adFailed(e, handler);
                            }
                        }
                    });
                }
                if (cacheManager != null) {
                    try {
                        cacheManager.putAd(cacheKey, requestAd(siteId, pageId, formatId, false, target, timeout));
                    } catch (Exception e) {
                        SASUtil.logDebug(TAG, "no ad prefetched: " + e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * Sends one ad call and returns the answer's text.
     *
     * @throws SASException when the server has no ad for the placement
     */
    private String requestAd(int siteId, String pageId, int formatId, boolean master, String target, int timeout) throws Exception {
        String url = mHttpHelper.buildURL(sBaseUrl, siteId, pageId, formatId, target, master);
        if (mLocation != null && !pageId.startsWith("http")) {
            url += "&lat=" + mLocation.getLatitude() + "&long=" + mLocation.getLongitude();
        }
        String json = mHttpHelper.requestAd(url, timeout);
        if (json == null) {
            throw new SASException("No ad for site " + siteId + ", page " + pageId + ", format " + formatId);
        }
        return json;
    }

    private static SASAdElement parseAd(String json) throws SASException {
        try {
            return SASAdElement.parse(json);
        } catch (JSONException e) {
            throw new SASException("Invalid ad answer", e);
        }
    }

    private void adReceived(SASAdElement adElement, AdResponseHandler handler) {
        synchronized (this) {
            mCurrentAdElement = adElement;
            mImpressionsFired = false;
            mClickCounted = false;
        }
        try {
            onAdLoaded(adElement);
        } catch (SASAdDisplayException e) {
            adFailed(e, handler);
            return;
        }
        if (handler != null) {
            handler.adLoadingCompleted(adElement);
        }
    }

    private void adFailed(Exception e, AdResponseHandler handler) {
        removeLoaderView(mLoaderView);
        if (handler != null) {
            handler.adLoadingFailed(e);
        }
    }

    /**
     * Shows a newly loaded ad, on the main thread. By default the creative is shown in place:
     * loader removed, impressions fired, state 1, next refresh scheduled.
     *
     * @throws SASAdDisplayException when the ad can not be shown (the handler is then told of a failure)
     */
    protected void onAdLoaded(SASAdElement adElement) throws SASAdDisplayException {
        loadCreative(adElement);
        removeLoaderView(mLoaderView);
        fireImpressionPixels();
        fireStateChangeEvent(STATE_DEFAULT);
        if (mRefreshInterval > 0) {
            SASUtil.getMainLooperHandler().postDelayed(mRefreshRunnable, mRefreshInterval * 1000L);
        }
    }

    /**
     * Loads the creative of the ad in the main WebView.
     */
    protected void loadCreative(SASAdElement adElement) {
        // the video of a video ad plays over the creative
        SASVideoAdController.loadVideoAd(this, adElement);
        mWebView.loadDataWithBaseURL(sBaseUrl, adElement.getHtml(), "text/html", "UTF-8", null);
        // a creative taller than the view is laid out whole (parallax)
        requestLayout();
    }

    /**
     * @return the ad shown (or loaded, for an interstitial not shown yet), null before the first load.
     */
    public SASAdElement getCurrentAdElement() {
        return mCurrentAdElement;
    }

    /**
     * Calls the impression pixels of the current ad, off the main thread; only the first call per
     * ad does something. Any thread.
     */
    protected void fireImpressionPixels() {
        SASAdElement adElement;
        synchronized (this) {
            adElement = mImpressionsFired ? null : mCurrentAdElement;
            mImpressionsFired = true;
        }
        if (adElement != null) {
            SASDefaultHttpHelper.firePixels(adElement.getImpressionUrls());
        }
    }

    /**
     * Opens url in the browser (a VIEW intent); the first opening of an ad also calls its click
     * count pixel. Used for clicks on the creative (MRAID open too).
     */
    public void open(String url) {
        SASAdElement adElement;
        synchronized (this) {
            adElement = mClickCounted ? null : mCurrentAdElement;
            mClickCounted = true;
        }
        if (adElement != null && adElement.getClickCountUrl() != null) {
            SASDefaultHttpHelper.firePixels(new String[]{adElement.getClickCountUrl()});
        }
        if (url != null && url.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    //endregion

    //region Settings

    /**
     * The loader view is installed at each load and removed once the ad is shown or failed; the
     * one it replaces is taken off.
     */
    public void setLoaderView(View loaderView) {
        removeLoaderView(mLoaderView);
        mLoaderView = loaderView;
    }

    public View getLoaderView() {
        return mLoaderView;
    }

    /**
     * Puts the loader view over the ad. Views are changed on the main thread.
     */
    public void installLoaderView(final View view) {
        if (view != null) {
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() == null) {
                        addView(view);
                    }
                }
            });
        }
    }

    /**
     * Removes the loader view, wherever it was installed.
     */
    public void removeLoaderView(final View view) {
        if (view != null) {
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            });
        }
    }

    /**
     * The location is sent with the ad calls (lat and long parameters); null sends none.
     */
    public void setLocation(Location location) {
        mLocation = location;
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        if (listener != null && !mStateChangeListeners.contains(listener)) {
            mStateChangeListeners.add(listener);
        }
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        mMessageHandler = messageHandler;
    }

    /**
     * Reloads the ad that many seconds after each display; 0 turns it off.
     */
    protected void setRefreshIntervalImpl(int seconds) {
        mRefreshInterval = Math.max(0, seconds);
        if (mRefreshInterval == 0) {
            SASUtil.getMainLooperHandler().removeCallbacks(mRefreshRunnable);
        }
    }

    /**
     * Parallax: a creative taller than this view (its height in dp) is laid out whole and moves
     * within the view while the nearest scrolling ancestor scrolls (see {@link #updateParallax()}).
     */
    public void setParallaxMarginTop(int top) {
        mParallaxMarginTop = top;
    }

    public void setParallaxMarginBottom(int bottom) {
        mParallaxMarginBottom = bottom;
    }

    public void setParallaxOffset(int offset) {
        mParallaxOffset = offset;
    }

    /**
     * @return the height, in pixels, that shows the whole creative across the view's width (its
     * width in dp when not laid out yet), or -1 when the ad gives no size.
     */
    public int getOptimalHeight() {
        SASAdElement adElement = mCurrentAdElement;
        if (adElement == null || adElement.getWidth() <= 0 || adElement.getHeight() <= 0) {
            return -1;
        }
        int width = getWidth();
        if (width <= 0) {
            width = (int) (adElement.getWidth() * getResources().getDisplayMetrics().density);
        }
        return (int) ((long) adElement.getHeight() * width / adElement.getWidth());
    }

    //endregion

    //region Parallax

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int creativeHeight = getCreativeHeight();
        if (!mExpanded && creativeHeight > bottom - top) {
            mWebView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(creativeHeight, MeasureSpec.EXACTLY));
            mWebView.layout(0, 0, right - left, creativeHeight);
        }
        updateParallax();
    }

    /**
     * @return the height of the creative in pixels (the ad's height in dp), 0 with no ad.
     */
    private int getCreativeHeight() {
        SASAdElement adElement = mCurrentAdElement;
        return adElement != null ? (int) (adElement.getHeight() * getResources().getDisplayMetrics().density) : 0;
    }

    /**
     * Places the creative of the parallax: it stays at the offset below the top of the scrolling
     * parent's bounds (narrowed by the margins; the automatic offset centres it in them) while this
     * view lies within those bounds, and moves with this view past them, always covering it.
     */
    private void updateParallax() {
        int creativeHeight = getCreativeHeight();
        int range = creativeHeight - getHeight();
        float translation = 0;
        View parent = getParent() instanceof View ? (View) getParent() : null;
        while (parent != null && !parent.canScrollVertically(1) && !parent.canScrollVertically(-1) && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
        }
        if (range > 0 && !mExpanded && parent != null) {
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            int boundsTop = location[1] + mParallaxMarginTop;
            int boundsBottom = location[1] + parent.getHeight() - mParallaxMarginBottom;
            int offset = mParallaxOffset == SASBannerView.SAS_PARALLAX_AUTOMATIC_OFFSET ? (boundsBottom - boundsTop - creativeHeight) / 2 : mParallaxOffset;
            getLocationInWindow(location);
            int viewTop = Math.max(boundsTop, Math.min(boundsBottom - getHeight(), location[1]));
            translation = Math.max(-range, Math.min(0, boundsTop + offset - viewTop));
        }
        if (translation != mWebView.getTranslationY()) {
            mWebView.setTranslationY(translation);
        }
    }

    //endregion

    //region Threads and creative

    /**
     * Runs the runnable on the main thread: now when called there, else posted.
     */
    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            SASUtil.getMainLooperHandler().post(runnable);
        }
    }

    /**
     * Runs script in the creative's WebView (on the main thread). Any thread.
     */
    public void executeJavascriptOnMainWebView(final String script) {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * Sends message to the creative: runs sas.receiveMessage("message") in it.
     */
    public void sendMessageToWebView(String message) {
        executeJavascriptOnMainWebView("sas.receiveMessage(" + JSONObject.quote(message) + ")");
    }

    //endregion

    //region Full screen, resize and close

    /**
     * @return the container in which the ad is shown full screen: the one set by
     * {@link #setExpandParentContainer(ViewGroup)}, else (unless {@link #isFullScreenExpand()})
     * the content view of the activity the view was made with; null when there is none.
     */
    public ViewGroup getExpandParentContainer() {
        if (mExpandParentContainer != null || isFullScreenExpand()) {
            return mExpandParentContainer;
        }
        Context context = getContext();
        return context instanceof Activity ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
    }

    public void setExpandParentContainer(ViewGroup container) {
        mExpandParentContainer = container;
    }

    /**
     * @return true when the ad is shown full screen only in a container set for it (never in the
     * activity's content view). False by default.
     */
    public boolean isFullScreenExpand() {
        return false;
    }

    /**
     * @return true while the ad is shown full screen (expanded, or an interstitial on screen).
     */
    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * @return the type of the last state event fired (see {@link StateChangeEvent#getType()}),
     * -1 before the first.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Shows or hides the close button of the full screen ad (MRAID useCustomClose hides it).
     */
    public void setCloseButtonVisible(boolean visible) {
        mCloseButtonVisible = visible;
        if (mCloseButton != null) {
            mCloseButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Shows this view full screen in {@link #getExpandParentContainer()} with a close button and
     * fires state 0 (expanded). A view that sits in a layout leaves an empty placeholder of its
     * size there until {@link #close()} puts it back. Main thread only.
     *
     * @throws SASAdDisplayException when there is no container to show the ad in
     */
    public void expandFullScreen() throws SASAdDisplayException {
        ViewGroup container = getExpandParentContainer();
        if (container == null) {
            throw new SASAdDisplayException("No container to show the ad full screen");
        }
        if (mResized) {
            restoreSize();
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && parent != container && mOriginalParent == null) {
            mOriginalParent = parent;
            mOriginalLayoutParams = getLayoutParams();
            mPlaceholder = new View(getContext());
            int index = parent.indexOfChild(this);
            parent.removeView(this);
            parent.addView(mPlaceholder, index, mOriginalLayoutParams);
        } else if (parent != null) {
            parent.removeView(this);
        }
        setVisibility(VISIBLE);
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCloseButton == null) {
            mCloseButton = new SASCloseButton(getContext());
            mCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        if (mCloseButton.getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(mCloseButton, params);
        }
        mCloseButton.setVisibility(mCloseButtonVisible ? VISIBLE : GONE);
        mExpanded = true;
        fireStateChangeEvent(STATE_EXPANDED);
    }

    /**
     * Resizes the view in place (pixels; offsets move it from its place) and fires state 3
     * (resized). Main thread only.
     */
    public void resize(int width, int height, int offsetX, int offsetY) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (!mResized) {
            mOriginalLayoutParams = new ViewGroup.LayoutParams(params);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        setTranslationX(offsetX);
        setTranslationY(offsetY);
        mResized = true;
        fireStateChangeEvent(STATE_RESIZED);
    }

    private void restoreSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = mOriginalLayoutParams.width;
        params.height = mOriginalLayoutParams.height;
        setLayoutParams(params);
        setTranslationX(0);
        setTranslationY(0);
        mResized = false;
        mOriginalLayoutParams = null;
    }

    /**
     * Closes the ad (main thread, posted otherwise): a full screen view goes back to its place
     * (state 1) or, having none (an interstitial), leaves the screen (state 2); a resized view takes
     * back its size (state 1); an ad in its default state is hidden (state 2).
     */
    public void close() {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mExpanded) {
                    mExpanded = false;
                    removeView(mCloseButton);
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(SASAdView.this);
                    }
                    if (mOriginalParent != null) {
                        int index = mOriginalParent.indexOfChild(mPlaceholder);
                        mOriginalParent.removeView(mPlaceholder);
                        mOriginalParent.addView(SASAdView.this, Math.max(index, 0), mOriginalLayoutParams);
                        mOriginalParent = null;
                        mOriginalLayoutParams = null;
                        mPlaceholder = null;
                        fireStateChangeEvent(STATE_DEFAULT);
                    } else {
                        fireStateChangeEvent(STATE_HIDDEN);
                    }
                } else if (mResized) {
                    restoreSize();
                    fireStateChangeEvent(STATE_DEFAULT);
                } else if (mCurrentState == STATE_DEFAULT) {
                    setVisibility(GONE);
                    fireStateChangeEvent(STATE_HIDDEN);
                }
            }
        });
    }

    /**
     * Tells the state listeners of a new state, on the main thread.
     */
    protected void fireStateChangeEvent(final int type) {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                mCurrentState = type;
                StateChangeEvent event = new StateChangeEvent(type);
                for (OnStateChangeListener listener : mStateChangeListeners) {
                    listener.onStateChanged(event);
                }
            }
        });
    }

    //endregion

    //region Video ads

    public void addVideoEventListener(OnVideoEventListener listener) {
        videoEventListeners.add(listener);
    }

    public void addRewardListener(OnRewardListener listener) {
        rewardListeners.add(listener);
    }

    public void addEndCardDisplayedListener(OnEndCardDisplayedListener listener) {
        endCardDisplayedListeners.add(listener);
    }

    public void setVideoOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        videoOnPreparedListener = listener;
    }

    public void setVideoOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        videoOnCompletionListener = listener;
    }

    //endregion

    //region Destruction

    /**
     * Stops the refresh, drops the pending ad call and releases the WebView. The view shows no
     * ad afterwards.
     */
    public void onDestroy() {
        mDestroyed = true;
        mLoadGeneration++;
        SASUtil.getMainLooperHandler().removeCallbacks(mRefreshRunnable);
        removeLoaderView(mLoaderView);
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                mWebView.destroy();
            }
        });
    }

    //endregion
}
