/*
 * Takes a demo item and a placement item from the launching intent as parcelable extras. It uses
 * the placement's name as its title and hands both items to the standard fragment declared in its
 * layout. The flow matches ShowcaseDetailsListActivity, with a different layout and fragment type.
 * It stays full screen on tablets.
 */
package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.ShowcaseDetailsStandardFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.PlacementItem;

/**
 * Activity to see all placements associated with one showcase. Each placement is associated with
 * a live preview button and an open source button.
 */
public class ShowcaseDetailsStandardActivity extends Activity {
    /**
     * These keys are the same strings as ShowcaseDetailsListActivity's, so a caller can send the
     * same intent extras to either screen.
     */
    static public String INTENT_EXTRA_DEMO_ITEM ="com.smartadserver.android.dashboard.intentExtraDemoItem";
    public static String INTENT_EXTRA_PLACEMENT_ITEM ="com.smartadserver.android.dashboard.intentExtraPlacementItem";

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.activity_showcase_details_standard);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Both start as null, so with no intent the fragment gets (null, null). With an intent,
        // the placement extra must be present, because getName is called on it for the title.
        DemoItem demoItem = null;
        PlacementItem placementItem = null;

        // get args passed to the activity
        Intent intent = getIntent();
        if(intent != null) {
            demoItem = intent.getParcelableExtra(INTENT_EXTRA_DEMO_ITEM);
            placementItem = intent.getParcelableExtra(INTENT_EXTRA_PLACEMENT_ITEM);
            setTitle(placementItem.getName(this));
        }

        // set fragment associated with this activity
        ShowcaseDetailsStandardFragment detailsFragment = (ShowcaseDetailsStandardFragment)getFragmentManager().findFragmentById(R.id.details);
        // The fragment exists only once setContentView has inflated a layout holding R.id.details.
        // The cast requires that fragment to be a ShowcaseDetailsStandardFragment.
        detailsFragment.setItem(demoItem, placementItem);
    }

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
}
