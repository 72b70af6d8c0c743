/*
 * Reads a creative URL from the launching intent. When it is present, it goes to the fragment
 * declared in its layout, which loads the ad. The screen is a popup on tablets, with up
 * navigation.
 */
package com.smartadserver.android.dashboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.PreviewListDisplayFragment;

public class PreviewListDisplayActivity extends PopUpActivity {
    /**
     * The key string matches PreviewDisplayActivity's URL extra, so both screens read the same
     * value from an intent.
     */
    public static final String INTENT_EXTRA_CREATIVE_URL = "com.smartadserver.android.dashboard.intentExtraCreativeUrl";

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_list_display);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        String creativeUrl = null;

        // get intent
        Intent intent = getIntent();

        if(intent != null) {
            creativeUrl = intent.getStringExtra(INTENT_EXTRA_CREATIVE_URL);
        }

        // Unlike PreviewDisplayActivity, a missing or empty URL neither warns nor closes the
        // screen. The activity stays open and the fragment never loads anything.
        if(isValidCreative(creativeUrl)) {
            PreviewListDisplayFragment detailsFragment = (PreviewListDisplayFragment) getFragmentManager().findFragmentById(R.id.details);
            detailsFragment.loadAdAtUrl(creativeUrl);
        }
    }

    /**
     * Returns true only for a non-null, non-empty string, so "" and null both yield false.
     */
    private boolean isValidCreative(String creativeUrl) {
        return (creativeUrl!=null) && (creativeUrl.length()>0);
    }

    //endregion

    //region Options menu management
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionItemConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow maps to up navigation and is consumed. Other items fall back to
                // the default handling.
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
