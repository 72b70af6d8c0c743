/*
 * Feeds a RecyclerView a fixed list of 30 placeholder text rows, with the row at mAdPosition
 * turned into an ad: a banner cell for banner placements, or a text row filled from a native ad
 * for native placements. setItem must run before the native row binds, since it stores the
 * placement parameters and builds the native ad manager that the bind step uses. The native ad is
 * requested on the first bind of its row. The load callback stores the ad element and its poster
 * bitmap in shared fields under the adapter's lock, then asks the UI thread to rebind that row,
 * which then displays and registers the ad. The banner is loaded once per holder, and its height
 * changes go back to the host through resizeBannerCell.
 */
package com.smartadserver.android.dashboard.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.utils.ImageUtils;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.SASNativeAdPlacement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

public class ListLayoutAdapter extends RecyclerView.Adapter<ListViewHolder> {

    /**
     * Values returned by getItemViewType; onCreateViewHolder inflates the ad layout for any type
     * other than VIEW_TYPE_TEXT.
     */
    private static final int VIEW_TYPE_TEXT = 0;
    private static final int VIEW_TYPE_AD = 1;


    /**
     * Host that supplies the Activity, logs ad requests and resizes the banner cell; it is read on
     * every bind and inside the load callbacks.
     */
    private ListLayoutAdapterInterface mFragment;
    /**
     * Adapter position of the ad row for both banner and native placements; a value outside 0..29
     * means no row shows an ad.
     */
    private int mAdPosition;
    private int mSiteId;
    private int mFormatId;

    private String mPageId;
    private String mTarget;
    /**
     * Compared with PlacementItem.TYPE_NATIVE_AD to choose between a native ad row and a banner
     * cell.
     */
    private int mPlacementType;

    /**
     * Most recently created banner cell, kept so destroy and getBannerHolder can reach it;
     * onCreateViewHolder overwrites it each time it creates a banner cell.
     */
    private BannerListViewHolder mBannerHolder;

    private SASNativeAdManager nativeAdManager;
    /**
     * Null until the native row is first bound, then an empty placeholder element while the
     * request runs, then the loaded ad set by the callback; read and written under the adapter's
     * monitor.
     */
    private SASNativeAdElement currentNativeAd;
    /**
     * Poster built from the loaded ad's icon; stays null if the ad has no icon or an empty icon
     * URL.
     */
    private Bitmap nativeAdPosterBitmap;


    /**
     * setItem must still be called before the native row is bound, because the bind step calls
     * requestNativeAd on the manager it creates.
     */
    public ListLayoutAdapter(ListLayoutAdapterInterface fragment, int adPosition) {
        mFragment = fragment;
        mAdPosition = adPosition;
    }

    /**
     * Releases the banner and the native ad manager.
     * The host Fragment should call this when it ends.
     */
    public void destroy() {
        // The holder stays null until a banner cell has been created, so both references are
        // checked before onDestroy.
        if (mBannerHolder != null && mBannerHolder.banner != null) {
            mBannerHolder.banner.onDestroy();
        }
        if (nativeAdManager != null) {
            nativeAdManager.onDestroy();
        }
    }

    /**
     * Stores the placement used by both ad kinds and builds a native ad manager from it, replacing
     * any manager from an earlier call.
     */
    public void setItem(int siteId, String pageId, int formatId, String target, int placementType) {
        mSiteId = siteId;
        mFormatId = formatId;
        mPageId = pageId;
        mTarget = target;
        mPlacementType = placementType;

        SASNativeAdPlacement nativeAdPlacement = new SASNativeAdPlacement("http://mobile.smartadserver.com", mSiteId, mPageId, mFormatId, mTarget);
        nativeAdManager = new SASNativeAdManager(mFragment.getActivity(), nativeAdPlacement);

    }

    public BannerListViewHolder getBannerHolder() {
        return mBannerHolder;
    }

