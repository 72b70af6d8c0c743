package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.smartadserver.android.library.res.SASBitmapResources;

/**
 * A VideoView that can be placed at given bounds in a RelativeLayout, adds its buffering progress bar, play and mute
 * buttons, and mutes its sound through the music stream.
 */
public class SASVideoView extends VideoView {

    /** Margin around the player buttons, in pixels. */
    private static final int BUTTON_MARGIN = 10;

    private AudioManager mAudioManager;

    /** Music stream volume to restore when the sound is turned back on, -1 when not muted. */
    private int mMutedVolume = -1;

    public SASVideoView(Context context) {
        super(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Places the view at (x, y) with the given size in its parent RelativeLayout.
     */
    public void setBounds(int x, int y, int width, int height) {
        ViewGroup.LayoutParams current = getLayoutParams();
        RelativeLayout.LayoutParams params;
        if (current instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) current;
            if (params.leftMargin == x && params.topMargin == y && params.width == width && params.height == height
                    && params.getRule(RelativeLayout.CENTER_IN_PARENT) == 0) {
                // unchanged: no new layout pass
                return;
            }
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.width = width;
            params.height = height;
        } else {
            params = new RelativeLayout.LayoutParams(width, height);
        }
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }

    /**
     * Mutes the music stream, keeping its volume to restore in {@link #unMuteAudio()}.
     */
    public void muteAudio() {
        if (!isMuted()) {
            mMutedVolume = getCurrentVolume();
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }

    /**
     * Restores the music stream volume kept by {@link #muteAudio()}.
     */
    public void unMuteAudio() {
        if (isMuted()) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMutedVolume, 0);
            mMutedVolume = -1;
        }
    }

    public boolean isMuted() {
        return mMutedVolume != -1;
    }

    /**
     * @return the current volume of the music stream
     */
    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the volume to restore on unmute; -1 means not muted.
     */
    public void setMutedVolume(int volume) {
        mMutedVolume = volume;
    }

    /**
     * Adds a progress bar centered in the layout, shown while the video buffers.
     */
    public ProgressBar addBufferingProgressBar(Context context, ViewGroup layout) {
        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressBar, params);
        return progressBar;
    }

    /**
     * Adds a play/pause button at the bottom left of the layout, showing the play image.
     */
    public ImageView addPlayButton(Context context, ViewGroup layout, OnClickListener listener) {
        return addButton(context, layout, listener, SASBitmapResources.PLAY_BUTTON, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    /**
     * Adds a mute button at the bottom right of the layout, showing what a tap does: unmute while muted, else mute.
     */
    public ImageView addMuteButton(Context context, ViewGroup layout, OnClickListener listener) {
        Bitmap bitmap = isMuted() ? SASBitmapResources.UNMUTE_BUTTON : SASBitmapResources.MUTE_BUTTON;
        return addButton(context, layout, listener, bitmap, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private ImageView addButton(Context context, ViewGroup layout, OnClickListener listener, Bitmap bitmap, int horizontalRule) {
        ImageView button = getImageViewButton(context, bitmap, horizontalRule, RelativeLayout.ALIGN_PARENT_BOTTOM);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * Creates an ImageView showing the bitmap, with RelativeLayout params aligned by the two given rules.
     *
     * @param horizontalRule a RelativeLayout rule such as ALIGN_PARENT_RIGHT
     * @param verticalRule   a RelativeLayout rule such as ALIGN_PARENT_TOP
     */
    public static ImageView getImageViewButton(Context context, Bitmap bitmap, int horizontalRule, int verticalRule) {
        ImageView button = new ImageView(context);
        button.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(horizontalRule);
        params.addRule(verticalRule);
        params.setMargins(BUTTON_MARGIN, BUTTON_MARGIN, BUTTON_MARGIN, BUTTON_MARGIN);
        button.setLayoutParams(params);
        return button;
    }
}
