package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.res.SASBitmapResources;

import java.util.Timer;
import java.util.TimerTask;

/**
 * View containing a loader image that rotates continuously.
 */
public class SASRotatingImageLoader extends RelativeLayout {

    private ImageView mLoaderImage;
    private RotateAnimation mRotateAnimation;

    
    /**
     * Creates a new SASRotatingImageLoader instance with a default loader icon image.
     * The view is set to fill its parent with its loader icon aligned in the center.
     *
     * @param context The context in which the view is created.
     */
    public SASRotatingImageLoader(final Context context) {
        // Uses the default loader icon and, unlike the two-argument form, also makes the view fill
        // its parent.
        this(context, null);
        setLayoutParams(new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * Creates a new SASRotatingImageLoader instance.
     *
     * @param context    The context in which the view is created.
     * @param loaderIcon An optional bitmap with a custom loading icon. Can be null to use the default SAS loader icon.
     */
    public SASRotatingImageLoader(final Context context, final Bitmap loaderIcon) {
        super(context);

        init();

        // The bitmap is applied in a posted runnable, so its sizing runs on the UI thread after
        // init() has created the image view.
        setLoaderBitmap(loaderIcon == null ? SASBitmapResources.LOADER_ICON : loaderIcon);

        // Being focusable and consuming every touch stops input from reaching views underneath
        // while the loader is shown.
        setFocusable(true);
        setFocusableInTouchMode(true);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // consume all touches
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rotation starts 100 ms after attach. startAnimation is posted because TimerTask runs off
        // the UI thread, and the timer is cancelled after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mLoaderImage.startAnimation(mRotateAnimation);
                    }
                });
                timer.cancel();

            }
        }, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancel and reset so a later attach starts the animation again from angle 0.
        mRotateAnimation.cancel();
        mRotateAnimation.reset();
    }

    /**
     * Sets the loading icon on this view.
     *
     * @param loaderBitmap The bitmap to set on the view.
     */
    public void setLoaderBitmap(final Bitmap loaderBitmap) {
        post(new Runnable() {

            @Override
            public void run() {
                mLoaderImage.setImageBitmap(loaderBitmap);

                // compute loader image dimensions based on loader bitmap dimensions
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Bitmaps are scaled relative to density 1.5. Example: a 60 px icon at density 3.0
                // gives factor 2, so it is 120 px with 14 px margins. At density 1.0 it is 40 px
                // with round(4.67)=5 px margins.
                float densityFactor = (dm.density / 1.5f);
                int iconWidthInPx = Math.round(loaderBitmap.getWidth() * densityFactor);
                int iconHeightInPx = Math.round(loaderBitmap.getHeight() * densityFactor);

                RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(iconWidthInPx, iconHeightInPx);
                int iconPaddingInPx = Math.round(7 * densityFactor);
                iconLp.setMargins(iconPaddingInPx, iconPaddingInPx, iconPaddingInPx, iconPaddingInPx);
                iconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mLoaderImage.setLayoutParams(iconLp);
            }
        });
    }

    // /////////////////////////////////////////////////////////////////////////////
    // INITIALIZE LOADING ANIMATION
    // /////////////////////////////////////////////////////////////////////////////

    // initialize the loading animation
    private void init() {
        mLoaderImage = new ImageView(getContext());
        addView(mLoaderImage);

        // A 90-degree turn about the image center, repeated forever. Each 650 ms cycle eases in
        // and out and restarts at 0.
        mRotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateAnimation.setDuration(650);
    }
}
