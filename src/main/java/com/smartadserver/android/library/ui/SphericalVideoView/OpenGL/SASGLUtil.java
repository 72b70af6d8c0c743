package com.smartadserver.android.library.ui.SphericalVideoView.OpenGL;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Static helpers for GL error checks and for matrices stored column-major as 9 or 16 floats, as
 * used by android.opengl.Matrix.
 */
public class SASGLUtil {

    /**
     * Checks if last OpenGL operation has thrown an error and throw in that case
     * @param op operation label to identify operation that could have thrown an error
     */
    public static void checkGlError(String op) {
        // The throw leaves the loop on the first pending error, so any other queued errors stay
        // unread.
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Get a String representation of a given 9 float OpenGL matrix.
     * @param modelMatrix matrix to print
     */
    public static String stringFromMatrix3(float[] modelMatrix) {
        // Storage is column-major, so row 0 is built from indices 0, 3 and 6.
        return modelMatrix[0] + " \t " + modelMatrix[3] + " \t " + modelMatrix[6] + "\n" +
                modelMatrix[1] + " \t " + modelMatrix[4] + " \t " + modelMatrix[7] + "\n" +
                modelMatrix[2] + " \t " + modelMatrix[5] + " \t " + modelMatrix[8];
    }

    /**
     * Get a String representation of a given 16 float OpenGL matrix.
     * @param modelMatrix matrix to print
     */
    public static String stringFromMatrix4(float[] modelMatrix) {
        return modelMatrix[0] + " \t " + modelMatrix[4] + " \t " + modelMatrix[8] + " \t " + modelMatrix[12] + "\n" +
                modelMatrix[1] + " \t " + modelMatrix[5] + " \t " + modelMatrix[9] + " \t " + modelMatrix[13] + "\n" +
                modelMatrix[2] + " \t " + modelMatrix[6] + " \t " + modelMatrix[10] + " \t " + modelMatrix[14] + "\n" +
                modelMatrix[3] + " \t " + modelMatrix[7] + " \t " + modelMatrix[11] + " \t " + modelMatrix[15];
    }

    /**
     * Get a String representation of a given 4 float vector
     * @param vector Vector to print
     */
    public static String stringFromVector4(float[] vector) {
        return "{" + vector[0] + ", " + vector[1] + ", " + vector[2] + ", " + vector[3] + "}";
    }

    /**
     * Indicates if a given float matrix4 is an identity matrix or not
     * @param m matrx4
     * @return true if the given matrix is an identity matrix
     */
    public static boolean matrix4EqualsIdentity(float[] m) {
        // A new identity array is allocated on each call.
        float[] identityMatrix4 = new float[16];
        Matrix.setIdentityM(identityMatrix4, 0);
        return matrix4Equals(m, identityMatrix4);
    }

    /**
     * Indicates if a given matrix4 is equals to another one
     * @param m1 first matrix4 to test
     * @param m2 second matrix4 to teet
     * @return true if the two given matrix4 are exactly the same
     */
    public static boolean matrix4Equals(float[] m1, float[] m2) {
        // Exact float comparison: 1.0000001f is not equal to 1f, and NaN never matches. Both
        // arrays need at least 16 entries.
        for (int i = 0; i < 16; i++) {
            if (m1[i] != m2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Indicates if a given float matrix4 is a valid sensor matrix, i.e. with any data
     * @param m matrx4
     * @return true if matrix has valid data
     */
    public static boolean isValidSensorMatrix4(float[] m) {

        boolean isValid = false;

        // valid if at least one value is neither close to zero nor exactly 1 or -1
        for (int i = 0; i < 16; i++) {
            // Entries of 0 or ±1 only, as in an identity, all-zero or axis-swap matrix, give
            // false. A single entry such as 0.7071 gives true.
            if (Math.abs(m[i]) > 0.01 && Math.abs(m[i]) != 1) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

}
