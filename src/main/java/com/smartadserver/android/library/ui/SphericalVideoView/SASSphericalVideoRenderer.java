package com.smartadserver.android.library.ui.SphericalVideoView;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.smartadserver.android.library.ui.SASVideo360ResetButton;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLProgram;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLSphere;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLSphereShaders;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLUtil;
import com.smartadserver.android.library.util.SASUtil;

import java.nio.Buffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for SAS360 video playback.
 *
 * This implements all the logic for video rendering, including 360 user pan interaction
 *
 * See also {@link SASSphericalVideoView} for overall 360 video playback management.
 *
 */
class SASSphericalVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static int SPHERE_NB_SLICES = 180;
    private static float SPHERE_RADIUS = 500.0f;

    private static final float CAMERA_FOV = 70.0f;
    private static final float CAMERA_PAN_FRICTION = 0.1f;
    private static final float CAMERA_RENDER_DISTANCE_MIN = 100.0f;
    /**
     * The camera sits at the origin, the sphere's centre, so the sphere is 500 away. That must
     * fall between the near plane (100) and the far plane (700), or the whole sphere is clipped.
     */
    private static final float CAMERA_RENDER_DISTANCE_MAX = SPHERE_RADIUS + 200.0f;

    private final float[] mMVMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    private final float[] mSTMatrix = new float[16];
    private final float[] mModelMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    private SASGLProgram  mProgram;
    private int muMVPMatrixHandle;
    private int muTextureMatrixHandle;
    private int maPositionHandle;
    private int maTextureCoordHandle;

    private float mCameraLatitude;
    private float mCameraLongitude;
    private float[] mCameraInitialMatrix = new float[16];
    private float[] mCameraPitchMatrix = new float[16];
    private float[] mCameraYawMatrix = new float[16];
    private float[] mIntermediateMatrix = new float[16];
    private float[] mDeviceRotation = new float[16];

    private int mTextureID;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private boolean updateSurface = false;
    private SASGLSphere mSphere;

    private boolean panEnabled = true;
    private SASVideo360ResetButton resetButton;

    private float[] mDeviceYawPitchRoll =  new float[4];

    private static float ANGLE_LOCK_MARGIN = 15;

    private boolean needLongitudeInit = false;

    float gravityZ;

    /**
     * Constructor
     */
    SASSphericalVideoRenderer() {
        mSphere = new SASGLSphere(SPHERE_NB_SLICES, 0, 0, 0, SPHERE_RADIUS, 1);

        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mDeviceRotation, 0);
    }


    /**
     * Get the current Surface built from the SurfaceTexture created during onSurfaceCreated.
     *
     * @return current Surface
     */
    Surface surface() {
        // This is null until onSurfaceCreated has run.
        return mSurface;
    }


    /**
     * Called to tell the renderer it is shutting down and about to be deleted.
     */
    public void destroy() {
    }


    /**
     * Called to feed this renderer with rotation data, so it can deal with the user moves,
     * especially when changing the device orientation
     *
     * @param R    the device rotation matrix
     * @param init whether the camera longitude should be initialized from this rotation
     */
    void setDeviceRotation(float[] R, boolean init) {
        // The caller's array is kept as is, not copied, so the caller's later writes to it show up
        // on the next frame.
        mDeviceRotation = R;
        SensorManager.getOrientation(mDeviceRotation, mDeviceYawPitchRoll);
        // This only raises a flag. The flag is cleared in updateCamera on the next drawn frame.
        if (!needLongitudeInit && init) {
            needLongitudeInit = true;
        }
    }


    /**
     * Call this method to enable or disable the panning capabilities of this renderer.
     *
     * @param panEnabled whether panning is enabled
     */
    void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }


    /**
     * Sets the {@link SASVideo360ResetButton} associated with this renderer.
     *
     * This makes it possible to manage taps on the button and reset the user rotation
     *
     * @param resetButton the reset button, may be null
     */
    void setResetButton(SASVideo360ResetButton resetButton) {
        this.resetButton = resetButton;

        if (this.resetButton != null) {
            this.resetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button resets both yaw and pitch, with animation.
                    resetRotation(false, true);
                }
            });
        }
    }


    /**
     * Reset user rotation
     *
     * @param yawOnly          to only reset yaw, not pitch
     * @param animateTransition whether the transition is animated
     */
    void resetRotation(boolean yawOnly, boolean animateTransition) {
        // get view yaw & device pitch
        final float viewYaw = getViewYaw();
        final float devicePitch = getDevicePitch();

        // compute new longitude and latitude
        final float newLongitude = mCameraLongitude - viewYaw;
        final float newLatitude = yawOnly ? mCameraLatitude : -90.0f + devicePitch;

        resetRotationWithCorrection(newLongitude, newLatitude, animateTransition);
    }


    /**
     * Move the user to a specific position
     *
     * @param newLongitude      the target camera longitude
     * @param newLatitude       the target camera latitude
     * @param animateTransition whether the transition is animated
     */
    private void resetRotationWithCorrection(float newLongitude, float newLatitude, boolean animateTransition) {
        if (!animateTransition) {
            mCameraLongitude = newLongitude;
            mCameraLatitude = newLatitude;

        } else {
            // create a latitude and longitude animator & listeners for transition management
            ValueAnimator longitudeAnimator = new ValueAnimator();
            longitudeAnimator.setObjectValues(mCameraLongitude, newLongitude);
            longitudeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCameraLongitude = (float) animation.getAnimatedValue();
                }
            });
            ValueAnimator latitudeAnimator = new ValueAnimator();
            latitudeAnimator.setObjectValues(mCameraLatitude, newLatitude);
            latitudeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCameraLatitude = (float) animation.getAnimatedValue();
                }
            });

            // create animation set
            AnimatorSet animationSet = new AnimatorSet();
            // Both animators are played together and share the 300 ms duration.
            animationSet.setDuration(300);
            animationSet.play(longitudeAnimator);
            animationSet.play(latitudeAnimator);

            animationSet.start();

        }
    }


    /**
     * Call this method when the user makes a pan on screen.
     *
     * The renderer pans the 360 video scene, so the user can look around
     *
     * @param distanceX horizontal pan distance
     * @param distanceY vertical pan distance
     */
    void onScroll(float distanceX, float distanceY) {
        if (panEnabled) {
            mCameraLatitude += distanceY * CAMERA_PAN_FRICTION;
            // The longitude stays within (-360, 360) through %. The latitude is not wrapped here;
            // updateCamera clamps it on the next frame.
            mCameraLongitude = (mCameraLongitude + distanceX * CAMERA_PAN_FRICTION) % 360;
        }
    }


    // ----------------------------------------------
    //region OpenGL rendering
    // ----------------------------------------------

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        configureShaderProgramAndAttributes();
        configureTexture();
        configureSurface();

        // This drops any frame flag raised before the new SurfaceTexture existed, so the first
        // draw does not call updateTexImage before a frame arrives.
        synchronized(this) {
            updateSurface = false;
        }
    }

    private void configureShaderProgramAndAttributes() {
        mProgram = new SASGLProgram(SASGLSphereShaders.vertexShader(), SASGLSphereShaders.fragmentShader());

        maPositionHandle = mProgram.getAttribLocation("aPosition");
        muMVPMatrixHandle = mProgram.getUniformLocation( "uMVPMatrix");
        muTextureMatrixHandle = mProgram.getUniformLocation( "uTextureMatrix");
        maTextureCoordHandle = mProgram.getAttribLocation("aTextureCoord");

        // Hint to cull backward vertices
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        // Bind vertices
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        SASGLUtil.checkGlError("glEnableVertexAttribArray");
        // The attribute pointers are set once per surface creation and are relied on by every
        // later drawSphere call.
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, mSphere.getVerticesStride(), mSphere.getVertices());
        SASGLUtil.checkGlError("glVertexAttribPointer");

        // Bind texture coordinates
        GLES20.glEnableVertexAttribArray(maTextureCoordHandle);
        SASGLUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordHandle, 2, GLES20.GL_FLOAT, false, mSphere.getVerticesStride(),
                ((Buffer) mSphere.getVertices().duplicate()).position(3));
        SASGLUtil.checkGlError("glVertexAttribPointer");
    }

    private void configureTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        SASGLUtil.checkGlError("glGenTextures");

        mTextureID = textures[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        SASGLUtil.checkGlError("glActiveTexture");

        // SurfaceTexture frames can only be sampled through the external OES target, not
        // GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
        SASGLUtil.checkGlError("glBindTexture mTextureID");
    }

    private void configureSurface() {
        // The SurfaceTexture attaches to mTextureID, so configureTexture must run first. Those of a
        // previous GL surface are released first.
        if (mSurfaceTexture != null) {
            mSurface.release();
            mSurfaceTexture.release();
        }
        mSurfaceTexture = new SurfaceTexture(mTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // This shares the monitor with onFrameAvailable, so a flag set from another thread is not
        // lost between the read and the reset.
        synchronized(this) {
            if (updateSurface) {// New video frame
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mSTMatrix);
                // getTransformMatrix overwrites mSTMatrix on every new frame, so this one-unit
                // shift along the second texture axis is applied once per frame and never builds
                // up.
                Matrix.translateM(mSTMatrix, 0, 0, 1, 0);

                updateSurface = false;
            }

            updateCamera();
            updateProjection();
            clearBackground();
            updateResetButtonAngle();

            // Update the shader
            mProgram.use();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            SASGLUtil.checkGlError("glActiveTexture");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
            SASGLUtil.checkGlError("glBindTexture");
            GLES20.glUniformMatrix4fv(muTextureMatrixHandle, 1, false, mSTMatrix, 0);
            SASGLUtil.checkGlError("glUniformMatrix4fv");
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            SASGLUtil.checkGlError("glUniformMatrix4fv");
            drawSphere();

            // glFinish runs while the lock is held, so onFrameAvailable blocks until the frame has
            // been drawn.
            GLES20.glFinish();
        }
    }

    /**
     * Update camera rotation and position
     */
    private void updateCamera() {
        // Get camera angles
        final float devicePitch = getDevicePitch();

        float cameraLatitude;
        // This clamps the latitude to [devicePitch - 165, devicePitch - 15]. For an upright device
        // (pitch 90) that is [-75, 75]. The clamped value is written back, so panning past a limit
        // does not build up hidden travel.
        cameraLatitude = Math.min(mCameraLatitude, devicePitch - ANGLE_LOCK_MARGIN);
        cameraLatitude = Math.max(cameraLatitude, -180 + ANGLE_LOCK_MARGIN + devicePitch);
        mCameraLatitude = cameraLatitude;
        final float cameraLongitude = mCameraLongitude;

        // Create rotation camera matrix
        Matrix.setRotateM(mCameraInitialMatrix, 0, 0, 1.0f, 0.0f, 0.0f);
        Matrix.setRotateM(mCameraPitchMatrix, 0, cameraLatitude, 1.0f, 0.0f, 0.0f); // Pitch angle
        Matrix.setRotateM(mCameraYawMatrix, 0, cameraLongitude, 0.0f, 0.0f, 1.0f); // Yaw angle

        // Combine matrixes into targetView
        Matrix.multiplyMM(mIntermediateMatrix, 0, mDeviceRotation, 0, mCameraYawMatrix, 0);
        Matrix.multiplyMM(mViewMatrix, 0, mCameraPitchMatrix, 0, mIntermediateMatrix, 0);

        // The reset is posted only after mViewMatrix holds the new device rotation, so getViewYaw
        // reads it. Any further init requests before this frame collapse into this single reset.
        if (needLongitudeInit) {
            needLongitudeInit = false;
            // post reset
            Handler mainLooperHandler = SASUtil.getMainLooperHandler();
            // resetRotation runs on the main looper, the same thread as the reset button's click
            // handler.
            mainLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetRotation(true, false);
                }
            });
        }
    }

    private void updateProjection() {
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
    }

    private void clearBackground() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    private float getViewYaw() {
        // Get camera yaw angle from rotation matrix
        float viewYaw = (float) Math.toDegrees(Math.asin(Math.max(Math.min(mViewMatrix[4], 1.0), -1.0)));

        // Update range
        viewYaw = mViewMatrix[6] < 0 ? ((viewYaw > 0) ? 180 - viewYaw : -180 - viewYaw) : viewYaw;

        return viewYaw;
    }

    private float getDevicePitch() {
        // Get device pitch
        float devicePitch = (float) -Math.toDegrees(mDeviceYawPitchRoll[1]);

        // Correct device pitch (90 degrees for horizontal). If undefined, fallback to default (90 degrees)
        devicePitch = (Float.isNaN(devicePitch)) ? 90 : ((gravityZ < 0) ? 180 - devicePitch : devicePitch);

        return devicePitch;
    }

    private void updateResetButtonAngle() {
        if (resetButton != null) {
            // Get button angle (from view)
            float buttonAngle = getViewYaw();
            resetButton.setAngle(buttonAngle);
        }
    }

    private void drawSphere() {
        // The sphere indices are split into several buffers, each drawn with 16-bit indices.
        for (int i = 0; i < mSphere.getNumIndices().length; i++) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mSphere.getNumIndices()[i], GLES20.GL_UNSIGNED_SHORT, mSphere.getIndices()[i]);
            SASGLUtil.checkGlError("glDrawElements");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // A height of 0 makes this ratio infinite or NaN.
        float ratio = (float) width / height;
        Matrix.perspectiveM(mProjectionMatrix, 0, CAMERA_FOV, ratio, CAMERA_RENDER_DISTANCE_MIN, CAMERA_RENDER_DISTANCE_MAX);
    }

    //endregion

    // ----------------------------------------------
    //region SurfaceTexture.OnFrameAvailableListener
    // ----------------------------------------------

    @Override
    synchronized public void onFrameAvailable(SurfaceTexture surface) {
        updateSurface = true;
    }

    //endregion
}
