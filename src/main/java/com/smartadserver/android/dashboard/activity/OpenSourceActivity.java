/*
 * Shows the open-source licences from its layout, as a popup on tablets through PopUpActivity,
 * with the home arrow enabled and no menu handler of its own.
 */
package com.smartadserver.android.dashboard.activity;

import android.os.Bundle;

import com.smartadserver.android.dashboard.R;

public class OpenSourceActivity extends PopUpActivity {

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source);
        setTitle(getResources().getString(R.string.open_source_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //endregion
}
