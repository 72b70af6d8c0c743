package com.smartadserver.android.dashboard.utils.preview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text contents as a square barcode bitmap: black modules on the given background colour.
 */
public class QRCodeEncoder {

    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;
    private final int mBackgroundColor;

    /**
     * @param data            the text to encode
     * @param bundle          extra data for non-text content types (only text is encoded, may be null)
     * @param type            the content type ("TEXT_TYPE")
     * @param format          the barcode format name, as BarcodeFormat.toString() gives it
     * @param dimension       width and height of the bitmap in pixels
     * @param backgroundColor colour of the pixels outside the modules
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension, int backgroundColor) {
        mContents = data;
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
        mBackgroundColor = backgroundColor;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
        BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : mBackgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
