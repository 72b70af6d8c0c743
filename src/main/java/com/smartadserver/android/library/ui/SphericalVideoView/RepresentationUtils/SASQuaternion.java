package com.smartadserver.android.library.ui.SphericalVideoView.RepresentationUtils;

import android.hardware.SensorManager;

/**
 * A rotation quaternion (x, y, z, w), w being the scalar part. Starts as the identity rotation.
 */
public class SASQuaternion {

    private float x;
    private float y;
    private float z;
    private float w = 1;

    /**
     * Constructor, creating the identity rotation
     */
    public SASQuaternion() {
    }

    /**
     * Constructor
     */
    public SASQuaternion(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    /**
     * Creates the quaternion of an Android rotation vector sensor event's values (x, y, z as the
     * rotation axis times sin(angle / 2), and optionally cos(angle / 2)).
     * @param rotationVector the sensor event's values
     * @return the matching quaternion
     */
    public static SASQuaternion fromRotationVector(float[] rotationVector) {
        // filled as w, x, y, z
        float[] q = new float[4];
        SensorManager.getQuaternionFromVector(q, rotationVector);
        return new SASQuaternion(q[1], q[2], q[3], q[0]);
    }

    /**
     * Creates the rotation made by an angular velocity during a time step.
     * @param angularVelocity rotation speed around the x, y and z axes, in radians per second
     * @param dt time step, in seconds
     * @return the matching quaternion (identity when there is no rotation)
     */
    public static SASQuaternion fromAngularVelocity(float[] angularVelocity, float dt) {
        double speed = Math.sqrt(angularVelocity[0] * angularVelocity[0] + angularVelocity[1] * angularVelocity[1]
                + angularVelocity[2] * angularVelocity[2]);
        if (speed < 1e-9) {
            return new SASQuaternion();
        }
        double halfAngle = speed * dt / 2;
        float s = (float) (Math.sin(halfAngle) / speed);
        return new SASQuaternion(angularVelocity[0] * s, angularVelocity[1] * s, angularVelocity[2] * s, (float) Math.cos(halfAngle));
    }

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public void set(SASQuaternion q) {
        set(q.x, q.y, q.z, q.w);
    }

    /**
     * Hamilton product this * q: the rotation q followed by this one.
     * @param q the right-hand quaternion
     * @return a new quaternion holding the product
     */
    public SASQuaternion multiply(SASQuaternion q) {
        return new SASQuaternion(
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /**
     * @return the dot product of this quaternion and q
     */
    public float dot(SASQuaternion q) {
        return x * q.x + y * q.y + z * q.z + w * q.w;
    }

    /**
     * @return the rotation angle, in radians, between this unit quaternion and q
     */
    public float angleTo(SASQuaternion q) {
        return (float) (2 * Math.acos(Math.min(1, Math.abs(dot(q)))));
    }

    /**
     * Spherical linear interpolation from this unit quaternion toward q, along the shortest path.
     * @param q the target unit quaternion
     * @param t the fraction of the way to go, 0 giving this and 1 giving q
     * @return a new unit quaternion
     */
    public SASQuaternion slerp(SASQuaternion q, float t) {
        float d = dot(q);
        // q and -q are the same rotation: take the one on this side to go the short way
        float sign = d < 0 ? -1 : 1;
        d = Math.abs(d);
        float a, b;
        if (d > 0.9995f) {
            // nearly the same: linear interpolation, normalized below
            a = 1 - t;
            b = t;
        } else {
            double theta = Math.acos(d);
            double sinTheta = Math.sin(theta);
            a = (float) (Math.sin((1 - t) * theta) / sinTheta);
            b = (float) (Math.sin(t * theta) / sinTheta);
        }
        b *= sign;
        SASQuaternion result = new SASQuaternion(a * x + b * q.x, a * y + b * q.y, a * z + b * q.z, a * w + b * q.w);
        result.normalize();
        return result;
    }

    /**
     * Scales this quaternion to unit length
     */
    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (length > 0) {
            set(x / length, y / length, z / length, w / length);
        }
    }

    /**
     * Writes the rotation matrix of this unit quaternion, as
     * {@link SensorManager#getRotationMatrixFromVector(float[], float[])} does.
     * @param m the 16 float matrix to fill
     */
    public void toRotationMatrix(float[] m) {
        SensorManager.getRotationMatrixFromVector(m, new float[]{x, y, z, w});
    }

    @Override
    public SASQuaternion clone() {
        return new SASQuaternion(x, y, z, w);
    }
}
