package com.smartadserver.android.library.controller.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASCloseButton;
import com.smartadserver.android.library.ui.SASPlayerActivity;
import com.smartadserver.android.library.util.SASUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller class holding the behaviour of the mraidbridge javascript object: expand, resize and close of the
 * ad view, its MRAID properties, open and playVideo.
 */
public class SASMRAIDController {

    private static final String TAG = "SASMRAIDController";

    /**
     * the MRAID bridge javascript object name
     */
    public static final String MRAID_BRIDGE_JS_NAME = "mraidbridge";

    /**
     * MRAID state names, indexed by the state event types of the ad view (0 expanded, 1 default, 2 hidden, 3 resized)
     */
    private static final String[] STATES = {"expanded", "default", "hidden", "resized"};

    /**
     * RelativeLayout rules placing the resize close button, indexed by SASMRAIDResizeProperties#getCustomClosePositionAsInt()
     */
    private static final int[][] CLOSE_POSITION_RULES = {
            {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT},
            {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT},
            {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT},
            {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT},
            {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL},
            {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL},
            {RelativeLayout.CENTER_IN_PARENT}};

    private final SASAdView mAdView;

    private final SASMRAIDExpandProperties mExpandProperties = new SASMRAIDExpandProperties();
    private final SASMRAIDResizeProperties mResizeProperties = new SASMRAIDResizeProperties();
    private final SASMRAIDOrientationProperties mOrientationProperties = new SASMRAIDOrientationProperties();

    /** Close button shown while resized, null otherwise. */
    private SASCloseButton mResizeCloseButton;

    /** Orientation requested by the activity before expand, restored after; null when not changed. */
    private Integer mOrientationBeforeExpand;

