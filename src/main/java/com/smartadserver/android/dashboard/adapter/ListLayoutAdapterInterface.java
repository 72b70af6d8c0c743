/*
 * Host callbacks the list adapter uses for its activity, event logging and banner height.
 */
package com.smartadserver.android.dashboard.adapter;

import android.app.Activity;

public interface ListLayoutAdapterInterface {
    Activity getActivity();

    void logEvent();

    void resizeBannerCell(int height);
}
