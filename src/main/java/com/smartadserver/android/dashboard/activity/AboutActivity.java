/*
 * Shows the about screen from its layout and opens the open-source licence screen on request.
 * PopUpActivity makes it a dimmed, fixed-size popup on tablets. The home arrow navigates up to its
 * parent.
 */
package com.smartadserver.android.dashboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.smartadserver.android.dashboard.R;

public class AboutActivity extends PopUpActivity {

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super must run before setContentView because PopUpActivity may call requestWindowFeature
        // there, and Android accepts that only before content is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getResources().getString(R.string.about_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the open-source licences; the about layout's button calls it (android:onClick).
     */
    public void openOpenSource(View view) {
        startActivity(new Intent(this, OpenSourceActivity.class));
    }

    //endregion

    //region Options menu management
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionItemConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow leads up to the declared parent and counts as handled. Any other
                // item goes to the default handler.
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
