/*
 * Scans a QR code when first shown, reads the scanned URL's sastype query parameter to preselect a
 * format, and sends the URL to the matching preview screen. onCreateView restores state, binds
 * views and launches the scanner only once; mIsBarcodeScanned stops a recreated fragment from
 * scanning again. onActivityResult checks the scan. A missing or empty result finishes the host
 * activity. A URL whose sastype maps to a format opens the preview straight away. Otherwise the
 * user picks a format in the spinner and taps preview. displayPreviewAd starts the chosen screen
 * and finishes the current activity.
 */
package com.smartadserver.android.dashboard.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.PreviewDisplayActivity;
import com.smartadserver.android.dashboard.activity.PreviewListDisplayActivity;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;
import com.smartadserver.android.dashboard.utils.preview.QRCodeEncoder;

public class PreviewFragment extends AbstractCommonFragment implements View.OnClickListener {

    /**
     * These values are compared with the spinner's selected item id, so they must match the ids
     * its adapter reports. Banner 0 and interstitial 1 equal the placement types
     * PreviewDisplayFragment.loadAdAtUrl handles.
     */
    private static final int FORMAT_BANNER = 0;
    private static final int FORMAT_INTERSTITIAL = 1;
    private static final int FORMAT_BANNER_IN_LIST = 2;
    private static final int FORMAT_OPEN_IN_BROWSER = 3;

    private static final String INSTANCE_STATE_IS_BARCODE_SCANNED = "com.smartadserver.android.dashboard.fragment.isBarcodeScanned";
    private static final String INSTANCE_STATE_CURRENT_URL = "com.smartadserver.android.dashboard.fragment.currentUrl";

    private TextView mTextViewUrl;
    private ImageView mImageViewQrCode;
    private Spinner mSpinnerFormat;
    private Button mButtonPreview;

    private boolean mIsBarcodeScanned = false;
    private String mCurrentUrl = "";

