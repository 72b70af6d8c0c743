/*
 * Hosts the live preview share screen from its layout. PopUpActivity shows it as a dimmed,
 * fixed-size popup on tablets, and the home arrow navigates up to its parent.
 */
package com.smartadserver.android.dashboard.activity;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.smartadserver.android.dashboard.R;

public class LivePreviewShareActivity extends PopUpActivity {
    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calling super first lets PopUpActivity request the action bar feature before
        // setContentView, the only point where Android allows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview_share);
        setTitle(getResources().getString(R.string.live_preview_share_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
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
