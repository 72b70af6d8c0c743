package com.smartadserver.android.library.ui.SphericalVideoView;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.smartadserver.android.library.ui.SASVideo360ResetButton;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLUtil;
import com.smartadserver.android.library.ui.SphericalVideoView.OrientationProvider.SASImprovedOrientationSensorProvider;
import com.smartadserver.android.library.ui.SphericalVideoView.OrientationProvider.SASOrientationProviderListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that plays a spherical video and turns it with device rotation and single-finger pan.
 * The renderer is created in the constructor, so every public method assumes mRenderer is
 * non-null.
 */
public class SASSphericalVideoView extends GLSurfaceView {
    /** GL renderer */
    private SASSphericalVideoRenderer mRenderer;

    /** for pan/tap handling */
    private GestureDetector mGestureDetector;

    /** Orientation provider */
    private SASImprovedOrientationSensorProvider mOrientationSensorProvider;

    /** Reference to an API resource providing access to info on display being used. */
    private Display mDisplay;

    /** Corrected orientation matrix used for OpenGL rendering */
    float mCorrectedRotationMatrix[] = new float[16];

    /** Indicates if the initial rotation matrix was sent to the renderer to correctly initiate rotation. */
    private boolean mInitialRotationSent = false;

    /**
     * Constructor.
     * @param context current context
     */
    public SASSphericalVideoView(Context context) {
        super(context);
        viewInitialization(context);
    }


    /**
     * Set if pan interaction is enabled or not
     * @param panEnabled <code>true</code> to enabled interaction, <code>false</code> to disable it
     */
    public void setPanEnabled(boolean panEnabled) {
        mRenderer.setPanEnabled(panEnabled);
    }

    /**
     * Set a click targeted zone for position reset events.
     * @param resetButton {@link SASVideo360ResetButton} object that, if clicked, will reset the position to its default configuration
     */
    public void setResetButton(SASVideo360ResetButton resetButton) {
        mRenderer.setResetButton(resetButton);
    }

    /**
     * Called when the GL surface has been created
     */
    protected void onGLSurfaceReady() {
    }

