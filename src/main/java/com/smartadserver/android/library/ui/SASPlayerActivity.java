package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.controller.mraid.SASMRAIDVideoConfig;
import com.smartadserver.android.library.res.SASBitmapResources;
import com.smartadserver.android.library.util.SASUtil;

/**
 * Fullscreen activity that displays the video content defined by the video config passed in the intent.
 */
public class SASPlayerActivity extends Activity {
	
	/** Video config key, used for Intent creation. */
	public static final String INTENT_EXTRA_VIDEO_CONFIG = "videoConfig";

    public static final String INTENT_EXTRA_CLOSE_BUTTON_POSITION = "closeButtonPosition";

    public static final String INTENT_EXTRA_IS_CLOSE_BUTTON_VISIBLE = "isCloseButtonVisible";
	
	
	private static final String TAG = "SASPlayerActivity";
	
	/** Last position of the video for resume. */
	private int mPosition;
	
	/** Actual width of the video component. */
	private int mWidth;
	/** Actual height of the video component. */
	private int mHeight;
	/** Actual x position of the video component. */
	private int mPositionX;
	/** Actual y position of the video component. */
	private int mPositionY;

	/** The video configuration used. */
	private SASMRAIDVideoConfig mVideoConfig;
	
	/** Video player button Play. */
	private ImageView mButtonPlay;
	/** Video player button Mute. */
	private ImageView mButtonMute;
    /** Video player button exit fullscreen. */
	private SASCloseButton mExitFullscreenButton;
	
	/** Player Video View for the video. */
	private SASVideoView mVideoView;
	/** Buffering progress bar. */
	private ProgressBar mBufferingProgressBar;
    private boolean mIsCloseButtonVisible;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set full screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // extract extras bundle
        Bundle extras = getIntent().getExtras();
	    // The intent must carry extras, because getExtras() can return null and this line would
	    // then throw. A missing visibility flag reads as false, so no close button is added.
	    mIsCloseButtonVisible = extras.getBoolean(INTENT_EXTRA_IS_CLOSE_BUTTON_VISIBLE);
        
