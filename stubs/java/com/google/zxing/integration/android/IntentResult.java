// Stand-in for the ZXing scanner app integration's scan result (see IntentIntegrator).
package com.google.zxing.integration.android;

public final class IntentResult {

    private final String mContents;

    IntentResult(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
