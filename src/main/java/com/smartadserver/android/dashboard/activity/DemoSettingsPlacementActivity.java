package com.smartadserver.android.dashboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.DemoSettingsPlacementFragment;
import com.smartadserver.android.dashboard.model.PlacementItem;

/**
 * An activity representing a single placement screen.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link com.smartadserver.android.dashboard.fragment.DemoSettingsPlacementFragment}.
 */
public class DemoSettingsPlacementActivity extends PopUpActivity {
    /**
     * Extra key for the Parcelable PlacementItem. It is the same string as
     * ShowcaseDetails*Activity.INTENT_EXTRA_PLACEMENT_ITEM.
     */
    static public String INTENT_EXTRA_PLACEMENT_ITEM ="com.smartadserver.android.dashboard.intentExtraPlacementItem";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because PopUpActivity may request a window feature, and
        // Android allows that only before content is set.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo_settings_placement);

        // activate back navigation
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // get args passed to the activity
        Intent intent = getIntent();

        if(intent != null) {
            // get placement as argument
            PlacementItem placementItem = intent.getParcelableExtra(INTENT_EXTRA_PLACEMENT_ITEM);
            // Get reference to fragment and set arguments
            DemoSettingsPlacementFragment fragment = (DemoSettingsPlacementFragment)getFragmentManager().findFragmentById(R.id.placement);
            // The fragment comes from the layout, so this lookup depends on setContentView having
            // run.
            fragment.setPlacementItem(placementItem);
            setTitle(placementItem.getName(this));
        }
    }

    //region Options menu management
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionItemConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to the declared parent activity. Returning true marks the item as
                // handled.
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
