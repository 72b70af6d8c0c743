package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * SASBannerView is the view for the classical display SmartAdServer banner ad.
 * When using a SASBannerView, you can change the auto refresh interval by calling {@link #setRefreshInterval(int)}
 */
public class SASBannerView extends SASAdView {

    /**
     * Parallax offset value (equal to Integer.MAX_VALUE) requesting an automatically computed offset.
     */
    public static final int SAS_PARALLAX_AUTOMATIC_OFFSET = Integer.MAX_VALUE;

    /**
     * Tag for logging.
     */
    private static final String TAG = SASBannerView.class.getSimpleName();

    public SASBannerView(Context context) {
        super(context);
    }

    /**
     * Android uses this two-argument constructor when the banner is inflated from an XML layout.
     */
    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If this is set to a value > 0, the banner is reloaded automatically after a time defined by this value. Set this value to 0 to deactivate auto refresh
     *
     * @param seconds the refresh interval, in seconds. Set to 0 to turn off automatic refresh.
     */
    public void setRefreshInterval(int seconds) {
        setRefreshIntervalImpl(seconds);
    }

    /**
     * Plugs a loader view onto this SASAdView. This view will be displayed during the ad loading time.
     * This loader view covers the SASAdView.
     *
     * @param view the view to display during the ad loading time.
     */
    @Override
    public void installLoaderView(final View view) {
        // A null loader is ignored and nothing is scheduled.
        if (view != null) {
            // Views may only be added on the UI thread, so the addition is handed to
            // executeOnUIThread rather than done on the caller's thread.
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Added without an index, the loader goes last and is drawn above the other
                    // children, which is how it covers the ad.
                    SASBannerView.this.addView(view);
                }
            });
        }
    }

    /**
     * Unplugs the loader view displayed during the ad loading time.
     *
     * @param view the view to display during the ad loading time
     */
    @Override
    public void removeLoaderView(final View view) {
        if (view != null) {
            // Views may only be removed on the UI thread, so the removal is handed to
            // executeOnUIThread and may run after this method returns.
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // indexOfChild returns -1 when the view is not a child, so removing a loader
                    // that was never added or was already removed does nothing.
                    if (SASBannerView.this.indexOfChild(view) > -1) {
                        SASBannerView.this.removeView(view);
                    }
                }
            });
        }
    }

    /**
     * Allows to change the top limit for the movement of the ad following the user's scrolling.
     * This method is useful when the SASAdView is not enclosed in a container view, since in this case, the algorithm doesn't
     * know what the allowed top limit is (it only accounts for bottom parent view boundary).
     *
     * @param top the distance between the top of the parent and the minimum top limit for this SASAdView when an android:layout_gravity parallax is applied.
     */
    @Override
    public void setParallaxMarginTop(int top) {
        super.setParallaxMarginTop(top);
    }

    /**
     * Allows to change the bottom limit for the movement of the SASAdView following the user's scrolling.
     * Works exactly the same as setParallaxMarginTop does for the top limit.
     *
     * @param bottom the distance between the bottom of the parent and the minimum top limit for this SASAdView when an android:layout_gravity parallax is applied.
     */
    @Override
    public void setParallaxMarginBottom(int bottom) {
        super.setParallaxMarginBottom(bottom);
    }

    /**
     * Allows to change the vertical offset for the movement of the SASAdView following the user's scrolling
     * Can be positive to move the ad outside the parent view's bounds or negative to scroll less and keep it visible.
     * <p>
     * Usage of SASBannerView.SAS_PARALLAX_AUTOMATIC_OFFSET value (equal to Integer.MAX_VALUE) will
     * automatically compute an offset that will keep the SASAdView visible
     *
     * @param offset the margin used as a diff between view and parent top.
     */
    @Override
    public void setParallaxOffset(int offset) {
        super.setParallaxOffset(offset);
    }

}