        // Each layout pass recomputes the letterboxed bounds, so a rotation or window size change
        // refits the video. The null check skips this until the video view exists.
        RelativeLayout rootLayout = new RelativeLayout(this) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (mVideoView != null) {
                    computeSizeParameters();
                    mVideoView.setBounds(mPositionX, mPositionY, mWidth, mHeight);
                }
            }
        };
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rootLayout.setBackgroundColor(Color.BLACK);
        
        // The video config is required: the URL, mute, autoplay, ratio and end behaviour below all
        // read from it without a null check.
        mVideoConfig = (SASMRAIDVideoConfig) extras.getParcelable(INTENT_EXTRA_VIDEO_CONFIG);

		mVideoView = new SASVideoView(this);
        mVideoView.setVideoPath(mVideoConfig.getURL());
        
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. The activity closes on any playback error.
        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });
        
        mVideoView.setOnCompletionListener(onVideoViewCompletionListener);
        
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                SASUtil.logDebug(TAG, "onPrepared");
                // prepared video view, set the controls.
                mBufferingProgressBar.setVisibility(View.GONE);
                autostartVideoIfNecessary();
            }
        });

        // mute media player if necessary
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio starts muted when the config asks for it, or when the ringer is silent or on
        // vibrate.
        boolean isMuted = (mVideoConfig.isAudioMuted() || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        if(isMuted) {
            mVideoView.muteAudio();
        }
        
        mLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        rootLayout.addView(mVideoView, mLayoutParams);
		setContentView(rootLayout);
		
		// mLayout must be set before the progress bar, controls and close button are added, since
		// all of them attach to it.
		mLayout = rootLayout;
				
		computeSizeParameters();
		
		mBufferingProgressBar = mVideoView.addBufferingProgressBar(this, mLayout);
		// Starts hidden. onResume shows it and onPrepared hides it again once the video is ready.
		mBufferingProgressBar.setVisibility(View.GONE);

        addControlsIfNecessary();
        
		if (mIsCloseButtonVisible) {
		    addCloseButton();
        }
		
	}
	
	/**
	 * Adds the close button
	 */
	private void addCloseButton() {
	    // Exit Full Screen Button
		ImageView exitFullscreenButton = SASVideoView.getImageViewButton(getBaseContext(), SASBitmapResources.EXITFULLSCREEN_BUTTON, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);

	    // add close button to layout
        mLayout.addView(exitFullscreenButton);

	    // add action listeners
	    exitFullscreenButton.setOnClickListener(mOnCloseButtonClickListener);
	}
	
	@Override
    public void onPause() {
		super.onPause();
	    // Read the position before stopPlayback(), which stops the player. onResume seeks back to
	    // this value.
	    mPosition = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		mBufferingProgressBar.setVisibility(View.VISIBLE);
		
		if (mVideoConfig.isAutoPlay()) {
			startVideo();
		}
		else {
		    pauseVideo();
		}
		// The seek runs after start or pause so the restored position applies in both autoplay and
		// paused modes.
		mVideoView.seekTo(mPosition);
	}
	
    /**
     * Adds the player controls (play and mute) to render layout if necessary.
     */
	private void addControlsIfNecessary() {
		
		// add controls if showControls is set to true or audio is muted
		if(mVideoConfig.hasControls()) {
		    mButtonPlay = mVideoView.addPlayButton(this, mLayout, onPauseButtonClickListener);
		}
		
		// A muted video (by its config or the ringer) always gets a mute button, even without
		// controls, so the sound can be turned on.
		if(mVideoView.isMuted() || mVideoConfig.hasControls()) {
		    mButtonMute = mVideoView.addMuteButton(this, mLayout, onMuteButtonClickListener);
		}
	}
	
    /**
     * Autostart the video if it's called for.
     */
	private void autostartVideoIfNecessary() {	             
		if (mVideoConfig.isAutoPlay()) {
			startVideo();
		}
	}
	
	/**
     * Start the video.
     */
	private void startVideo() {
		// mButtonPlay is null when the config has no controls.
		if (mButtonPlay != null) mButtonPlay.setImageBitmap(SASBitmapResources.PAUSE_BUTTON);
		mVideoView.start();
	}
	
	/**
     * Pause the video (keeps its position). 
     */
	private void pauseVideo() {
		if (mButtonPlay != null) mButtonPlay.setImageBitmap(SASBitmapResources.PLAY_BUTTON);
		mVideoView.pause();
	}
	
	private void computeSizeParameters() {

		// Retrieve screen dimension
		Display display = getWindowManager().getDefaultDisplay();
		int areaWidth = display.getWidth();
		int areaHeight = display.getHeight();

		// Compute video height and width, depending on the screen ratio
		boolean matchWidth = (((float) areaWidth/areaHeight)<mVideoConfig.getVideoRatio());
		if (matchWidth) {
			// screen ratio is less than the video ratio, let's match width
			mWidth = areaWidth;
			mHeight = (int)(mWidth/mVideoConfig.getVideoRatio());
			mPositionX = 0;
		}
		else {
			// screen ratio is greater than the video ratio, let's match height
			mHeight = areaHeight;
			mWidth = (int)(mHeight*mVideoConfig.getVideoRatio());
			mPositionX = (areaWidth - mWidth)/2;
		}

		mPositionY = (areaHeight - mHeight)/2;
	}


    private RelativeLayout.LayoutParams mLayoutParams;

    private RelativeLayout mLayout;


    // /////////////////////////////////////////////////////////////////////////////
    // CLICK LISTENERS
    // /////////////////////////////////////////////////////////////////////////////

    OnClickListener mOnCloseButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mVideoView.stopPlayback();
            finish();
        }
    };
	
	OnClickListener onPauseButtonClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			if (mVideoView.isPlaying()) {
				pauseVideo();
			}
			else {
				startVideo();
			}
		}
	};
	
	OnClickListener onMuteButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mVideoView.isMuted()) {
			    mVideoView.unMuteAudio();
				if (mButtonMute!=null) mButtonMute.setImageBitmap(SASBitmapResources.MUTE_BUTTON);
			}
			else {
			    mVideoView.muteAudio();
				if (mButtonMute!=null) mButtonMute.setImageBitmap(SASBitmapResources.UNMUTE_BUTTON);
			}
		}
	};
	
	/** End of video listener */
	public OnCompletionListener onVideoViewCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Exit-stop style takes priority over loop. With neither set, the video stays on its
			// last frame with the play icon shown.
			if (mButtonPlay!=null) mButtonPlay.setImageBitmap(SASBitmapResources.PLAY_BUTTON);

			if (mVideoConfig.isExitStopStyle()) {
				finish();
			}
			else if(mVideoConfig.isLoop()){
				startVideo();	
			}
		}
	};
	
	/**
	 * Capture the key release event, to update the mute state and mute button from the current volume.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// update mute state from the current volume
		int currentVolume = mVideoView.getCurrentVolume();
		// This runs on every key release, not only volume keys, and resyncs the mute state from
		// the actual volume.
		if (currentVolume == 0) {
		    mVideoView.setMutedVolume(5); // volume is muted, restore a volume of 5
		    if (mButtonMute!=null) mButtonMute.setImageBitmap(SASBitmapResources.UNMUTE_BUTTON);
		}
		else {
		    mVideoView.setMutedVolume(-1);
			if (mButtonMute!=null) mButtonMute.setImageBitmap(SASBitmapResources.MUTE_BUTTON);
		}
		
		// The event is still passed on, so default key handling runs as well.
		return super.onKeyUp(keyCode, event);
	}

}
