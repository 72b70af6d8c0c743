package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.DemoSettingsDetailsFragment;
import com.smartadserver.android.dashboard.model.DemoItem;

/**
 * An activity representing a single Test detail screen. This
 * activity is only used on handset devices. On tablet-size devices,
 * item details are presented side-by-side with a list of items
 * in a {@link DemoSettingsListActivity}.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link com.smartadserver.android.dashboard.fragment.DemoSettingsDetailsFragment}.
 */
public class DemoSettingsDetailsActivity extends Activity {
    /**
     * Extra key for the Parcelable DemoItem to show. It is the same string as
     * ShowcaseDetails*Activity.INTENT_EXTRA_DEMO_ITEM.
     */
    static public String INTENT_EXTRA_DEMO_ITEM ="com.smartadserver.android.dashboard.intentExtraDemoItem";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo_settings_details);

        // enable "up" navigation to demo settings list activity
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // get args passed in intent
        Intent intent = getIntent();

        if(intent != null) {

            // The fragment is declared in the layout, so it can only be found after setContentView
            // above.
            DemoItem demoItem = intent.getParcelableExtra(INTENT_EXTRA_DEMO_ITEM);

            // Get reference to fragment and set arguments
            DemoSettingsDetailsFragment fragment =(DemoSettingsDetailsFragment)getFragmentManager().findFragmentById(R.id.details);
            fragment.setDemoItem(demoItem);
            // The title is the demo item's name, resolved with this activity as the context.
            setTitle(demoItem.getName(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionItemConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back to the parent activity declared for this one. Returning true marks
                // the item as handled.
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