    /**
     * Manage the initialization of the view.
     *
     * @param context current context
     */
    private void viewInitialization(Context context) {

        // use OpenGL ES 2.0
        setEGLContextClientVersion(2);

        // keep the EGL context when paused
        setPreserveEGLContextOnPause(true);

        // Anonymous subclass so that surface creation also reaches the view's onGLSurfaceReady
        // hook, after the renderer's own setup.
        mRenderer = new SASSphericalVideoRenderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                super.onSurfaceCreated(gl, config);
                // This runs on the GL thread, not the UI thread. It can run again if the EGL
                // context is recreated.
                SASSphericalVideoView.this.onGLSurfaceReady();
            }
        };

        // Must come after setEGLContextClientVersion, because GLSurfaceView rejects that call once
        // a renderer is set. This call also starts the GL thread.
        setRenderer(mRenderer);

        // get the view's display (needed to manage all orientation configs)
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        // gesture detector
        mGestureDetector = new GestureDetector(getContext(), panGestureListener);
        // Every touch goes to the detector. Because onDown returns true, the view keeps receiving
        // the rest of each gesture.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // instantiate the orientation sensor provider
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The provider is started at the end of initialization, so sensors are listening from
        // construction until pause() or destroy().
        mOrientationSensorProvider = new SASImprovedOrientationSensorProvider(sensorManager);

        // register on orientation changes
        mOrientationSensorProvider.setOrientationProviderListener(new SASOrientationProviderListener() {
            @Override
            public void onOrientationUpdated() {
                if (mRenderer != null && mOrientationSensorProvider != null) {

                    // correct matrix depending on orientation
                    switch (mDisplay.getRotation()) {
                        case Surface.ROTATION_0: {
                            // default orientation
                            SensorManager.remapCoordinateSystem(mOrientationSensorProvider.getRotationMatrix().matrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, mCorrectedRotationMatrix);
                            break;
                        }
                        case Surface.ROTATION_90: {
                            // landscape right
                            SensorManager.remapCoordinateSystem(mOrientationSensorProvider.getRotationMatrix().matrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mCorrectedRotationMatrix);
                            break;
                        }
                        case Surface.ROTATION_180: {
                            // inverse portrait
                            SensorManager.remapCoordinateSystem(mOrientationSensorProvider.getRotationMatrix().matrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, mCorrectedRotationMatrix);
                            break;
                        }
                        case Surface.ROTATION_270: {
                            // landscape left
                            SensorManager.remapCoordinateSystem(mOrientationSensorProvider.getRotationMatrix().matrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, mCorrectedRotationMatrix);
                            break;
                        }
                    }

                    // The second argument stays true until a matrix with real data has been seen,
                    // so all-zero or identity-like early readings are all sent as the initial
                    // rotation.
                    mRenderer.setDeviceRotation(mCorrectedRotationMatrix, !mInitialRotationSent);

                    // Written from the sensor callback without any lock.
                    mRenderer.gravityZ = mOrientationSensorProvider.getCurrentGravityZ();

                    // The flag is set only after the send, so the first valid matrix itself still
                    // goes out flagged as initial.
                    if (!mInitialRotationSent && SASGLUtil.isValidSensorMatrix4(mCorrectedRotationMatrix)) {
                        mInitialRotationSent = true;
                    }
                }

            }
        });

        mOrientationSensorProvider.start();
    }

    /***********************************************************************************************/
    // Public methods to be called by external players
    /***********************************************************************************************/

    /**
     * Return a boolean indicating if GLES 2.0 is supported by the current device.
     * If true, instances of this view can be embedded
     * @param context current context
     * @return true if OpenGL ES 2.0 is available
     */
    public static boolean isSupportedByCurrentDevice(Context context) {
        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits: 0x20000 means 2.0 and
        // 0x30000 means 3.0.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        // Android API level 16 or higher is also required
        final boolean recentAndroidVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        return  supportsEs2 && recentAndroidVersion;
    }

    /**
     * Surface associated with the current instance
     * @return a valid Surface object
     */
    public Surface surface() {
        return mRenderer.surface();
    }

    /**
     * Clear all resources required by the current instance
     */
    public void destroy() {
        // Pausing first stops the GL thread and the sensors. Clearing the listener keeps late
        // sensor events from reaching the renderer once it is destroyed.
        this.pause();
        mOrientationSensorProvider.setOrientationProviderListener(null);

        mRenderer.destroy();
    }

    /**
     * Resume rendering and orientation updates
     */
    public void resume() {
        // GLSurfaceView.onResume restarts the GL thread. Pair every resume() with a pause().
        this.onResume();

        mOrientationSensorProvider.start();
    }

    /**
     * Pause rendering and orientation updates
     */
    public void pause() {
        this.onPause();

        mOrientationSensorProvider.stop();
    }

    /**
     * Called after a click has been detected on GLSurfaceView
     * @return true if the click has been correctly managed
     */
    protected boolean handleClick() {
        // By default a tap is not handled and false is returned. Subclasses override this to react
        // to taps.
        return false;
    }

    /***********************************************************************************************/
    // gesture detection
    /***********************************************************************************************/
    /**
     * Single finger pan detector listener, handling pan motion events
     */
    private GestureDetector.SimpleOnGestureListener panGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here would make GestureDetector drop the rest of the gesture, so no
            // scroll or tap would follow.
            return true;
        }

        // distanceX/Y are the previous position minus the current one, since the last scroll
        // event. They are the opposite sign of finger travel: dragging right by 10px gives
        // distanceX = -10.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // notify renderer that the user has scrolled
            mRenderer.onScroll(distanceX, distanceY);

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The result goes back through onTouch as the consumed flag.
            return handleClick();
        }
    };
}
