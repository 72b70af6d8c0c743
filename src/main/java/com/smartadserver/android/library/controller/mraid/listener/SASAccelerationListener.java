package com.smartadserver.android.library.controller.mraid.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.smartadserver.android.library.controller.mraid.SASMRAIDSensorController;

/**
 * Listens to the accelerometer and magnetic field sensors and reports tilt, shake and heading to the
 * {@link SASMRAIDSensorController}.
 */
public class SASAccelerationListener implements SensorEventListener {

    /** Change of acceleration (sum over the three axes, in m/s²) above which the device is shaken. */
    private static final float SHAKE_THRESHOLD = 15f;

    private final SASMRAIDSensorController mSensorController;
    private final SensorManager mSensorManager;

    private volatile boolean mTrackingTilt, mTrackingShake, mTrackingHeading;
    private boolean mAccelerometerRegistered, mMagneticFieldRegistered;

    /** Last sensor values, null until a first event. */
    private float[] mAcceleration, mMagneticField;

    /** Last heading in radians, -1 when unknown. */
    private float mHeading = -1;

    public SASAccelerationListener(Context context, SASMRAIDSensorController sensorController) {
        mSensorController = sensorController;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startTrackingTilt() {
        mTrackingTilt = true;
        updateRegistrations();
    }

    public void stopTrackingTilt() {
        mTrackingTilt = false;
        updateRegistrations();
    }

    public void startTrackingShake() {
        mTrackingShake = true;
        updateRegistrations();
    }

    public void stopTrackingShake() {
        mTrackingShake = false;
        updateRegistrations();
    }

    public void startTrackingHeading() {
        mTrackingHeading = true;
        updateRegistrations();
    }

    public void stopTrackingHeading() {
        mTrackingHeading = false;
        updateRegistrations();
    }

    public void stopAllListeners() {
        mTrackingTilt = false;
        mTrackingShake = false;
        mTrackingHeading = false;
        updateRegistrations();
    }

    /**
     * @return the last heading in radians, -1 if unknown
     */
    public float getHeading() {
        return mHeading;
    }

    /**
     * Registers the accelerometer while anything is tracked, the magnetic field sensor while the heading is, and
     * unregisters what is no longer needed.
     */
    private synchronized void updateRegistrations() {
        boolean needAccelerometer = mTrackingTilt || mTrackingShake || mTrackingHeading;
        if (needAccelerometer != mAccelerometerRegistered) {
            mAccelerometerRegistered = register(Sensor.TYPE_ACCELEROMETER, needAccelerometer);
            mAcceleration = null;
        }
        if (mTrackingHeading != mMagneticFieldRegistered) {
            mMagneticFieldRegistered = register(Sensor.TYPE_MAGNETIC_FIELD, mTrackingHeading);
            mMagneticField = null;
        }
    }

    /**
     * @return whether the listener is registered for that sensor type afterwards
     */
    private boolean register(int type, boolean on) {
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(type);
        if (sensor == null) {
            return false;
        }
        if (on) {
            return mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        mSensorManager.unregisterListener(this, sensor);
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values.clone();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mMagneticField = values;
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] previous = mAcceleration;
            mAcceleration = values;
            if (mTrackingTilt) {
                mSensorController.onTilt(values[0], values[1], values[2]);
            }
            if (mTrackingShake && previous != null) {
                float jump = Math.abs(values[0] - previous[0]) + Math.abs(values[1] - previous[1])
                        + Math.abs(values[2] - previous[2]);
                if (jump > SHAKE_THRESHOLD) {
                    mSensorController.onShake();
                }
            }
        } else {
            return;
        }
        if (mTrackingHeading && mAcceleration != null && mMagneticField != null) {
            float[] rotation = new float[9];
            if (SensorManager.getRotationMatrix(rotation, null, mAcceleration, mMagneticField)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                // azimuth from [-pi, pi] to [0, 2pi)
                mHeading = (float) ((orientation[0] + 2 * Math.PI) % (2 * Math.PI));
                mSensorController.onHeadingChange(mHeading);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
