/*
 * Previews a creative either in the banner embedded in the layout or in an interstitial created on
 * demand, and shows the raw URL and a QR code of it. A caller passes a placement type (0 for
 * banner, 1 for interstitial) and a URL to loadAdAtUrl. That method stores both, logs them,
 * encodes the URL through PreviewUtils, attaches a fresh loader and the shared state listener, and
 * starts the load with this fragment as response handler. The reload button replays the stored
 * pair, which the saved-instance bundle also carries across recreation. Pausing sends "stop" to
 * the ad web views, and destroying the fragment releases them.
 */
package com.smartadserver.android.dashboard.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;
import com.smartadserver.android.dashboard.utils.AnalyticsHelper;
import com.smartadserver.android.dashboard.utils.GooglePlayServicesHelper;
import com.smartadserver.android.dashboard.utils.PreviewUtils;
import com.smartadserver.android.dashboard.utils.preview.QRCodeEncoder;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.util.HashMap;
import java.util.Map;

public class PreviewDisplayFragment extends AbstractCommonFragment implements View.OnClickListener, SASAdView.AdResponseHandler{
    /**
     * Bundle keys for the last placement type and URL, written in onSaveInstanceState and read
     * back in onActivityCreated.
     */
    public static final String SAVED_INSTANCE_CURRENT_PLACEMENT_TYPE = "savedInstanceCurrentPlacementType";
    public static final String SAVED_INSTANCE_CURRENT_URL = "savedInstanceCurrentUrl";

    private SASBannerView mBannerView;
    private SASInterstitialView mInterstitialView;
    private TextView mTextViewUrl;
    private ImageView mImageViewQrCode;
    private Button mButtonReload;
    private Button mButtonClearCache;
    private View mViewClearCacheSeparator;

    /**
     * -1 means nothing has been loaded yet. Reloading in that state reaches the default branch of
     * loadAdAtUrl, so no ad loads, but the URL text is still updated.
     */
    private int mCurrentPlacementType = -1;
    /**
     * Starts empty, so a reload before any load shows an empty URL and skips QR generation,
     * because processUrl ignores empty strings.
     */
    private String mCurrentUrl = "";

