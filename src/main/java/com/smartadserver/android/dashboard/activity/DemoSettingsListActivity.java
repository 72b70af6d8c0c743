package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.smartadserver.android.dashboard.R;

/**
 * An activity representing a list of Tests. This activity
 * has different presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link DemoSettingsDetailsActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p/>
 * The demo settings list activity is the main Demo Settings activity.
 */
public class DemoSettingsListActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Up leads back to the parent activity declared for this one.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Any handset/tablet difference comes from the layout resource that gets picked, since
        // this class holds no pane logic.
        setContentView(R.layout.activity_demo_settings_list);
    }


    //region Options menu management
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionItemConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true marks the Up item as handled. Other items fall through to the
                // default handling.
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
