package com.smartadserver.android.library.ui.SphericalVideoView.OrientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils.SASEulerAngles;
import com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils.SASMatrixf4x4;
import com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils.SASQuaternion;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for sensor-driven orientation. Subclasses fill sensorList before start() and update the
 * matrix and quaternion while holding syncToken.
 */
public abstract class SASOrientationProvider implements SensorEventListener {


    /***********************************************************************************************/
    //          PROTECTED FIELDS
    /***********************************************************************************************/

    /** Listener for orientation updates */
    protected SASOrientationProviderListener orientationProviderListener;

    /** Current orientation matrix */
    protected final SASMatrixf4x4 currentOrientationRotationMatrix;

    /** Current orientation quaternion */
    protected final SASQuaternion currentOrientationQuaternion;

    /** Current Z component of the gravity vector */
    protected float currentGravityZ;

    /** Shared Android SensorManager */
    protected SensorManager sensorManager;

    /** The list of sensors used to get the device's orientation data */
    protected List<Sensor> sensorList = new ArrayList<Sensor>();

    /** Sync key */
    protected final Object syncToken = new Object();

    /***********************************************************************************************/
    //          PUBLIC API
    /***********************************************************************************************/

    /**
     * Constructor
     * @param sensorManager an instance of the SensorManager
     */
    public SASOrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        currentOrientationRotationMatrix = new SASMatrixf4x4();
        currentOrientationQuaternion = new SASQuaternion();
    }

    /**
     * Starts this OrientationProvider by registering for events of its sensors.
     */
    public void start(){
        // register for sensor events
        for (Sensor s : this.sensorList) {
            // SENSOR_DELAY_GAME sets the delivery rate. All sensors share this one listener.
            this.sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Stops this OrientationProvider until the next call to start().
     */
    public void stop() {
        // unregister the sensor
        for (Sensor s : this.sensorList) {
            this.sensorManager.unregisterListener(this, s);
        }
    }

    /**
     * Called when accuracy changes on an observed sensor
     * @param sensor sensor affected by the change
     * @param accuracy new accuracy flag
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing here
    }

    /**
     * @return the {@link SASMatrixf4x4} rotation matrix for the device's current orientation.
     */
    public SASMatrixf4x4 getRotationMatrix() {
        // Returns the shared instance, not a copy as getQuaternion does. Its contents keep
        // changing with later sensor updates after the lock is released.
        synchronized (this.syncToken) {
            return this.currentOrientationRotationMatrix;
        }
    }

    /**
     * @return a copy of the {@link SASQuaternion} for the device's current orientation.
     */
    public SASQuaternion getQuaternion() {
        synchronized (this.syncToken) {
            // A clone, so the caller's value stays fixed while updates continue.
            return this.currentOrientationQuaternion.clone();
        }
    }

    /**
     * @return the {@link SASEulerAngles} for the device's current orientation.
     */
    public SASEulerAngles getEulerAngles() {
        synchronized (this.syncToken) {
            final float[] mOrientation = new float[3];
            // Fills azimuth, pitch and roll, in radians, in that order.
            SensorManager.getOrientation(currentOrientationRotationMatrix.matrix, mOrientation);

            return new SASEulerAngles(mOrientation[0], mOrientation[1], mOrientation[2]);
        }
    }

    /**
     * @return the current Z component of the gravity vector
     */
    public float getCurrentGravityZ() {
        // Read without syncToken.
        return currentGravityZ;
    }

    /**
     * Sets an listener object that will be notified of any changes in the device's orientation
     * @param listener a {@link SASOrientationProviderListener} listener that will be notified of orientation updates
     */
    public void setOrientationProviderListener(SASOrientationProviderListener listener) {
        // Passing null stops notifications, as destroy() does in the view.
        orientationProviderListener = listener;
    }
}
