/*
 * Hosts the preview screen from its layout. It extends Activity rather than PopUpActivity, so it
 * stays full screen on tablets. The home arrow navigates up to its parent.
 */
package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.smartadserver.android.dashboard.R;

public class PreviewActivity extends Activity {

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setTitle(getResources().getString(R.string.preview_title));
        // The arrow shown here is acted on only in onOptionsItemSelected below.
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
