/*
 * A Robolectric test that drives SASImprovedOrientationSensorProvider with hand-built sensor
 * events. It checks that start registers the provider for the rotation vector and the gyroscope,
 * and that stop unregisters it. Rotation-vector events alone set the rotation matrix and gravity
 * Z. Gyroscope events are integrated between their timestamps and pulled slightly back toward the
 * rotation vector, and a drift over 30 degrees snaps back to the rotation vector. The listener
 * counter checks how many events notify.
 */
package com.smartadserver.android.library.ui.SphericalVideoView.OrientationProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils.SASQuaternion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SASImprovedOrientationSensorProviderTest {

    @Test
    public void fusesRotationVectorAndGyroscope() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(rotationVector);
        shadowOf(sensorManager).addSensor(gyroscope);
        SASImprovedOrientationSensorProvider provider = new SASImprovedOrientationSensorProvider(sensorManager);
        // A one-element array lets the lambda increment a counter captured from this method.
        int[] updates = {0};
        provider.setOrientationProviderListener(() -> updates[0]++);
        provider.start();
        assertTrue(shadowOf(sensorManager).hasListener(provider, rotationVector));
        assertTrue(shadowOf(sensorManager).hasListener(provider, gyroscope));

        // the rotation vector alone gives Android's own rotation matrix, and gravity along the device's Z
        float[] vector = {0.3f, -0.2f, 0.5f};
        // With only three values, Android derives w from the unit norm. Here 0.09 + 0.04 + 0.25 =
        // 0.38, so w = sqrt(0.62), about 0.787.
        provider.onSensorChanged(SensorEventBuilder.newBuilder(rotationVector, vector).build());
        float[] expected = new float[16];
        SensorManager.getRotationMatrixFromVector(expected, vector);
        assertArrayEquals(expected, provider.getRotationMatrix().matrix, 1e-6f);
        // In the row-major 4x4 matrix, index 10 is the Z-Z entry, so gravity Z is g times R[2][2].
        assertEquals(SensorManager.GRAVITY_EARTH * expected[10], provider.getCurrentGravityZ(), 1e-4);
        assertEquals(1, updates[0]);

        // upside down, gravity Z turns negative
        provider.onSensorChanged(SensorEventBuilder.newBuilder(rotationVector, new float[]{1, 0, 0, 0}).build());
        assertEquals(-SensorManager.GRAVITY_EARTH, provider.getCurrentGravityZ(), 1e-4);

        // flat; then the gyroscope turns 1 rad/s about Z for 0.1 s, pulled 2% back toward the rotation vector
        provider.onSensorChanged(SensorEventBuilder.newBuilder(rotationVector, new float[]{0, 0, 0, 1}).build());
        float[] spin = {0, 0, 1};
        provider.onSensorChanged(SensorEventBuilder.newBuilder(gyroscope, spin).setTimestamp(1000000000L).build());
        provider.onSensorChanged(SensorEventBuilder.newBuilder(gyroscope, spin).setTimestamp(1100000000L).build());
        // 1 rad/s for 0.1 s turns 0.1 rad, and the 2% pull toward the identity leaves 0.1 * 0.98 =
        // 0.098 rad.
        assertEquals(0.098, provider.getQuaternion().angleTo(new SASQuaternion()), 1e-4);
        // Three rotation-vector events and two gyroscope events give only 4 updates, so just one
        // of the two gyroscope events notifies.
        assertEquals(4, updates[0]);

        // once the gyroscope has drifted over 30 degrees from the rotation vector, the rotation vector wins
        provider.onSensorChanged(SensorEventBuilder.newBuilder(gyroscope, spin).setTimestamp(2100000000L).build());
        assertEquals(0, provider.getQuaternion().angleTo(new SASQuaternion()), 1e-3);

        provider.stop();
        // Called without a sensor, hasListener checks that no registration of the provider remains
        // for any sensor.
        assertFalse(shadowOf(sensorManager).hasListener(provider));
    }
}
