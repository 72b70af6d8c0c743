package com.smartadserver.android.dashboard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base class used as "ViewHolder" for the abstract {@link RecyclerView} onBindViewHolder method
 */

public class ListViewHolder extends RecyclerView.ViewHolder {
    /**
     * Common parent, so one adapter can return text holders and banner holders.
     */
    public ListViewHolder(View itemView) {
        super(itemView);
    }
}
