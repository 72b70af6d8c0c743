package com.smartadserver.android.library.rewarded;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Full screen Activity started by {@link SASRewardedVideoManager#showRewardedVideo} for the
 * placement in its intent: it hands itself back to the manager, which shows the loaded ad in it.
 * The ad view finishes it when it is closed.
 */
public class SASRewardedVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        SASRewardedVideoPlacement placement = (SASRewardedVideoPlacement) getIntent().getSerializableExtra("placement");
        SASRewardedVideoManager.getInstance(this).showRewardedVideoImpl(placement, this);
    }

    /**
     * Leaving this activity otherwise than by the ad's close button (Back) closes the ad as that
     * button does, so that the ad view does not stay expanded in this finished window.
     */
    @Override
    protected void onDestroy() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        for (int i = decorView.getChildCount() - 1; i >= 0; i--) {
            if (decorView.getChildAt(i) instanceof SASAdView) {
                ((SASAdView) decorView.getChildAt(i)).close();
            }
        }
        super.onDestroy();
    }
}
