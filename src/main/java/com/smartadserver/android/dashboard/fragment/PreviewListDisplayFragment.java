/*
 * Previews a creative as a banner inside a scrolling list. The RecyclerView uses a
 * ListLayoutAdapter that places the ad at position 15. loadAdAtUrl encodes the URL and hands it to
 * the adapter. On each scroll, the banner's web view is told where the banner sits in the visible
 * list. The adapter calls back resizeBannerCell to animate the banner height. The adapter is
 * created in onCreateView and destroyed in onDestroy.
 */
package com.smartadserver.android.dashboard.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.adapter.ListLayoutAdapter;
import com.smartadserver.android.dashboard.adapter.ListLayoutAdapterInterface;
import com.smartadserver.android.dashboard.fragment.utils.AbstractShowcaseDetailsFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.utils.PreviewUtils;
import com.smartadserver.android.library.SASBannerView;

public class PreviewListDisplayFragment extends AbstractShowcaseDetailsFragment implements ListLayoutAdapterInterface {

    ListLayoutAdapter mListLayoutAdapter;

    private RecyclerView mRecyclerViewList;
    /**
     * The list position the adapter uses for the ad cell.
     */
    private static final int AD_POSITION = 15;

    @Override
    protected String fragmentDescription() {
        return "ShowcaseDetailsList";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter created in bindViews.
        mListLayoutAdapter.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_list_display, container, false);

        bindViews(view);
        restoreInstanceState(savedInstanceState);
        getArguments();
        return view;
    }

    private void bindViews(View view) {
        mListLayoutAdapter = new ListLayoutAdapter(this, AD_POSITION);
        mRecyclerViewList = (RecyclerView) view.findViewById(R.id.rv_list);
        mRecyclerViewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewList.setAdapter(mListLayoutAdapter);
        mRecyclerViewList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The holder is null until the adapter has bound the banner cell, so scrolling
                // before then sends nothing.
                if(mListLayoutAdapter.getBannerHolder()!= null){
                    // The top of the banner's parent cell, in pixels, relative to the
                    // RecyclerView.
                    int adTop = ((View) mListLayoutAdapter.getBannerHolder().banner.getParent()).getTop();
                    int listViewHeight = recyclerView.getHeight();
                    // Send the banner's position in the list, as a percentage of the list height, to the web view
                    double pixelPercentage = ((double) Math.min(listViewHeight, Math.max(0, adTop)) / listViewHeight) * 100;
                    // The percentage is sent as its string form, e.g. "25.0".
                    mListLayoutAdapter.getBannerHolder().banner.sendMessageToWebView("" + pixelPercentage);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void restoreInstanceState(Bundle savedInstance){
    }

    /***********************************************************************************************
     * ListLayoutAdapterInterface
     **********************************************************************************************/
    @Override
    public void setItem(DemoItem demoItem, PlacementItem placementItem) {

    }

    @Override
    public void resizeBannerCell(int height) {
        if(mListLayoutAdapter.getBannerHolder()!= null){
            final SASBannerView banner = mListLayoutAdapter.getBannerHolder().banner;

            final ViewGroup.LayoutParams bannerLayout = mListLayoutAdapter.getBannerHolder().banner.getLayoutParams();

            // Animates from the banner's current measured height to the requested one over 300 ms,
            // e.g. from 50 to 250.
            final ValueAnimator animation = ValueAnimator.ofInt(banner.getMeasuredHeight(), height);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the value into the same LayoutParams and sets them again,
                    // so the banner is laid out anew at that height.
                    bannerLayout.height = (Integer) valueAnimator.getAnimatedValue();
                    banner.setLayoutParams(bannerLayout);
                }
            });
            animation.setDuration(300L);
            animation.start();
        }
    }

    @Override
    public void logEvent() {}

    /***********************************************************************************************
     * Display
     **********************************************************************************************/
    public void loadAdAtUrl(String url){
        String adUrl = PreviewUtils.jsonEncoderUrl(url);

        // Loading is delegated to the adapter with the encoded URL and the banner-in-list
        // placement type.
        mListLayoutAdapter.setItem(1, adUrl, 1, null, PlacementItem.TYPE_BANNER_IN_LISTVIEW);
    }

}