    /**
     * @param adView the SASAdView holding the controller
     */
    public SASMRAIDController(SASAdView adView) {
        mAdView = adView;
        // leaving the expanded or resized state, however it happens (close button, close()), undoes what they changed
        mAdView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent event) {
                if (event.getType() != SASAdView.STATE_EXPANDED) {
                    restoreOrientation();
                }
                if (event.getType() != SASAdView.STATE_RESIZED) {
                    removeResizeCloseButton();
                }
            }
        });
    }

    /**
     * Shows the ad full screen in the expand parent, with a close button unless useCustomClose.
     */
    @JavascriptInterface
    public void expand() {
        SASUtil.logDebug(TAG, "expand");
        mAdView.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                mAdView.setCloseButtonVisible(!mExpandProperties.useCustomClose);
                if (!mAdView.isExpanded()) {
                    try {
                        mAdView.expandFullScreen();
                    } catch (SASAdDisplayException e) {
                        SASUtil.logDebug(TAG, "expand failed: " + e.getMessage());
                        return;
                    }
                }
                applyOrientation();
            }
        });
    }

    /**
     * Puts an expanded or resized ad back in place; closes an interstitial.
     */
    @JavascriptInterface
    public void close() {
        SASUtil.logDebug(TAG, "close");
        mAdView.close();
    }

    /**
     * Resizes the ad to the size and offsets of the resize properties, with a close button at their custom close
     * position.
     */
    @JavascriptInterface
    public void resize() {
        SASUtil.logDebug(TAG, "resize");
        mAdView.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView.isExpanded() || mResizeProperties.width < 0 || mResizeProperties.height < 0) {
                    SASUtil.logDebug(TAG, "resize ignored: expanded or no resize size set");
                    return;
                }
                float density = mAdView.getResources().getDisplayMetrics().density;
                mAdView.resize((int) (mResizeProperties.width * density), (int) (mResizeProperties.height * density),
                        (int) (mResizeProperties.offsetX * density), (int) (mResizeProperties.offsetY * density));
                addResizeCloseButton(mResizeProperties.getCustomClosePositionAsInt());
            }
        });
    }

    @JavascriptInterface
    public void useCustomClose(final boolean useCustomClose) {
        mExpandProperties.useCustomClose = useCustomClose;
        mAdView.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                mAdView.setCloseButtonVisible(!useCustomClose);
            }
        });
    }

    @JavascriptInterface
    public String getExpandProperties() {
        return mExpandProperties.toJSONString();
    }

    @JavascriptInterface
    public void setExpandProperties(String properties) {
        try {
            mExpandProperties.updateFromJSON(properties);
        } catch (JSONException e) {
            SASUtil.logDebug(TAG, "invalid expand properties: " + properties);
        }
    }

    @JavascriptInterface
    public String getResizeProperties() {
        return mResizeProperties.toJSONString();
    }

    @JavascriptInterface
    public void setResizeProperties(String properties) {
        try {
            mResizeProperties.updateFromJSON(properties);
        } catch (JSONException e) {
            SASUtil.logDebug(TAG, "invalid resize properties: " + properties);
        }
    }

    @JavascriptInterface
    public String getOrientationProperties() {
        return mOrientationProperties.toJSONString();
    }

    /**
     * Sets the orientation properties; while expanded they apply at once.
     */
    @JavascriptInterface
    public void setOrientationProperties(String properties) {
        try {
            mOrientationProperties.updateFromJSON(properties);
        } catch (JSONException e) {
            SASUtil.logDebug(TAG, "invalid orientation properties: " + properties);
            return;
        }
        mAdView.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView.isExpanded()) {
                    applyOrientation();
                }
            }
        });
    }

    /**
     * Opens the url (the click URL of the creative).
     */
    @JavascriptInterface
    public void open(final String url) {
        mAdView.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                mAdView.open(url);
            }
        });
    }

    @JavascriptInterface
    public void playVideo(String url) {
        playVideo(url, null);
    }

    /**
     * Plays the video full screen in a SASPlayerActivity.
     *
     * @param properties null or JSON with the optional keys width, height, audio ("muted"), autoplay, loop, controls,
     *                   startStyle and stopStyle. By default the video plays at once, with controls, with sound, once,
     *                   and the player exits at the end.
     */
    @JavascriptInterface
    public void playVideo(String url, String properties) {
        SASUtil.logDebug(TAG, "playVideo " + url);
        JSONObject json = new JSONObject();
        if (properties != null) {
            try {
                json = new JSONObject(properties);
            } catch (JSONException e) {
                SASUtil.logDebug(TAG, "invalid video properties: " + properties);
            }
        }
        DisplayMetrics metrics = mAdView.getResources().getDisplayMetrics();
        SASMRAIDVideoConfig config = new SASMRAIDVideoConfig(url,
                json.optInt("width", metrics.widthPixels), json.optInt("height", metrics.heightPixels),
                "muted".equals(json.optString("audio")), json.optBoolean("autoplay", true), json.optBoolean("loop", false),
                json.optBoolean("controls", true),
                json.optString("startStyle", SASMRAIDVideoConfig.START_STYLE_FULLSCREEN),
                json.optString("stopStyle", SASMRAIDVideoConfig.STOP_STYLE_EXIT));
        Context context = mAdView.getContext();
        Intent intent = new Intent(context, SASPlayerActivity.class);
        intent.putExtra(SASPlayerActivity.INTENT_EXTRA_VIDEO_CONFIG, config);
        intent.putExtra(SASPlayerActivity.INTENT_EXTRA_IS_CLOSE_BUTTON_VISIBLE, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return the MRAID state: loading, default, expanded, resized or hidden
     */
    @JavascriptInterface
    public String getState() {
        int state = mAdView.getCurrentState();
        return state >= 0 && state < STATES.length ? STATES[state] : "loading";
    }

    /**
     * Applies the forced orientation (or locks the current one when orientation changes are not allowed), keeping
     * the activity's own to restore.
     */
    private void applyOrientation() {
        if (!(mAdView.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mAdView.getContext();
        int orientation;
        if (SASMRAIDOrientationProperties.PORTRAIT.equals(mOrientationProperties.forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (SASMRAIDOrientationProperties.LANDSCAPE.equals(mOrientationProperties.forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (!mOrientationProperties.allowOrientationChange) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        } else {
            restoreOrientation();
            return;
        }
        if (mOrientationBeforeExpand == null) {
            mOrientationBeforeExpand = activity.getRequestedOrientation();
        }
        activity.setRequestedOrientation(orientation);
    }

    private void restoreOrientation() {
        if (mOrientationBeforeExpand != null && mAdView.getContext() instanceof Activity) {
            ((Activity) mAdView.getContext()).setRequestedOrientation(mOrientationBeforeExpand);
        }
        mOrientationBeforeExpand = null;
    }

    private void addResizeCloseButton(int position) {
        removeResizeCloseButton();
        mResizeCloseButton = new SASCloseButton(mAdView.getContext());
        mResizeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdView.close();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        for (int rule : CLOSE_POSITION_RULES[position]) {
            params.addRule(rule);
        }
        mAdView.addView(mResizeCloseButton, params);
    }

    private void removeResizeCloseButton() {
        if (mResizeCloseButton != null) {
            mAdView.removeView(mResizeCloseButton);
            mResizeCloseButton = null;
        }
    }
}
