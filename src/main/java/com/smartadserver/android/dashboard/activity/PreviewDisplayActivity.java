/*
 * Reads a placement type and a creative URL from the launching intent and checks both. Valid
 * values go to the preview fragment in its layout, which loads the ad. Invalid values show an
 * error toast and close the screen. It is a popup on tablets through PopUpActivity.
 */
package com.smartadserver.android.dashboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.PreviewDisplayFragment;

public class PreviewDisplayActivity extends PopUpActivity {

    public static final String INTENT_EXTRA_CREATIVE_URL = "com.smartadserver.android.dashboard.intentExtraCreativeUrl";
    public static final String  INTENT_EXTRA_PLACEMENT_TYPE = "com.smartadserver.android.dashboard.intentExtraPlacementType";

    /**
     * These are the values callers put in the placement type extra. This class passes the int on
     * as given and rejects only -1.
     */
    public static final int PLACEMENT_TYPE_BANNER = 0;
    public static final int PLACEMENT_TYPE_INTERSTITIAL = 1;

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_display);
        setTitle(getResources().getString(R.string.preview_display_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // This must come after setContentView, because the fragment is looked up in the inflated
        // layout.
        displayAdFromIntent();
    }

    /**
     * Display ad from placement type and creative url passed as extra into intent.
     */
    private void displayAdFromIntent() {
        // -1 and null mean missing, so a null intent or absent extras reach the error branch. For
        // example, type 1 with no URL gives (1, null), which shows the toast and calls finish.
        int placementType = -1;
        String creativeUrl = null;

        // get intent
        Intent intent = getIntent();

        if(intent != null) {
            placementType = intent.getIntExtra(INTENT_EXTRA_PLACEMENT_TYPE, -1);
            creativeUrl = intent.getStringExtra(INTENT_EXTRA_CREATIVE_URL);
        }

        if(isValidCreative(placementType, creativeUrl)) {
            PreviewDisplayFragment detailFragment = (PreviewDisplayFragment) getFragmentManager().findFragmentById(R.id.preview);
            detailFragment.loadAdAtUrl(placementType, creativeUrl);
        } else {
            Toast.makeText(this, R.string.preview_toast_insertion_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private boolean isValidCreative(int placementType, String creativeUrl) {
        // Any type but -1 passes, even 5. The URL must be non-null and non-empty, and its format
        // is never checked.
        return (placementType!=-1) && (creativeUrl!=null) && (creativeUrl.length()>0);
    }

    //endregion

    //region Options menu management
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionItemConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                isOptionItemConsumed = true;
                break;

            default:
                isOptionItemConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isOptionItemConsumed;
    }
    //endregion

}
