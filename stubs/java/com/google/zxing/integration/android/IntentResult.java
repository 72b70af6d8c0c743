// Stand-in for the ZXing scanner app integration's scan result (see IntentIntegrator).
package com.google.zxing.integration.android;

public final class IntentResult {

    private final String mContents;
    private final String mFormatName;

    IntentResult(String contents, String formatName) {
        mContents = contents;
        mFormatName = formatName;
    }

    public String getContents() {
        return mContents;
    }

    public String getFormatName() {
        return mFormatName;
    }
}
