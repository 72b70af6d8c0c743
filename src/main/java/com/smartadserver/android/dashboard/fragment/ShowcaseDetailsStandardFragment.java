/*
 * Shows one ad demo in a standard layout: a details panel describing the demo and placement, plus
 * a banner or interstitial ad loaded for that placement. onCreateView binds the widgets, restores
 * any saved items, then applies fragment arguments; each applied pair goes through setItem, which
 * refreshes the panel with updateInterface and then requests an ad with loadAd. loadAd picks the
 * ad view and the load call from the placement type, and this fragment receives the load results
 * as the ad response handler. The reload button repeats loadAd, and the clear-cache button opens a
 * confirmation dialog that empties the ad cache. Lifecycle callbacks forward pause and destroy to
 * whichever ad views exist.
 */
package com.smartadserver.android.dashboard.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.ShowcaseDetailsStandardActivity;
import com.smartadserver.android.dashboard.fragment.utils.AbstractShowcaseDetailsFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.utils.Constant;
import com.smartadserver.android.dashboard.utils.GooglePlayServicesHelper;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.exception.SASAdCachingException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.offline.SASAdCacheManager;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

/**
 * Fragment displaying the details of an ad demo taking place in a standard layout.
 * <p/>
 * The detailed information include the demo and placement item details for this demo (placement, format ...),
 * a button that allows reloading the ad and, for prefetch placements, a button clearing the ad cache.
 */
