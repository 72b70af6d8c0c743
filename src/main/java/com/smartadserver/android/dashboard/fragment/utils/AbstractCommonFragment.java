/*
 * Base fragment that, on every resume, logs a page view and then an event named by the subclass's
 * fragmentDescription through the analytics singleton.
 */
package com.smartadserver.android.dashboard.fragment.utils;

import android.app.Fragment;

import com.smartadserver.android.dashboard.utils.AnalyticsHelper;

public abstract class AbstractCommonFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        logPageView();
    }

    private void logPageView() {
        AnalyticsHelper.getInstance().logPageView();
        AnalyticsHelper.getInstance().logEvent(fragmentDescription());
    }

    protected abstract String fragmentDescription();

}
