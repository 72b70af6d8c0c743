package com.smartadserver.android.dashboard.adapter;

import android.view.View;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.library.SASBannerView;

/**
 * Holder of the list's banner cell.
 */
public class BannerListViewHolder extends ListViewHolder {
    public SASBannerView banner;
    /**
     * Set once the banner of this holder was asked to load, so re-binds don't load it again.
     */
    public boolean isAdLoaded = false;

    public BannerListViewHolder(View itemView) {
        super(itemView);
        banner = (SASBannerView) itemView.findViewById(R.id.banner);
    }
}
