package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.ImageView;

import com.smartadserver.android.library.res.SASBitmapResources;

/**
 * Button of a 360 video, whose image is turned by {@link #setAngle(float)} to show the direction
 * viewed. A click resets the view (the renderer sets the click listener).
 */
public class SASVideo360ResetButton extends ImageView {

    /**
     * Constructor
     * @param context current context
     */
    public SASVideo360ResetButton(Context context) {
        super(context);
        setImageBitmap(SASBitmapResources.VIDEO360_RESET_BUTTON);
        setContentDescription("360");
        setClickable(true);
    }

    /**
     * Turns the button's image. Can be called from any thread.
     * @param angle the angle, in degrees clockwise
     */
    public void setAngle(final float angle) {
        post(new Runnable() {
            @Override
            public void run() {
                setRotation(angle);
            }
        });
    }
}