    @Override
    protected String fragmentDescription() {
        return "PreviewFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        // State is restored before the scan check, so a fragment recreated after a scan does not
        // launch the scanner again.
        onRestoreInstanceState(savedInstanceState);
        bindViews(view);
        if(!mIsBarcodeScanned){
            startBarcodeScannerActivityForResult();
            // The flag is set as soon as the scan is launched, before any result arrives.
            mIsBarcodeScanned = true;
        }
        // On first creation mCurrentUrl is "", so this clears the URL text and skips the QR code.
        processUrl(mCurrentUrl);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(INSTANCE_STATE_IS_BARCODE_SCANNED, mIsBarcodeScanned);
        outState.putString(INSTANCE_STATE_CURRENT_URL, mCurrentUrl);
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            mIsBarcodeScanned = savedInstanceState.getBoolean(INSTANCE_STATE_IS_BARCODE_SCANNED);
            // This may yield null if the key is absent. processUrl accepts null and then skips
            // parsing and QR generation.
            mCurrentUrl = savedInstanceState.getString(INSTANCE_STATE_CURRENT_URL);
        }
    }

    private void bindViews(View view){
        mTextViewUrl = (TextView) view.findViewById(R.id.tv_url);
        mSpinnerFormat = (Spinner) view.findViewById(R.id.sp_format);
        mButtonPreview = (Button) view.findViewById(R.id.bt_preview);
        mButtonPreview.setOnClickListener(this);
        mImageViewQrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
    }

    // Calling activity, will be caught in onActivityResult()
    private void startBarcodeScannerActivityForResult(){
        IntentIntegrator intentIntegrator = IntentIntegrator.forFragment(this);
        intentIntegrator.setResultDisplayDuration(0L);
        intentIntegrator.setCaptureLayout(R.layout.activity_zxing);
        intentIntegrator.setPrompt(getActivity().getString(R.string.zxing_prompt));
        // The scan is limited to QR code types. The result is delivered to this fragment's
        // onActivityResult.
        intentIntegrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }

    // Called after activity return
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If Zxing barcode scanner
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returning null (for example for another request code) or empty
        // contents counts as invalid, and the host activity is finished.
        if(isScanResultValid(scanResult)){
            // The preview opens automatically only when sastype selected a format. Otherwise the
            // screen waits for the preview button.
            if(processUrl(scanResult.getContents())){
                displayPreviewAd();
            }
        }else{
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mButtonPreview){
            displayPreviewAd();
        }
    }

    // Process the URL which contains important informations as sastype
    private boolean processUrl(String url) {
        // Returns true only for sastype 1, 2 or 3. The spinner is left unchanged in every other
        // case.
        boolean isSasTypeDefined = false;

        // Update URL
        mCurrentUrl = url;
        // The text is updated even for null or empty URLs.
        mTextViewUrl.setText(mCurrentUrl);

        if(mCurrentUrl != null && mCurrentUrl.length() > 0){
            Uri uri = Uri.parse(url);
            // Opaque URIs such as "mailto:x" have no readable query, so sastype is skipped, but
            // the QR code is still refreshed.
            if(uri.isHierarchical()) {
                // Get sastype
                String sasType = uri.getQueryParameter("sastype");
                if(sasType != null){
                    int sasTypeInt;
                    try {
                        sasTypeInt = Integer.parseInt(sasType);
                    } catch (NumberFormatException e) {
                        // Non-numeric sastype: leave the format undefined
                        sasTypeInt = -1;
                    }
                    // For example, "...?sastype=2" selects interstitial and returns true.
                    // "sastype=7" or "sastype=abc" changes nothing and returns false.
                    if(sasTypeInt == 1){
                        mSpinnerFormat.setSelection(FORMAT_BANNER);
                        isSasTypeDefined = true;
                    }else if(sasTypeInt == 2 || sasTypeInt == 3){
                        mSpinnerFormat.setSelection(FORMAT_INTERSTITIAL);
                        isSasTypeDefined = true;
                    }
                }
            }
            refreshQrCode();
        }

        return isSasTypeDefined;
    }

    // QRCode generator
    private void refreshQrCode() {
        // The dimension resource is multiplied by the display density and truncated. For example,
        // 120 × 2.0 gives 240 pixels.
        int size = (int) (getResources().getDimension(R.dimen.preview_qrcode_size) * getResources().getDisplayMetrics().density);
        int backgroundColor = getResources().getColor(R.color.background_light_gray);
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mCurrentUrl, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), size, backgroundColor);
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            mImageViewQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // no stale code of another URL is left shown
            mImageViewQrCode.setImageBitmap(null);
        }
    }

    private boolean isScanResultValid(IntentResult scanResult){
        // A null result, null contents and an empty string are all rejected.
        return scanResult != null && scanResult.getContents() != null && scanResult.getContents().length() > 0;
    }

    private void displayPreviewAd(){
        Intent previewActivityIntent = null;
        // Any other spinner id leaves the intent null, so nothing is started and the activity
        // stays open.
        switch (getCurrentFormat()){
            case FORMAT_BANNER:
            case FORMAT_INTERSTITIAL:
                previewActivityIntent = new Intent(getActivity(), PreviewDisplayActivity.class);
                // Banner and interstitial share one activity and are told apart by this extra,
                // which carries the spinner id itself.
                previewActivityIntent.putExtra(PreviewDisplayActivity.INTENT_EXTRA_PLACEMENT_TYPE, getCurrentFormat());
                previewActivityIntent.putExtra(PreviewDisplayActivity.INTENT_EXTRA_CREATIVE_URL, mCurrentUrl);
                break;
            case FORMAT_BANNER_IN_LIST:
                previewActivityIntent = new Intent(getActivity(), PreviewListDisplayActivity.class);
                previewActivityIntent.putExtra(PreviewListDisplayActivity.INTENT_EXTRA_CREATIVE_URL, mCurrentUrl);
                break;
            case FORMAT_OPEN_IN_BROWSER:
                previewActivityIntent = new Intent(Intent.ACTION_VIEW);
                // The browser receives the raw current URL, not an encoded one.
                previewActivityIntent.setData(Uri.parse(mCurrentUrl));
                break;
        }

        if(previewActivityIntent != null){
            startActivity(previewActivityIntent);
            // The current activity is finished so it is not left on the back stack behind the
            // preview.
            getActivity().finish();
        }
    }

    private int getCurrentFormat(){
        // The adapter's long item id is narrowed to int to compare with the FORMAT_ constants.
        return (int) mSpinnerFormat.getSelectedItemId();
    }
}
