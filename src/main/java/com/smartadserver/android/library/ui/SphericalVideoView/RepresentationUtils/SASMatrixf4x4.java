package com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils;

/**
 * A 4x4 float matrix stored as 16 floats, in the layout used by {@link android.hardware.SensorManager}
 * (row-major, which OpenGL reads as its column-major transpose). Starts as the identity.
 */
public class SASMatrixf4x4 {

    /** The 16 matrix values, read and written directly */
    public final float[] matrix = new float[16];

    /**
     * Constructor, creating an identity matrix
     */
    public SASMatrixf4x4() {
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1;
    }
}
