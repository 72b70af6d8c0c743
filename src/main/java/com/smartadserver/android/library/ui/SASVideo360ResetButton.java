package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Round button of a 360 video, whose pointer shows the direction viewed, turned by
 * {@link #setAngle(float)}. A click resets the view (the renderer sets the click listener).
 */
public class SASVideo360ResetButton extends View {

    /** Default side of the button, in dp */
    private static final int SIZE_DP = 40;

    /** Current angle, in degrees clockwise; set from the GL thread */
    private volatile float mAngle;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPointer = new Path();

    /**
     * Constructor
     * @param context current context
     */
    public SASVideo360ResetButton(Context context) {
        super(context);
        mBackgroundPaint.setColor(Color.argb(160, 0, 0, 0));
        mForegroundPaint.setColor(Color.WHITE);
        mForegroundPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setContentDescription("360");
    }

    /**
     * Turns the button's pointer. Can be called from any thread.
     * @param angle the angle, in degrees
     */
    public void setAngle(float angle) {
        if (angle != mAngle) {
            mAngle = angle;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, mBackgroundPaint);

        // the word, upright
        mForegroundPaint.setTextSize(radius * 0.6f);
        canvas.drawText("360", cx, cy - (mForegroundPaint.ascent() + mForegroundPaint.descent()) / 2, mForegroundPaint);

        // the pointer, a triangle on the rim turned by the angle
        canvas.save();
        canvas.rotate(mAngle, cx, cy);
        mPointer.reset();
        mPointer.moveTo(cx, cy - radius);
        mPointer.lineTo(cx - radius * 0.3f, cy - radius * 0.65f);
        mPointer.lineTo(cx + radius * 0.3f, cy - radius * 0.65f);
        mPointer.close();
        canvas.drawPath(mPointer, mForegroundPaint);
        canvas.restore();
    }
}
