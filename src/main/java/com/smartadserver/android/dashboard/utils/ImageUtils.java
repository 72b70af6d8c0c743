package com.smartadserver.android.dashboard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helpers
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Downloads an image and scales it to the given size. Blocking: call it off the main thread.
     *
     * @param url    the image URL
     * @param width  the wanted width in pixels
     * @param height the wanted height in pixels
     * @return the scaled image, or null when it can't be downloaded or decoded
     */
    public static Bitmap scaledBitmapFromUrl(String url, int width, int height) {
        Bitmap bitmap;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream inputStream = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to download image " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
