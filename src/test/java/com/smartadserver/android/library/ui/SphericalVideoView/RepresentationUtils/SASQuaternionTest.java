package com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SASQuaternionTest {

    private static float[] matrix(SASQuaternion q) {
        float[] m = new float[16];
        q.toRotationMatrix(m);
        return m;
    }

    /** rotation of angle a about unit axis (x, y, z), as a rotation vector of 3 values */
    private static SASQuaternion axisAngle(double a, float x, float y, float z) {
        float s = (float) Math.sin(a / 2);
        return SASQuaternion.fromRotationVector(new float[]{x * s, y * s, z * s});
    }

    @Test
    public void quaternionRotationsComposeLikeTheirMatrices() {
        // a quarter turn about Z sends X to Y (row-major: world = R * device)
        assertArrayEquals(new float[]{0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1},
                matrix(axisAngle(Math.PI / 2, 0, 0, 1)), 1e-6f);

        // the product's matrix is the product of the matrices
        SASQuaternion a = axisAngle(0.7, 0.6f, 0, 0.8f);
        SASQuaternion b = new SASQuaternion(0.1f, -0.5f, 0.3f, 0.806226f);
        float[] ma = matrix(a), mb = matrix(b), expected = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    expected[i * 4 + j] += ma[i * 4 + k] * mb[k * 4 + j];
                }
            }
        }
        assertArrayEquals(expected, matrix(a.multiply(b)), 1e-5f);

        // 0.5 rad/s about Z for 2 s is one radian about Z
        SASQuaternion spin = SASQuaternion.fromAngularVelocity(new float[]{0, 0, 0.5f}, 2);
        assertEquals(1, spin.angleTo(new SASQuaternion()), 1e-5);
        assertArrayEquals(matrix(axisAngle(1, 0, 0, 1)), matrix(spin), 1e-6f);

        // halfway from identity to a quarter turn is an eighth turn, also when the target is given negated
        SASQuaternion quarter = axisAngle(Math.PI / 2, 0, 0, 1);
        SASQuaternion negated = new SASQuaternion();
        negated.set(0, 0, -(float) Math.sin(Math.PI / 4), -(float) Math.cos(Math.PI / 4));
        assertArrayEquals(matrix(axisAngle(Math.PI / 4, 0, 0, 1)), matrix(new SASQuaternion().slerp(quarter, 0.5f)), 1e-6f);
        assertArrayEquals(matrix(axisAngle(Math.PI / 4, 0, 0, 1)), matrix(new SASQuaternion().slerp(negated, 0.5f)), 1e-6f);
    }
}