    /**
     * Example: with mAdPosition 5 and a banner placement, position 5 gives VIEW_TYPE_AD and every
     * other position VIEW_TYPE_TEXT; with a native placement all 30 positions are text rows.
     */
    @Override
    public int getItemViewType(int position) {
        // a native ad placement never shows a banner cell
        return position == mAdPosition && mPlacementType != PlacementItem.TYPE_NATIVE_AD ? VIEW_TYPE_AD : VIEW_TYPE_TEXT;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder;
        if (viewType == VIEW_TYPE_TEXT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_showcase_details_list_text, parent, false);
            holder = new TextListViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_showcase_details_list_ad, parent, false);
            // The banner holder is also remembered in mBannerHolder so destroy can release its
            // banner later.
            mBannerHolder = new BannerListViewHolder(v);
            holder = mBannerHolder;
        }
        return holder;
    }

    /**
     * Undoes the registerView made in onBindViewHolder, so a view that showed the native ad is
     * detached from it before it is reused for another position.
     */
    @Override
    public void onViewRecycled(final ListViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof TextListViewHolder) {
            TextListViewHolder tlvHolder = (TextListViewHolder)holder;
            if (tlvHolder.isNativeAd && currentNativeAd != null) {
                currentNativeAd.unregisterView(holder.itemView);
            }
        }
    }





    @Override
    public void onBindViewHolder(final ListViewHolder listViewHolder, final int position) {

        // Captured once for the callbacks below, which run later and check it for null before
        // posting to the UI thread.
        final Activity activity = mFragment.getActivity();

        if (getItemViewType(position) == VIEW_TYPE_TEXT) {

            final TextListViewHolder holder = (TextListViewHolder) listViewHolder;

            // Reset on every bind, so a recycled holder that showed the ad becomes a plain row
            // again in the else branch.
            holder.isNativeAd = (position == mAdPosition);
            if (holder.isNativeAd) {
                // The lock makes the null check and the placeholder assignment one step, and the
                // load callback takes the same lock when it publishes its results.
                synchronized (this) {
                    if (currentNativeAd == null) {
                        // Storing an element before the request means a later bind while the
                        // request is pending takes the else branch instead of requesting again.
                        currentNativeAd = new SASNativeAdElement();
                        final long startTime = System.currentTimeMillis();

                        // Define NativeAdResponseHandler to listen to ad loading events
                        SASNativeAdManager.NativeAdResponseHandler adResponseHandler = new SASNativeAdManager.NativeAdResponseHandler() {
                            @Override
                            public void nativeAdLoadingCompleted(SASNativeAdElement nativeAd) {

                                final long elapsedTime = System.currentTimeMillis() - startTime;

                                final Bitmap posterBitmap;

                                // load image in background thread (potentially needs to download image from the internet)
                                if (nativeAd.getIcon() != null) {
                                    String iconUrl = nativeAd.getIcon().getUrl();
                                    if (iconUrl != null && iconUrl.length() > 0) {
                                        // The target size is the poster view's layout width and
                                        // height.
                                        posterBitmap = ImageUtils.scaledBitmapFromUrl(iconUrl, holder.posterImageView.getLayoutParams().width, holder.posterImageView.getLayoutParams().height);
                                    }
                                    else {
                                        posterBitmap = null;
                                    }

                                } else {
                                    posterBitmap = null;
                                }


                                // Loading is completed, store the results and refresh the item on UI Thread
                                synchronized (ListLayoutAdapter.this) {
                                    currentNativeAd = nativeAd;
                                    // A null bitmap leaves any poster stored earlier in place.
                                    if (posterBitmap != null) {
                                        nativeAdPosterBitmap = posterBitmap;
                                    }
                                    if (activity != null){
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Rebinding the row sends it through the else branch
                                                // of the bind step, which shows the loaded title,
                                                // subtitle and poster.
                                                notifyItemChanged(position);
                                            }
                                        });
                                    }
                                }

                            }


                            @Override
                            public void nativeAdLoadingFailed(Exception e) {

                                if (activity != null){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failed native ad load shows the toast and then
                                            // closes the hosting activity.
                                            Toast.makeText(activity, "Unable to load native ad!", Toast.LENGTH_LONG).show();
                                            activity.finish();
                                        }
                                    });
                                }
                            }
                        };

                        // notify SDK to start loading process
                        nativeAdManager.requestNativeAd(adResponseHandler, 5000);
                        // Logged once per request, since this path runs only while currentNativeAd
                        // is null.
                        mFragment.logEvent();

                        // The ad content stays hidden until the callback triggers a rebind.
                        holder.subParentLayout.setVisibility(View.GONE);
                    }
                    else {
                        holder.subParentLayout.setVisibility(View.VISIBLE);
                        holder.setTextViewTitle(currentNativeAd.getTitle());
                        holder.setTextViewSubtitle(currentNativeAd.getSubtitle());
                        if (nativeAdPosterBitmap != null) {
                            holder.posterImageView.setImageBitmap(nativeAdPosterBitmap);
                        }

                        // register view items to native ad view.
                        // The View instance passed as an argument represent the clickable item
                        currentNativeAd.registerView(holder.itemView, new View[] {holder.actionButton});

                    }
                }

                // currentNativeAd is non-null from here on, because the block above either created
                // it or found it set.
                holder.textViewIndex.setVisibility(View.GONE);
                holder.posterImageView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(0x77FFFFDD);
                holder.adPanel.setVisibility(View.VISIBLE);

                holder.actionButton.setText(currentNativeAd.getCalltoAction());
            }
            else {
                // Plain rows clear the ad styling that a recycled holder may still carry.
                holder.posterImageView.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.adPanel.setVisibility(View.GONE);

                // Position 0 is a centered header with no index; any other row shows its position
                // as the index, so row 7 shows "7".
                if (position == 0) {
                    holder.textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.textViewSubtitle.setGravity(Gravity.CENTER_HORIZONTAL);

                    holder.setTextViewTitle(mFragment.getActivity().getString(R.string.showcase_details_list_item_text_title_first));
                    holder.setTextViewSubtitle(mFragment.getActivity().getString(R.string.showcase_details_list_item_text_subtitle_first));
                    // A negative index hides the index view.
                    holder.setTextViewIndex(-1);
                }
                else {
                    holder.textViewTitle.setGravity(Gravity.LEFT);
                    holder.textViewSubtitle.setGravity(Gravity.LEFT);

                    holder.setTextViewTitle(mFragment.getActivity().getString(R.string.showcase_details_list_item_text_title));
                    holder.setTextViewSubtitle(mFragment.getActivity().getString(R.string.showcase_details_list_item_text_subtitle));
                    holder.setTextViewIndex(position);
                }
            }
        }
        else {
            final BannerListViewHolder holder = (BannerListViewHolder) listViewHolder;
            // isAdLoaded keeps a rebind of the same holder from starting a second banner load.
            if (!holder.isAdLoaded) {
                mFragment.logEvent();

                SASAdView.setBaseUrl("http://tmk-eqx-geoloc.smartadserver.com");
                SASRotatingImageLoader loader = new SASRotatingImageLoader(activity);

                holder.banner.setLoaderView(loader);


                //show the ad
                holder.banner.loadAd(mSiteId, mPageId, mFormatId, true, mTarget, new SASAdView.AdResponseHandler() {
                    @Override
                    public void adLoadingCompleted(SASAdElement sasAdElement) {
                        // An expanded banner is not resized.
                        if (!holder.banner.isExpanded()) {
                            holder.banner.executeOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: a density of 2.0 and an optimal height of 0 gives
                                    // the fallback of 100 pixels; an optimal height of 640 is
                                    // clamped to 500.
                                    int height = holder.banner.getOptimalHeight();

                                    // fall back to a default height of 50dp, converted to pixels
                                    if (height <= 0) {
                                        DisplayMetrics metrics = mFragment.getActivity().getResources().getDisplayMetrics();
                                        height = (int) (50 * metrics.density);
                                    }

                                    //It's a good practice to limit the size of the ad. Watch out your banner does not hide all the page
                                    height = Math.max(0, Math.min(500, height));

                                    mFragment.resizeBannerCell(height);
                                }
                            });
                        }
                    }

                    @Override
                    public void adLoadingFailed(Exception e) {
                        holder.banner.executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // A height of 0 collapses the banner cell when loading fails.
                                mFragment.resizeBannerCell(0);
                                Toast.makeText(activity, activity.getString(R.string.showcase_details_toast_failure), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                // On KitKat, remove the loader view when the ad switches to the default state.
                holder.banner.addStateChangeListener(new SASAdView.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                        if (stateChangeEvent.getType() == SASAdView.STATE_DEFAULT && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            holder.banner.removeLoaderView(holder.banner.getLoaderView());
                        }
                    }
                });

                // The resize is posted to the main looper so it runs on the UI thread, whichever
                // thread delivers the message.
                holder.banner.setMessageHandler(new SASAdView.MessageHandler() {
                    public void handleMessage(final String message) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                //Change the height of the correct cell.
                                // Here, "message" correspond to the ad height in dp
                                int heightInPoints;
                                try {
                                    // A non-numeric message is ignored and the cell keeps its
                                    // height. Example: "120" at density 3.0 gives 360 pixels,
                                    // while "250" gives 750, which is clamped to 500.
                                    heightInPoints = Integer.parseInt(message);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // recalculate as pixels
                                int heightInPixels = (int)(heightInPoints * activity.getResources().getDisplayMetrics().density);
                                //It's a good practice to limit the size of the ad. Watch out your banner does not hide all the page
                                heightInPixels = Math.max(0, Math.min(500, heightInPixels));
                                mFragment.resizeBannerCell(heightInPixels);
                            }
                        });

                    }

                });

                // Set right after the load is started, not when it finishes, so later binds of
                // this holder do not retry a failed load.
                holder.isAdLoaded = true;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A fixed count of 30 rows, including the ad row.
        return 30;
    }
}
