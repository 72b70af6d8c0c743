/*
 * Shows an ad demo inside a scrolling list, with the ad placed as a cell among the list's rows.
 * onCreateView builds the RecyclerView and its ListLayoutAdapter, then restores the saved demo and
 * placement items, then applies any fragment arguments, and each applied pair is pushed to the
 * adapter through setItem. While the list scrolls, the banner cell's vertical position is sent to
 * the ad as a percentage of the list height. The adapter calls back into resizeBannerCell to
 * animate the banner's height and into logEvent to report the demo.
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
import com.smartadserver.android.dashboard.activity.ShowcaseDetailsStandardActivity;
import com.smartadserver.android.dashboard.adapter.ListLayoutAdapter;
import com.smartadserver.android.dashboard.adapter.ListLayoutAdapterInterface;
import com.smartadserver.android.dashboard.fragment.utils.AbstractShowcaseDetailsFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.library.SASBannerView;

/**
 * Fragment displaying the details of an ad demo taking place in a list layout.
 */
public class ShowcaseDetailsListFragment extends AbstractShowcaseDetailsFragment implements ListLayoutAdapterInterface {

    /**
     * Bundle keys under which onSaveInstanceState writes the two items and restoreInstanceState
     * reads them back, so both methods must use the same pair.
     */
    private static final String SAVED_INSTANCE_DEMO_ITEM = "com.smartadserver.android.dashboard"
            + ".savedInstanceDemoItem";
    private static final String SAVED_INSTANCE_PLACEMENT_ITEM = "com.smartadserver.android.dashboard"
            + ".savedInstancePlacementItem";

    /**
     * Passed to the ListLayoutAdapter constructor in bindViews, along with this fragment as the
     * adapter's callback interface.
     */
    private static final int AD_POSITION = 15;

    // Widgets
    private RecyclerView mRecyclerViewList;

    /**
     * Created only in bindViews during onCreateView, so setItem, resizeBannerCell, the scroll
     * listener and onDestroy all assume onCreateView has already run.
     */
    ListLayoutAdapter mListLayoutAdapter;

    // data
    private DemoItem mDemoItem;
    private PlacementItem mPlacementItem;

    @Override
    protected String fragmentDescription() {
        // Without a placement the description is only the prefix; with a placement named Video it
        // becomes "ShowcaseDetailsList > Video".
        String placementName = "";
        if (mPlacementItem != null) {
            placementName = " > " + mPlacementItem.getName(getActivity());
        }
        return "ShowcaseDetailsList" + placementName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter built in onCreateView; this runs after the base class teardown.
        mListLayoutAdapter.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_showcase_details_list, container, false);

        bindViews(v);
        // Saved state is applied before the arguments, so when arguments exist their items replace
        // the restored ones and the adapter is configured a second time.
        restoreInstanceState(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            setItem(arguments.<DemoItem>getParcelable(ShowcaseDetailsStandardActivity.INTENT_EXTRA_DEMO_ITEM),
                    arguments.<PlacementItem>getParcelable(ShowcaseDetailsStandardActivity.INTENT_EXTRA_PLACEMENT_ITEM));
        }

        return v;
    }

    private void bindViews(View v) {
        mListLayoutAdapter = new ListLayoutAdapter(this, AD_POSITION);

        mRecyclerViewList = (RecyclerView) v.findViewById(R.id.rv_list);
        mRecyclerViewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewList.setAdapter(mListLayoutAdapter);
        mRecyclerViewList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mListLayoutAdapter.getBannerHolder() != null) {
                    // The position is read from the banner's parent cell, because that cell is the
                    // view the RecyclerView moves while scrolling.
                    int pixelFromTop = ((View) mListLayoutAdapter.getBannerHolder().banner.getParent()).getTop();
                    int listViewHeight = recyclerView.getHeight();
                    // The cell top is clamped to 0 through the list height and turned into a
                    // percentage: in a 1000 px list, a top of 250 gives 25.0, a cell pushed above
                    // the list (negative top) gives 0.0, and one at or below the bottom gives
                    // 100.0.
                    double percentage = (Math.min(listViewHeight, Math.max(0, pixelFromTop)) / (double) listViewHeight)
                            * 100;
                    mListLayoutAdapter.getBannerHolder().banner.sendMessageToWebView("" + percentage);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_INSTANCE_DEMO_ITEM, mDemoItem);
        outState.putParcelable(SAVED_INSTANCE_PLACEMENT_ITEM, mPlacementItem);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDemoItem = savedInstanceState.getParcelable(SAVED_INSTANCE_DEMO_ITEM);
            mPlacementItem = savedInstanceState.getParcelable(SAVED_INSTANCE_PLACEMENT_ITEM);
        }
        // Only a restored placement triggers setItem, and setItem reads the demo item too, so both
        // must have been saved together.
        if (mPlacementItem != null) {
            setItem(mDemoItem, mPlacementItem);
        }
    }

    @Override
    public void setItem(DemoItem demoItem, PlacementItem placementItem) {

        mDemoItem = demoItem;
        mPlacementItem = placementItem;

        // Hands the demo's site id and the placement's page id, format id, target and type to the
        // adapter; both items must be non-null here.
        mListLayoutAdapter.setItem(mDemoItem.getSiteId(),
                mPlacementItem.getPageId(getActivity()),
                mPlacementItem.getFormatId(),
                mPlacementItem.getTarget(),
                mPlacementItem.getType());
    }

    @Override
    public void resizeBannerCell(int height) {
        // Nothing is resized until the adapter has created a banner holder.
        if (mListLayoutAdapter.getBannerHolder() != null) {

            // remember the banner view
            final SASBannerView banner = mListLayoutAdapter.getBannerHolder().banner;
            // remember the layout params of the banner view
            final ViewGroup.LayoutParams bannerLayout = mListLayoutAdapter.getBannerHolder().banner.getLayoutParams();

            // Define behavior : animate transition from old height (mesured) to the new desired height
            ValueAnimator animation = ValueAnimator.ofInt(banner.getMeasuredHeight(), height);
            // Animates from the banner's measured height to the requested one over 300 ms, for
            // example from 50 to 250 px. Each frame writes the current value into the same layout
            // params object and reapplies it so the view lays out again.
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bannerLayout.height =(Integer)valueAnimator.getAnimatedValue();
                    banner.setLayoutParams(bannerLayout);
                }
            });
            animation.setDuration(300);
            animation.start();
        }

    }

    @Override
    public void logEvent() {
        // Reports the current demo and placement through the inherited six-argument logEvent; both
        // items must already be set.
        logEvent(mDemoItem.getName(getActivity()),
                mPlacementItem.getName(getActivity()),
                mPlacementItem.formatType(getActivity()),
                mPlacementItem.getFormatId(),
                mPlacementItem.getPageId(getActivity()),
                mPlacementItem.getTarget());
    }
}
