/*
 * Decodes each control image once, when the class is first initialised, from a PNG resource in
 * this class's package. A missing resource throws during that initialisation, so the class cannot
 * be used at all.
 */
package com.smartadserver.android.library.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps of the library's own controls, decoded from the small PNG files shipped beside this
 * class as Java resources.
 */
public class SASBitmapResources {

    public static final Bitmap LOADER_ICON = load("loader_icon.png");
    public static final Bitmap CLOSE_BUTTON = load("close_button.png");
    public static final Bitmap PLAY_BUTTON = load("play_button.png");
    public static final Bitmap PAUSE_BUTTON = load("pause_button.png");
    public static final Bitmap MUTE_BUTTON = load("mute_button.png");
    public static final Bitmap UNMUTE_BUTTON = load("unmute_button.png");
    public static final Bitmap EXITFULLSCREEN_BUTTON = load("exitfullscreen_button.png");
    public static final Bitmap VIDEO360_RESET_BUTTON = load("video360_reset_button.png");

    /**
     * The relative name resolves beside this class. The stream is closed in finally whether or not
     * decoding succeeds. decodeStream returns null for data it cannot decode, so a field may hold
     * null.
     */
    private static Bitmap load(String name) {
        InputStream in = SASBitmapResources.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Missing library image " + name);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