public class ShowcaseDetailsStandardFragment extends AbstractShowcaseDetailsFragment implements
        SASAdView.AdResponseHandler, View.OnClickListener {

    /**
     * Bundle keys shared by onSaveInstanceState and restoreInstanceState for the demo and
     * placement items.
     */
    private static final String SAVED_INSTANCE_DEMO_ITEM = "com.smartadserver.android.dashboard.savedInstanceDemoItem";
    private static final String SAVED_INSTANCE_PLACEMENT_ITEM = "com.smartadserver.android.dashboard.savedInstancePlacementItem";

    // Widgets
    private FrameLayout mFrameLayoutPlaceholder;
    private TextView mTextViewTitle;
    private TextView mTextViewFormat;
    private TextView mTextViewIsPrefetch;
    private TextView mTextViewSiteID;
    private TextView mTextViewPageID;
    private TextView mTextViewFormatID;
    private TextView mTextViewTarget;
    private Button mButtonReload;
    private Button mButtonClearCache;
    private View mViewClearCacheSeparator;
    private SASBannerView mBannerView;
    /**
     * Not taken from the layout; it is created on the first interstitial load and then reused for
     * later loads until onDestroy clears it.
     */
    private SASInterstitialView mInterstitialView;

    // Data
    DemoItem mDemoItem;
    /**
     * Both items must be non-null before updateInterface fills the panel or loadAd requests an ad;
     * until then the placeholder is shown.
     */
    PlacementItem mPlacementItem;

    /**
     * Listener removing the default loader from banners and interstitials when a state change to the default state occurs
     */
    private SASAdView.OnStateChangeListener stateChangeEventListener = new SASAdView.OnStateChangeListener() {
        @Override
        public void onStateChanged(SASAdView.StateChangeEvent event) {

            // The same listener is registered on both ad views, so on either view reaching the
            // default state it strips the loaders of every ad view that still exists.
            if (event.getType() == SASAdView.STATE_DEFAULT) {
                if (mBannerView != null) {
                    mBannerView.removeLoaderView(mBannerView.getLoaderView());
                }

                if (mInterstitialView != null) {
                    mInterstitialView.removeLoaderView(mInterstitialView.getLoaderView());
                }
            }
        }
    };

    @Override
    protected String fragmentDescription() {
        String placementName = "";
        // Gives "ShowcaseDetailsStandard" alone before a placement is set, or the prefix followed
        // by " > " and the placement name once it is.
        if (mPlacementItem != null) {
            placementName = " > " + mPlacementItem.getName(getActivity());
        }
        return "ShowcaseDetailsStandard" + placementName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_showcase_details_standard, container, false);

        bindViews(v);
        // Saved state is applied first and arguments second, so items from the arguments win. When
        // both are present, the panel is refreshed and an ad is loaded twice.
        restoreInstanceState(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            setItem(arguments.<DemoItem>getParcelable(ShowcaseDetailsStandardActivity.INTENT_EXTRA_DEMO_ITEM),
                    arguments.<PlacementItem>getParcelable(ShowcaseDetailsStandardActivity.INTENT_EXTRA_PLACEMENT_ITEM));
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_INSTANCE_DEMO_ITEM, mDemoItem);
        outState.putParcelable(SAVED_INSTANCE_PLACEMENT_ITEM, mPlacementItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each ad view is destroyed and then nulled, and later callbacks such as adLoadingFailed
        // and onPause check for null before using a view.
        if (mBannerView != null) {
            mBannerView.onDestroy();
            mBannerView = null;
        }

        if (mInterstitialView != null) {
            mInterstitialView.onDestroy();
            mInterstitialView = null;
        }
    }

    /**
     * When the fragment gets paused, send a "stop" message to the ad views too
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBannerView != null) {
            mBannerView.sendMessageToWebView("stop");
        }

        if (mInterstitialView != null) {
            mInterstitialView.sendMessageToWebView("stop");
        }
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDemoItem = savedInstanceState.getParcelable(SAVED_INSTANCE_DEMO_ITEM);
            mPlacementItem = savedInstanceState.getParcelable(SAVED_INSTANCE_PLACEMENT_ITEM);
        }
        // With no placement restored, the panel still has to be set up: updateInterface shows the
        // placeholder and hides the banner, and loadAd returns without doing anything because the
        // items are missing.
        if (mPlacementItem != null) {
            setItem(mDemoItem, mPlacementItem);
        } else {
            updateInterface();
            loadAd();
        }
    }

    @Override
    public void setItem(DemoItem demoItem, PlacementItem placementItem) {
        mDemoItem = demoItem;
        mPlacementItem = placementItem;

        // The panel is refreshed before the load, so banner visibility is set from the placement
        // before loadAd may change it.
        updateInterface();
        loadAd();
    }

    private void updateInterface() {
        // Handles prefetch placements by showing the clear-cache button and its separator; every
        // other placement hides both.
        if (mPlacementItem != null && mDemoItem != null) {
            mFrameLayoutPlaceholder.setVisibility(View.GONE);

            mTextViewTitle.setText(mPlacementItem.getName(getActivity()));
            mTextViewFormat.setText(mPlacementItem.formatType(getActivity()));
            mTextViewIsPrefetch.setText(mPlacementItem.isPrefetch() ? getActivity().getString
                    (R.string.generic_yes) : getActivity().getString(R.string.generic_no));
            mTextViewSiteID.setText(String.valueOf(mDemoItem.getSiteId()));
            mTextViewPageID.setText(mPlacementItem.getPageId(getActivity()));
            mTextViewFormatID.setText(String.valueOf(mPlacementItem.getFormatId()));
            mTextViewTarget.setText(mPlacementItem.getTarget());

            // Only banner placements keep the banner view visible; for interstitial types it stays
            // hidden even while an interstitial loads.
            if (mPlacementItem.isBanner()) {
                mBannerView.setVisibility(View.VISIBLE);
            } else {
                mBannerView.setVisibility(View.GONE);
            }

            if (!mPlacementItem.isPrefetch()) {
                mViewClearCacheSeparator.setVisibility(View.GONE);
                mButtonClearCache.setVisibility(View.GONE);
            } else {
                mViewClearCacheSeparator.setVisibility(View.VISIBLE);
                mButtonClearCache.setVisibility(View.VISIBLE);
            }
        } else {
            // In the empty state only the placeholder and banner are toggled; the text fields keep
            // whatever they last showed.
            mFrameLayoutPlaceholder.setVisibility(View.VISIBLE);
            mBannerView.setVisibility(View.GONE);
        }
    }

    private void bindViews(View v) {
        mFrameLayoutPlaceholder = (FrameLayout) v.findViewById(R.id.fl_placeholder);

        mTextViewTitle = (TextView) v.findViewById(R.id.tv_title);
        mTextViewFormat = (TextView) v.findViewById(R.id.tv_format);
        mTextViewIsPrefetch = (TextView) v.findViewById(R.id.tv_is_prefetch);
        mTextViewSiteID = (TextView) v.findViewById(R.id.tv_site_id);
        mTextViewPageID = (TextView) v.findViewById(R.id.tv_page_id);
        mTextViewFormatID = (TextView) v.findViewById(R.id.tv_format_id);
        mTextViewTarget = (TextView) v.findViewById(R.id.tv_target);

        // Reload button
        mButtonReload = (Button) v.findViewById(R.id.bt_reload);
        // Both buttons route to this fragment's onClick, which tells them apart by identity.
        mButtonReload.setOnClickListener(this);

        // Clear cache button
        mButtonClearCache = (Button) v.findViewById(R.id.bt_clear_cache);
        mButtonClearCache.setOnClickListener(this);
        mViewClearCacheSeparator = v.findViewById(R.id.v_clear_cache);

        // Banner ad view
        mBannerView = (SASBannerView) v.findViewById(R.id.banner);
    }

    private void loadAd() {
        // Every load, including reloads from the button, is logged first; the base URL is then set
        // on SASAdView as a whole, not on one view.
        if (mPlacementItem != null && mDemoItem != null) {

            // Log this load
            logEvent(mDemoItem.getName(getActivity()),
                    mPlacementItem.getName(getActivity()),
                    mPlacementItem.formatType(getActivity()),
                    mPlacementItem.getFormatId(),
                    mPlacementItem.getPageId(getActivity()),
                    mPlacementItem.getTarget());

            SASAdView.setBaseUrl(Constant.DIFF_BASE_URL);

            // gather location, using the Google Play Services Helper class
            Location currentLocation = GooglePlayServicesHelper.getInstance(getActivity()).getCurrentLocation();

            // Chooses the ad view and call from the placement type. Interstitial types reuse one
            // SASInterstitialView, and banner types use the banner from the layout and force it
            // visible. Prefetch types call displayAndPrefetchAd instead of loadAd. The prefetch
            // interstitial skips setLocation, and the interstitial without loader sets no loader
            // view. A type matching no case only gets the log entry above.
            switch (mPlacementItem.getType()) {
                case PlacementItem.TYPE_INTERSTITIAL:
                    if (mInterstitialView == null) {
                        mInterstitialView = new SASInterstitialView(getActivity());
                    }

                    // Interstitial loaders are created with a black background, banner loaders
                    // with the default one; the state listener removes them once the ad reaches
                    // its default state.
                    mInterstitialView.setLoaderView(getLoader(true));

                    mInterstitialView.setLocation(currentLocation);
                    // The listener is added again on every load, including every press of the
                    // reload button.
                    mInterstitialView.addStateChangeListener(stateChangeEventListener);
                    mInterstitialView.loadAd(mDemoItem.getSiteId(),
                            mPlacementItem.getPageId(getActivity()),
                            mPlacementItem.getFormatId(),
                            true,
                            mPlacementItem.getTarget(),
                            this);
                    break;

                case PlacementItem.TYPE_BANNER:

                    mBannerView.setLoaderView(getLoader(false));
                    mBannerView.setVisibility(View.VISIBLE);

                    mBannerView.setLocation(currentLocation);
                    mBannerView.addStateChangeListener(stateChangeEventListener);
                    mBannerView.loadAd(mDemoItem.getSiteId(),
                            mPlacementItem.getPageId(getActivity()),
                            mPlacementItem.getFormatId(),
                            true,
                            mPlacementItem.getTarget(),
                            this);
                    break;

                case PlacementItem.TYPE_PREFETCH_INTERSTITIAL:

                    if (mInterstitialView == null) {
                        mInterstitialView = new SASInterstitialView(getActivity());
                    }

                    mInterstitialView.setLoaderView(getLoader(true));

                    mInterstitialView.addStateChangeListener(stateChangeEventListener);
                    mInterstitialView.displayAndPrefetchAd(mDemoItem.getSiteId(),
                            mPlacementItem.getPageId(getActivity()),
                            mPlacementItem.getFormatId(),
                            true,
                            mPlacementItem.getTarget(),
                            this);
                    break;

                case PlacementItem.TYPE_PREFETCH_BANNER:

                    mBannerView.setLoaderView(getLoader(false));
                    mBannerView.setVisibility(View.VISIBLE);

                    mBannerView.setLocation(currentLocation);
                    mBannerView.addStateChangeListener(stateChangeEventListener);
                    mBannerView.displayAndPrefetchAd(mDemoItem.getSiteId(),
                            mPlacementItem.getPageId(getActivity()),
                            mPlacementItem.getFormatId(),
                            true,
                            mPlacementItem.getTarget(),
                            this);
                    break;

                case PlacementItem.TYPE_INTERSTITIAL_WITHOUT_LOADER:

                    if (mInterstitialView == null) {
                        mInterstitialView = new SASInterstitialView(getActivity());
                    }

                    mInterstitialView.setLocation(currentLocation);
                    mInterstitialView.addStateChangeListener(stateChangeEventListener);
                    mInterstitialView.loadAd(mDemoItem.getSiteId(),
                            mPlacementItem.getPageId(getActivity()),
                            mPlacementItem.getFormatId(),
                            true,
                            mPlacementItem.getTarget(),
                            this);
                    break;
            }
        }
    }

    /**
     * Generate a new instance of the SASRotatingImageLoader that can be used as a loader in both banner and interstitial
     * ad views. By passing "true" to indicate that the Loader is used with an interstitial, the loader gets a black
     * background.
     *
     * @return the loader to be set on SASBannerView and SASInterstitialView instances
     */
    private View getLoader(boolean isInterstitial) {
        // Each call builds a new loader, so a view never shares its loader with another view.
        SASRotatingImageLoader loader = new SASRotatingImageLoader(getActivity());
        if (isInterstitial) {
            loader.setBackgroundColor(Color.BLACK);
        }
        return loader;
    }

    @Override
    public void adLoadingCompleted(SASAdElement adElement) {
        // No specific action here
    }

    /**
     * The handler may be called off the main thread, so the UI work is posted through an ad view's
     * executeOnUIThread. The banner view is preferred whenever it exists, even for interstitial
     * placements. Inside the runnable the view and the activity are checked again, since the
     * fragment may have been destroyed or detached by the time the runnable runs.
     */
    @Override
    public void adLoadingFailed(Exception e) {
        // Hide the banner view and show a toast indicating the loading failed
        if (this.mBannerView != null) {
            this.mBannerView.executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mBannerView != null) {
                        mBannerView.setVisibility(View.GONE);
                    }

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.showcase_details_toast_failure), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (this.mInterstitialView != null) {
            this.mInterstitialView.executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.showcase_details_toast_failure), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        // Compared by reference against the two bound buttons; clicks from any other view are
        // ignored.
        if (view == mButtonReload) {
            loadAd();
        } else if (view == mButtonClearCache) {
            confirmCacheClear();
        }
    }

    /**
     * Display a dialog requiring a confirmation before clearing the ad cache
     */
    private void confirmCacheClear() {
        ClearCacheDialogFragment clearCacheDialog = new ClearCacheDialogFragment();
        // The dialog is shown through the fragment manager under TAG, so it is managed like any
        // other fragment.
        clearCacheDialog.show(getFragmentManager(), ClearCacheDialogFragment.TAG);
    }

    /**
     * Dialog Fragment allowing the user to confirm the ad cache clear and execute it if wanted
     */
    public static class ClearCacheDialogFragment extends DialogFragment {

        /**
         * Tag under which the dialog is added to the fragment manager.
         */
        public static final String TAG = "CLEAR_CACHE_DIALOG";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.showcase_details_clear_cache_dialog_title))
                    .setMessage(getString(R.string.showcase_details_clear_cache_dialog_message))
                    .setPositiveButton(getString(R.string.showcase_details_clear_cache_dialog_positive_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    actualCacheClear();

                                }
                            })
                    .setNegativeButton(getString(R.string.showcase_details_clear_cache_dialog_negative_button), null);

            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * Clean up the ad cache through the SASAdCacheManager instance and show the outcome in a toast.
         */
        private void actualCacheClear() {
            // Cleans the cache by calling cleanUpCache(true) on the shared SASAdCacheManager. A
            // SASAdCachingException is caught, its stack trace printed, and a failure toast shown
            // instead of the success toast, so the user always sees one of the two outcomes.
            try {
                SASAdCacheManager.getInstance(getActivity()).cleanUpCache(true);
                Toast.makeText(getActivity(), getActivity().getString(R.string.showcase_details_clear_cache_dialog_success), Toast.LENGTH_LONG).show();
            } catch (SASAdCachingException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getActivity().getString(R.string.showcase_details_clear_cache_dialog_failure), Toast.LENGTH_LONG).show();
            }
        }
    }
}
