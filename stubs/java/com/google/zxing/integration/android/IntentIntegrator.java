// Stand-in for the ZXing scanner app integration (the served 3.x lacks setResultDisplayDuration
// and setCaptureLayout; scanning needs a camera): starts the scan intent
// com.google.zxing.client.android.SCAN for result from a fragment, and reads its result back.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x5CA7;

    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_SCAN_FORMATS = "SCAN_FORMATS";
    public static final String EXTRA_PROMPT_MESSAGE = "PROMPT_MESSAGE";
    public static final String EXTRA_RESULT_DISPLAY_DURATION_MS = "RESULT_DISPLAY_DURATION_MS";
    public static final String EXTRA_CAPTURE_LAYOUT = "CAPTURE_LAYOUT";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private final Fragment mFragment;
    private final Intent mIntent = new Intent(ACTION_SCAN);

    private IntentIntegrator(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * The scan result is delivered to the fragment's onActivityResult.
     */
    public static IntentIntegrator forFragment(Fragment fragment) {
        return new IntentIntegrator(fragment);
    }

    public IntentIntegrator setResultDisplayDuration(long ms) {
        mIntent.putExtra(EXTRA_RESULT_DISPLAY_DURATION_MS, ms);
        return this;
    }

    public IntentIntegrator setCaptureLayout(int layoutResId) {
        mIntent.putExtra(EXTRA_CAPTURE_LAYOUT, layoutResId);
        return this;
    }

    public IntentIntegrator setPrompt(String prompt) {
        mIntent.putExtra(EXTRA_PROMPT_MESSAGE, prompt);
        return this;
    }

    public void initiateScan(Collection<String> formats) {
        mIntent.putExtra(EXTRA_SCAN_FORMATS, String.join(",", formats));
        mFragment.startActivityForResult(mIntent, REQUEST_CODE);
    }

    /**
     * @return null when the result is not the scanner's; a result with null contents when the scan
     * was cancelled
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new IntentResult(null);
        }
        return new IntentResult(intent.getStringExtra(EXTRA_SCAN_RESULT));
    }
}