    /**
     * This one listener is shared by both ad views. On the default state it removes the loader from
     * whichever views still exist, so it must tolerate either field being null.
     */
    private SASAdView.OnStateChangeListener stateChangeEventListener = new SASAdView.OnStateChangeListener() {
        @Override
        public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
            // Remove the loaders once the ad view reports its default state
            if(stateChangeEvent.getType() == SASAdView.STATE_DEFAULT){
                if(mBannerView != null){
                    mBannerView.removeLoaderView(mBannerView.getLoaderView());
                }
                if(mInterstitialView != null){
                    mInterstitialView.removeLoaderView(mInterstitialView.getLoaderView());
                }
            }
        }
    };
    /***********************************************************************************************
     * Initialization
     **********************************************************************************************/

    @Override
    protected String fragmentDescription() {
        return "PreviewDisplay";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The views are destroyed and the fields nulled. The state listener and adLoadingFailed
        // both check for null, so later callbacks skip these views.
        if(mBannerView != null){
            mBannerView.onDestroy();
            mBannerView = null;
        }
        if(mInterstitialView != null){
            mInterstitialView.onDestroy();
            mInterstitialView = null;
        }
    }

    /***********************************************************************************************
     * Life cycle
     **********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_preview, container, false);
        // bindViews must run first, because updateInterface uses the buttons and separator it
        // assigns.
        bindViews(view);
        updateInterface();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance){
        super.onActivityCreated(savedInstance);
        // This runs after onCreateView, so the restored values only change what a later reload or
        // save uses. The URL text and QR code are not redrawn here.
        if(savedInstance != null){
            mCurrentPlacementType = savedInstance.getInt(SAVED_INSTANCE_CURRENT_PLACEMENT_TYPE);
            mCurrentUrl = savedInstance.getString(SAVED_INSTANCE_CURRENT_URL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_INSTANCE_CURRENT_PLACEMENT_TYPE, mCurrentPlacementType);
        outState.putString(SAVED_INSTANCE_CURRENT_URL, mCurrentUrl);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Either view may be null here: the interstitial only exists after an interstitial load,
        // and both are nulled in onDestroy.
        if(mBannerView != null){
            mBannerView.sendMessageToWebView("stop");
        }
        if(mInterstitialView != null){
            mInterstitialView.sendMessageToWebView("stop");
        }
    }

    /***********************************************************************************************
     * UI
     **********************************************************************************************/
    private void bindViews(View view){
        // Only the banner comes from the layout. The interstitial has no layout view and is
        // created in loadAdAtUrl.
        mBannerView = (SASBannerView) view.findViewById(R.id.banner);

        mButtonReload = (Button) view.findViewById(R.id.bt_reload);
        mButtonReload.setOnClickListener(this);

        mButtonClearCache = (Button) view.findViewById(R.id.bt_clear_cache);
        mButtonClearCache.setOnClickListener(this);

        mViewClearCacheSeparator = view.findViewById(R.id.v_clear_cache);

        mTextViewUrl = (TextView) view.findViewById(R.id.tv_url);
        mImageViewQrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
    }

    private void updateInterface(){
        // The clear-cache button and its separator are always hidden, and onClick only reacts to
        // the reload button.
        mViewClearCacheSeparator.setVisibility(View.GONE);
        mButtonClearCache.setVisibility(View.GONE);
    }
    /***********************************************************************************************
     * Analytics
     **********************************************************************************************/
    protected void logEvent(int placementType , String adUrl){
        Map<String, String> params = new HashMap<>();
        // The placement type is logged as a decimal string, e.g. "1" for an interstitial.
        params.put("format", String.valueOf(placementType));
        params.put("url", adUrl);
        AnalyticsHelper.getInstance().logEvent("Preview > Preview with URL", params);
    }

    /***********************************************************************************************
     * Display
     **********************************************************************************************/
    public void loadAdAtUrl(int placementType, String url){
        // The pair is stored before loading, so reload and saved state reuse it even when the load
        // later fails.
        mCurrentPlacementType = placementType;
        mCurrentUrl = url;

        logEvent(mCurrentPlacementType, mCurrentUrl);

        // Only the ad view gets the encoded form. The URL text and QR code in processUrl use the
        // raw url.
        String adUrl = PreviewUtils.jsonEncoderUrl(url);

        Location currentLocation = GooglePlayServicesHelper.getInstance(getActivity()).getCurrentLocation();

        switch (placementType){
            // Banner
            case 0:
                // Each load attaches a new loader. The shared listener removes it once the view
                // reports its default state.
                mBannerView.setLoaderView(getLoader(false));
                mBannerView.setVisibility(View.VISIBLE);
                mBannerView.setLocation(currentLocation);
                mBannerView.addStateChangeListener(stateChangeEventListener);
                // Passing this fragment as the response handler routes load failures to
                // adLoadingFailed.
                mBannerView.loadAd(1, adUrl, 1, true ,null , this);
                break;
            // Interstitial
            case 1:
                // The interstitial is created lazily, then reused for every later interstitial
                // load until onDestroy.
                if (mInterstitialView == null) {
                    mInterstitialView = new SASInterstitialView(getActivity());
                }
                // Only the interstitial loader gets a black background, via getLoader(true).
                mInterstitialView.setLoaderView(getLoader(true));
                mInterstitialView.setLocation(currentLocation);
                mInterstitialView.addStateChangeListener(stateChangeEventListener);
                mInterstitialView.loadAd(1, adUrl, 1, true ,null , this);
                break;
            default:
                break;
        }
        // This runs for every placement type, including unknown ones that load nothing.
        processUrl(url);
    }

    private View getLoader(boolean isInterstitial){
        View loader = new SASRotatingImageLoader(getActivity());
        if(isInterstitial){
            loader.setBackgroundColor(Color.BLACK);
        }
        return loader;
    }

    private void processUrl(String url) {
        // Update URL text
        mTextViewUrl.setText(url);

        // Generate QRCode
        if(url != null && url.length() > 0){
            refreshQrCode(url);
        }
    }

    private void refreshQrCode(String url) {
        // The dimension resource is multiplied by the display density and truncated. For example,
        // 120 × 2.0 gives a 240-pixel square.
        int size = (int) (getResources().getDimension(R.dimen.preview_qrcode_size) * getResources().getDisplayMetrics().density);

        int backgroundColor = getResources().getColor(R.color.background_light_gray);
        // The encoder receives the raw URL as text, the QR format name, the computed size and the
        // light-gray background.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(url, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), size, backgroundColor);
        // If encoding fails, the image view is cleared, so no code of another URL stays shown.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            mImageViewQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            mImageViewQrCode.setImageBitmap(null);
        }
    }

    /***********************************************************************************************
     * UI
     **********************************************************************************************/
    @Override
    public void onClick(View view) {
        // Reload reuses the last stored type and URL, which are also logged again.
        if(mButtonReload == view){
            loadAdAtUrl(mCurrentPlacementType, mCurrentUrl);
        }
    }
    /***********************************************************************************************
     * SASAdView.AdResponseHandler
     **********************************************************************************************/

    @Override
    public void adLoadingCompleted(SASAdElement sasAdElement) {

    }

    @Override
    public void adLoadingFailed(Exception e) {
        // The banner branch runs whenever the banner field is non-null, and the banner is bound
        // from the layout. The interstitial branch runs only once the banner field is null.
        if( mBannerView != null ){
            // The work is posted through the ad view so that view changes and the toast happen on
            // the UI thread.
            mBannerView.executeOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // The field is checked again because onDestroy may have nulled it before the
                    // posted runnable runs.
                    if(mBannerView != null){
                        mBannerView.setVisibility(View.GONE);
                    }
                    // getActivity is null once the fragment is detached, and the toast needs a
                    // context.
                    if(getActivity() != null){
                        Toast.makeText(getActivity(),getActivity().getString(R.string.preview_toast_display_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else if( mInterstitialView != null ){
            mInterstitialView.executeOnUIThread(new Runnable() {

                @Override
                public void run() {
                    if(getActivity() != null){
                        Toast.makeText(getActivity(),getActivity().getString(R.string.preview_toast_display_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
