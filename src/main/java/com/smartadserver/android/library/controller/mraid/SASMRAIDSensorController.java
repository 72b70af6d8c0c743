/*
 * Connects device motion sensors to an MRAID ad's JavaScript. Script calls the start and stop
 * methods, which set a per-sensor flag and turn tracking on or off in the acceleration listener;
 * onShake, onTilt and onHeadingChange turn readings into mraid fire-event calls run on the ad
 * view's main web view. disableListeners leaves the flags untouched, so enableListeners can later
 * restart just the sensors that were on, while init stops everything and clears all flags.
 */
package com.smartadserver.android.library.controller.mraid;

import android.webkit.JavascriptInterface;

import com.smartadserver.android.library.controller.mraid.listener.SASAccelerationListener;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.SASUtil;

/**
 * The controller class holding the behaviour of the mraidsensor javascript object
 */
public class SASMRAIDSensorController {

	private static final String TAG = "SASMRAIDSensorController";

	/**
	 * the MRAID sensor javascript object name
	 */
	public static String MRAID_SENSOR_JS_NAME = "mraidsensor";

	/**
	 * internal accelerator listener class reference
	 */
	private SASAccelerationListener mAcceleratorListener;

	/**
	 * internal reference to the SASAdView
	 */
	private SASAdView mAdView;

	/**
	 * Sensor update interval.
	 */
	final int INTERVAL = 1000;

	/**
	 * Last detected tilt values
	 */
	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;

	/**
	 * Tracking enabled flags
	 */
	private boolean mShakeEnabled = false,
			mTiltEnabled = false,
			mHeadingEnabled = false;

	/**
	 * 
	 * @param adView
	 *            the SASAdView holding the controller
	 */
	public SASMRAIDSensorController(SASAdView adView) {
		this.mAdView = adView;
		this.mAcceleratorListener = new SASAccelerationListener(mAdView.getContext(), this);
		// init must come after the listener is created, since it calls stopAllListeners on it.
		init();
	}

	/**
	 * Initialization method.
	 */
	public void init() {
		// Stopping tracking before clearing the flags means a reused controller starts with no
		// sensor running and nothing for enableListeners to resume.
		mAcceleratorListener.stopAllListeners();

		mShakeEnabled = false;
		mTiltEnabled = false;
		mHeadingEnabled = false;
	}

	/**
	 * The flag is set before tracking starts, so isTrackingTilt reports it and enableListeners
	 * resumes it after a disable.
	 */
	@JavascriptInterface
	public void startTiltListener() {
		SASUtil.logDebug(TAG, "startTiltListener");
		mTiltEnabled = true;
		mAcceleratorListener.startTrackingTilt();
	}

	@JavascriptInterface
	public void startShakeListener() {
		SASUtil.logDebug(TAG, "startShakeListener");
		mShakeEnabled = true;
		mAcceleratorListener.startTrackingShake();
	}

	@JavascriptInterface
	public void stopTiltListener() {
		SASUtil.logDebug(TAG, "stopTiltListener");
		mTiltEnabled = false;
		mAcceleratorListener.stopTrackingTilt();
	}

	@JavascriptInterface
	public void stopShakeListener() {
		SASUtil.logDebug(TAG, "stopShakeListener");
		mShakeEnabled = false;
		mAcceleratorListener.stopTrackingShake();
	}

	@JavascriptInterface
	public void startHeadingListener() {
		SASUtil.logDebug(TAG, "startHeadingListener");
		mHeadingEnabled = true;
		mAcceleratorListener.startTrackingHeading();
	}

	@JavascriptInterface
	public void stopHeadingListener() {
		SASUtil.logDebug(TAG, "stopHeadingListener");
		mHeadingEnabled = false;
		mAcceleratorListener.stopTrackingHeading();
	}

	public boolean isTrackingTilt() {
		return mTiltEnabled;
	}

	public boolean isTrackingHeading() {
		return mHeadingEnabled;
	}

	public boolean isTrackingShake() {
		return mShakeEnabled;
	}

	public void onShake() {
		mAdView.executeJavascriptOnMainWebView("mraid.fireShakeEvent()");
	}

	public void onTilt(float x, float y, float z) {
		// Store last detected values
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		
		// The fields are stored first because getTilt reads them to build this argument.
		String jsCommand = "mraid.fireTiltChangeEvent(" + getTilt() + ")";
		mAdView.executeJavascriptOnMainWebView(jsCommand);
	}

	public String getTilt() {
		// Each axis is written as a quoted string, e.g. x=0.5, y=-1.0, z=9.8 gives { x : "0.5", y
		// : "-1.0", z : "9.8"}.
		return "{ x : \"" + mLastX + "\", y : \"" + mLastY + "\", z : \"" + mLastZ + "\"}";
	}

	/**
	 * The heading is multiplied by 180/pi and cast to int, which truncates toward zero: 1.0 gives
	 * 57 and -1.0 gives -57.
	 */
	public void onHeadingChange(float heading) {
		// radians to degrees
		String jsCommand = "mraid.fireHeadingChangeEvent(" + (int) (heading * 57.29577951308232) + ");";
		mAdView.executeJavascriptOnMainWebView(jsCommand);
	}

	public float getHeading() {
		return mAcceleratorListener.getHeading();
	}

	/**
	 * Disables device sensors listeners
	 */
	public void disableListeners() {
		// The flags are kept so that enableListeners can restart the same sensors.
		mAcceleratorListener.stopAllListeners();
	}

	/**
	 * Enables device sensors listeners
	 */
	public void enableListeners() {
		// Only sensors whose flag is still set are restarted; after init none are.
		if (mShakeEnabled) {
			mAcceleratorListener.startTrackingShake();
		}
		if (mTiltEnabled) {
			mAcceleratorListener.startTrackingTilt();
		}
		if (mHeadingEnabled) {
			mAcceleratorListener.startTrackingHeading();
		}
	}
}
