package com.smartadserver.android.library.ui.SphericalVideoView.OrientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils.SASQuaternion;

/**
 * Orientation provider fusing the rotation vector sensor with the gyroscope: the gyroscope's fast
 * and smooth rotations are integrated, and pulled a little toward the rotation vector at each step
 * so they do not drift. Without a gyroscope, the rotation vector is used as is.
 */
public class SASImprovedOrientationSensorProvider extends SASOrientationProvider {

    /** Nanoseconds to seconds */
    private static final float NS2S = 1.0f / 1000000000.0f;

    /** Share of the rotation vector mixed into the gyroscope orientation at each gyroscope step */
    private static final float ROTATION_VECTOR_WEIGHT = 0.02f;

    /** Angle (radians) between the gyroscope orientation and the rotation vector beyond which the rotation vector is taken as is */
    private static final float MAX_DRIFT = (float) Math.toRadians(30);

    /** Latest orientation given by the rotation vector sensor, null until one arrives */
    private SASQuaternion rotationVectorQuaternion;

    /** Timestamp of the previous gyroscope event, 0 if none since start */
    private long lastGyroscopeTimestamp;

    /**
     * Constructor
     * @param sensorManager an instance of the SensorManager
     */
    public SASImprovedOrientationSensorProvider(SensorManager sensorManager) {
        super(sensorManager);

        Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVector != null) {
            sensorList.add(rotationVector);
        }
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensorList.add(gyroscope);
        }
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (syncToken) {
            // the gyroscope's next step must not span the pause
            lastGyroscopeTimestamp = 0;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (syncToken) {
            int type = event.sensor.getType();
            if (type == Sensor.TYPE_ROTATION_VECTOR) {
                rotationVectorQuaternion = SASQuaternion.fromRotationVector(event.values);
                if (lastGyroscopeTimestamp == 0) {
                    // no gyroscope running: the rotation vector is the orientation
                    currentOrientationQuaternion.set(rotationVectorQuaternion);
                }
            } else if (type == Sensor.TYPE_GYROSCOPE) {
                if (rotationVectorQuaternion == null) {
                    // no orientation to integrate from yet
                    return;
                }
                if (lastGyroscopeTimestamp == 0) {
                    // first step: only its time is needed
                    lastGyroscopeTimestamp = event.timestamp;
                    return;
                }
                float dt = (event.timestamp - lastGyroscopeTimestamp) * NS2S;
                lastGyroscopeTimestamp = event.timestamp;

                // the rotation measured in the device's frame is applied after the current orientation
                SASQuaternion q = currentOrientationQuaternion.multiply(SASQuaternion.fromAngularVelocity(event.values, dt));
                q.normalize();
                if (q.angleTo(rotationVectorQuaternion) > MAX_DRIFT) {
                    q = rotationVectorQuaternion;
                } else {
                    q = q.slerp(rotationVectorQuaternion, ROTATION_VECTOR_WEIGHT);
                }
                currentOrientationQuaternion.set(q);
            } else {
                return;
            }

            currentOrientationQuaternion.toRotationMatrix(currentOrientationRotationMatrix.matrix);
            // the matrix maps device to world coordinates: its last row is the world's up axis in
            // device coordinates, so gravity along the device's Z axis is g times its Z entry
            currentGravityZ = SensorManager.GRAVITY_EARTH * currentOrientationRotationMatrix.matrix[10];
        }

        SASOrientationProviderListener listener = orientationProviderListener;
        if (listener != null) {
            listener.onOrientationUpdated();
        }
    }
}
