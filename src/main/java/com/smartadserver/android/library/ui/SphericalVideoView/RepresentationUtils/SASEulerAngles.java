package com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils;

/**
 * Orientation given as yaw (azimuth), pitch and roll angles, in radians.
 */
public class SASEulerAngles {

    public final float yaw;
    public final float pitch;
    public final float roll;

    /**
     * Constructor
     * @param yaw the yaw (azimuth) angle, in radians
     * @param pitch the pitch angle, in radians
     * @param roll the roll angle, in radians
     */
    public SASEulerAngles(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }
}
