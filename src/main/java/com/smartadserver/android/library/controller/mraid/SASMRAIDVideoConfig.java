package com.smartadserver.android.library.controller.mraid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is an utility holder class for the configuration properties of an MRAID Interstitial Video playback.
 * 
 */
public class SASMRAIDVideoConfig implements Parcelable {

	/**
	 * String values defined in MRAID
	 */
	public static final String START_STYLE_FULLSCREEN = "fullscreen";
	public static final String STOP_STYLE_EXIT = "exit";

	/**
	 * Video URL
	 */
	private String mURL;

	/**
	 * Video width & Height.
	 */
	private int mWidth, mHeight;

	/**
	 * MRAID specific values
	 */
	private boolean mAudioMuted, mAutoPlay, mLoop, mControls;
	private String mStartStyle, mStopStyle;

	/**
	 * Getters
	 */
	public boolean isAudioMuted() {
		return mAudioMuted;
	}

	public boolean isAutoPlay() {
		return mAutoPlay;
	}

	public boolean isLoop() {
		return mLoop;
	}

	public boolean hasControls() {
		return mControls;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getStartStyle() {
		return mStartStyle;
	}

	public boolean isFullscreenStartStyle() {
		// A null start style throws NullPointerException here; the constructors do not check for
		// null.
		return mStartStyle.equals(START_STYLE_FULLSCREEN);
	}

	public String getStopStyle() {
		return mStopStyle;
	}

	public boolean isExitStopStyle() {
		// A null stop style throws NullPointerException here.
		return mStopStyle.equals(STOP_STYLE_EXIT);
	}

	public String getURL() {
		return mURL;
	}

	public int getWidth() {
		return mWidth;
	}

	/**
	 * Returns the ratio of the video
	 * 
	 * @return the ratio of the video, will be 0 if mHeight = 0
	 */
	public float getVideoRatio() {
		float result = 0.f;

		if (mHeight != 0) {
			// E.g. 1280 by 720 gives about 1.78; the cast to float keeps the fraction that integer
			// division would drop.
			result = (float) mWidth / (float) mHeight;
		}

		return result;
	}

	/**
	 * Constructor with all parameters
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @param audioMuted
	 * @param autoPlay
	 * @param loop
	 * @param controls
	 * @param startStyle
	 * @param stopStyle
	 */
	public SASMRAIDVideoConfig(String url, int width, int height, boolean audioMuted, boolean autoPlay, boolean loop,
			boolean controls, String startStyle, String stopStyle) {
		mURL = url;
		mWidth = width;
		mHeight = height;
		mAudioMuted = audioMuted;
		mAutoPlay = autoPlay;
		mLoop = loop;
		mControls = controls;
		mStartStyle = startStyle;
		mStopStyle = stopStyle;

	}

	/**
	 * Private constructor for the CREATOR field
	 * 
	 * @param in
	 *            the Parcel from which to get the data.
	 */
	private SASMRAIDVideoConfig(Parcel in) {
		// Fields must be read in exactly the order writeToParcel writes them; changing one side
		// without the other gives the wrong values to the wrong fields.
		mURL = in.readString();
		mWidth = in.readInt();
		mHeight = in.readInt();
		// Booleans travel as one byte each; only 1 reads as true, any other byte as false.
		mAudioMuted = (in.readByte() == 1) ? true : false;
		mAutoPlay = (in.readByte() == 1) ? true : false;
		mLoop = (in.readByte() == 1) ? true : false;
		mControls = (in.readByte() == 1) ? true : false;
		mStartStyle = in.readString();
		mStopStyle = in.readString();
	}

	/*
	 * Parcelable interface.
	 */
	@Override
	public int describeContents() {
		// not applicable
		return 0;
	}

	/**
	 * Writes the object as a parcel.
	 * 
	 * @param out
	 *            the Parcel in which the object should be written.
	 * @param flags
	 *            additional flags about how the object should be written.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {

		// This order defines the parcel layout that the Parcel constructor reads back.
		out.writeString(mURL);
		out.writeInt(mWidth);
		out.writeInt(mHeight);
		// Written as 1 or 0 to match the single-byte read in the Parcel constructor.
		out.writeByte((byte) (this.mAudioMuted ? 1 : 0));
		out.writeByte((byte) (this.mAutoPlay ? 1 : 0));
		out.writeByte((byte) (this.mLoop ? 1 : 0));
		out.writeByte((byte) (this.mControls ? 1 : 0));
		out.writeString(mStartStyle);
		out.writeString(mStopStyle);
	}

	/**
	 * Parcel creator
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		/**
		 * Reads the object from a Parcel.
		 * 
		 * @param parcel
		 *            the parcel from which the object should be read
		 * @return the object read from the parcel
		 */
		@Override
		public SASMRAIDVideoConfig createFromParcel(Parcel parcel) {
			// Rebuilds the object through the private constructor, which reads fields in write
			// order.
			return new SASMRAIDVideoConfig(parcel);
		}

		/**
		 * Creates new instances of the Parcelable class, with a specified size array.
		 * 
		 * @param size
		 *            the size of the array.
		 * @return a new array with the specified size.
		 */
		@Override
		public SASMRAIDVideoConfig[] newArray(int size) {
			return new SASMRAIDVideoConfig[size];
		}
	};
}
