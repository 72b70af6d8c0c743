package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.smartadserver.android.dashboard.R;

// provides look and feel for popup activity
public class PopUpActivity extends Activity {

    /**
     * This method is called when the activity is created.
     *
     * @param savedInstanceState Previous state if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only tablets, as reported by the isTablet resource, get the popup window. Handsets keep
        // the normal full-screen window.
        if (isPopupActivity()) {
            configureWindowForTabletLayout();
        }
    }

    /**
     * Configure the activity to appear as a popup compared to the main activity (useful for tablets).
     */
    private void configureWindowForTabletLayout() {

        // keeps the action bar in the popup window
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        // Darkens the activity underneath. The amount of dimming is set by dimAmount below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // getDimension returns pixels as a float. The cast truncates, so 480.7 becomes 480.
        params.width = (int) getResources().getDimension(R.dimen.placement_popup_width);
        params.height = (int)getResources().getDimension(R.dimen.placement_popup_height);
        // The popup itself stays fully opaque. A dimAmount of 0.5 darkens what is behind it to
        // half.
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
    }

    /**
     * Check from resources if it is a tablet
     *
     * @return true if the activity should be displayed as a popup
     */
    private boolean isPopupActivity() {
        // The boolean's value depends on which resource qualifier matches the device.
        return getResources().getBoolean(R.bool.isTablet);
    }
}
