/*
 * Builds live preview deep-link URLs from six text inputs: a start URL "sas<siteId>://preview?..."
 * with a SHA-256 signature and an expiry time, and a reset URL
 * "sas<siteId>://previewresetall?v=1". The start button opens the start URL and the reset button
 * opens the reset URL, each through an ACTION_VIEW intent. The share button passes both URLs and
 * the raw field texts as extras to LivePreviewShareActivity. Input text is restored from
 * SharedPreferences in onCreateView and saved there in onDestroyView, so values survive when the
 * view is recreated. Each successful launch or share logs an analytics event made from the
 * non-empty fields.
 */
package com.smartadserver.android.dashboard.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.LivePreviewShareActivity;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;
import com.smartadserver.android.dashboard.utils.AnalyticsHelper;
import com.smartadserver.android.library.util.SASUtil;

import java.security.NoSuchAlgorithmException;

/**
 * Fragment used to build, start, reset and share live preview URLs.
 */
public class LivePreviewFragment extends AbstractCommonFragment {

    // Shared preferences and intent extras keys
    private static final String SAVE_FILENAME = "com.smartadserver.android.dashboard.fragment";
    /**
     * These keys name both the saved preference entries and the intent extras;
     * LivePreviewShareFragment reads the extras by the same names.
     */
    public static final String SITE_ID = "siteId";
    public static final String PAGE_ID = "pageId";
    public static final String FORMAT_ID = "formatId";
    public static final String TARGET = "target";
    public static final String INSERTION_ID = "insertionId";
    public static final String DURATION = "duration";

    /**
     * Extra keys for the two generated URLs given to the share screen.
     */
    public static final String START_PREVIEW_URL = "startPreviewUrl";
    public static final String RESET_PREVIEW_URL = "resetPreviewUrl";

    private EditText siteIdEditText;
    private EditText pageIdEditText;
    private EditText formatIdEditText;
    private EditText targetingEditText;
    private EditText insertionIdEditText;
    private EditText previewDurationEditText;
    private Button startPreviewButton;
    private Button shareUrlButton;
    private Button resetPreviewButton;

    @Override
    protected String fragmentDescription() {
        return "Live Preview";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_preview, null);
        setHasOptionsMenu(true);

        // bind views
        bindViews(rootView);

        // get shared preferences values for the various text inputs
        SharedPreferences prefs = getActivity().getSharedPreferences(SAVE_FILENAME, Context.MODE_PRIVATE);
        // Restores the text saved by onDestroyView, or an empty string if nothing has been saved
        // yet.
        siteIdEditText.setText(prefs.getString(SITE_ID, ""));
        pageIdEditText.setText(prefs.getString(PAGE_ID, ""));
        formatIdEditText.setText(prefs.getString(FORMAT_ID, ""));
        targetingEditText.setText(prefs.getString(TARGET, ""));
        insertionIdEditText.setText(prefs.getString(INSERTION_ID, ""));
        previewDurationEditText.setText(prefs.getString(DURATION, ""));

        return rootView;
    }


    /**
     * Bind different UI
     */
    private void bindViews(View rootView) {
        siteIdEditText = (EditText) rootView.findViewById(R.id.site_id_edit);
        pageIdEditText = (EditText) rootView.findViewById(R.id.page_id_edit);
        formatIdEditText = (EditText) rootView.findViewById(R.id.format_id_edit);
        targetingEditText = (EditText) rootView.findViewById(R.id.targeting_edit);
        insertionIdEditText = (EditText) rootView.findViewById(R.id.insertion_id_edit);
        previewDurationEditText = (EditText) rootView.findViewById(R.id.preview_duration_edit);
        startPreviewButton = (Button) rootView.findViewById(R.id.start_preview_button);
        shareUrlButton = (Button) rootView.findViewById(R.id.share_preview_url_button);
        resetPreviewButton = (Button) rootView.findViewById(R.id.reset_live_preview_button);

        // Each handler below catches its own errors and reports them in a dialog, so no exception
        // leaves a click.
        startPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLivePreview();
            }
        });
        shareUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShareUrlActivity();
            }
        });
        resetPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPreview();
            }
        });
    }

    /**
     * Make sure that specified input parameters are valid
     */
    private void checkInputParameters() throws Exception {
        // -1 marks an empty or non-numeric field, so each check below fails for it. Fields are
        // checked in order (site, page, format, insertion, duration), and only the first failure's
        // message is shown.
        int siteId = -1;
        int formatId = -1;
        int insertionId = -1;
        int duration = -1;

        try {
            siteId = Integer.parseInt(siteIdEditText.getText().toString());
        } catch (NumberFormatException e) { }
        // Zero passes this check; only negative or unparseable values fail.
        if (siteId < 0) {
            throw new IllegalArgumentException("Invalid site id. Must be a positive integer");
        }

        // The page id is only required to be non-empty; it is not parsed as a number.
        if (pageIdEditText.getText().toString().length() == 0) {
            throw new IllegalArgumentException("Invalid page id");
        }

        try {
            formatId = Integer.parseInt(formatIdEditText.getText().toString());
        } catch (NumberFormatException e) { }
        if (formatId < 0) {
            throw new IllegalArgumentException("Invalid format id. Must be a positive integer");
        }

        try {
            insertionId = Integer.parseInt(insertionIdEditText.getText().toString());
        } catch (NumberFormatException e) { }
        if (insertionId < 0) {
            throw new IllegalArgumentException("Invalid insertion id. Must be a positive integer");
        }

        try {
            duration = Integer.parseInt(previewDurationEditText.getText().toString());
        } catch (NumberFormatException e) { }
        // Duration must be at least 1; any value above 60 is capped rather than rejected.
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid duration. Must be a strictly positive integer");
        }
        else if (duration > 60){
            // The field itself is rewritten, and generateStartPreviewUrl reads the field again
            // after this check, so an entry of "90" produces a 60-minute preview.
            previewDurationEditText.setText("60");
        }
    }

    /**
     * Reset the live preview
     */
    private void resetPreview(){

        try {
            // The reset URL needs only the site id, so a reset works even when the other fields
            // are blank.
            String url = generateResetPreviewUrl();
            startActivityFromUrl(url, true);
        } catch (Exception e) {
            displayErrorPopup(e.getMessage());
        }
    }

    /**
     * Start an Activity to change and share live preview URLs
     */
    private void startShareUrlActivity() {
        Intent intent = new Intent(getActivity(), LivePreviewShareActivity.class);

        try {
            // The start URL is built first, so any validation error stops here before any extras
            // are added or the share screen opens.
            String startPreviewUrl = generateStartPreviewUrl();
            String resetPreviewUrl = generateResetPreviewUrl();
            intent.putExtra(START_PREVIEW_URL, startPreviewUrl);
            intent.putExtra(RESET_PREVIEW_URL, resetPreviewUrl);
            intent.putExtra(INSERTION_ID, insertionIdEditText.getText().toString());
            intent.putExtra(SITE_ID, siteIdEditText.getText().toString());
            intent.putExtra(PAGE_ID, pageIdEditText.getText().toString());
            intent.putExtra(FORMAT_ID, formatIdEditText.getText().toString());
            intent.putExtra(TARGET, targetingEditText.getText().toString());
            intent.putExtra(DURATION, previewDurationEditText.getText().toString());
            startActivity(intent);

            // The event is logged only after startActivity returns without throwing.
            logAnalyticsEvent("LivePreview Shared");
        } catch (Exception e) {
            displayErrorPopup(e.getMessage());
        }
    }

    /**
     * Generate the reset live preview url
     *
     * @return the reset live preview url created with the provided data
     * @throws Exception in case of invalid data
     */
    private String generateResetPreviewUrl() throws Exception {

        try {
            // The parsed value is discarded; this only checks that the site id is an integer.
            Integer.parseInt(siteIdEditText.getText().toString());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid site id. Must be a valid integer");
        }

        String url = "sas" + siteIdEditText.getText().toString() + "://previewresetall?v=1";

        return url;
    }

    /**
     * Generate the start live preview url
     *
     * @return the start live preview url created with the provided data
     * @throws Exception in case of invalid data
     */
    private String generateStartPreviewUrl() throws Exception {
        // Check input parameters
        checkInputParameters();

        // Get the expiration date for the hash: Right now + 10 days
        long expDate = (System.currentTimeMillis() / 1000) + (3600 * 24 * 10);

        // Get the view data
        String siteId = siteIdEditText.getText().toString();
        // All fields are read after checkInputParameters, so the duration text already reflects
        // any cap at 60.
        String pageId = pageIdEditText.getText().toString();
        String formatId = formatIdEditText.getText().toString();
        String target = targetingEditText.getText().toString();
        String insertionId = insertionIdEditText.getText().toString();

        // Duration is set in seconds.
        String duration = "" + (Integer.parseInt(previewDurationEditText.getText().toString()) * 60);

        // Build the start live preview URL.
        String url = "sas" + siteId + "://preview?" + "pid=" + pageId + "&fid=" + formatId + "&t=" + target + "&iid=" + insertionId + "&s=" + getSignature(siteId, pageId, formatId, target, insertionId, duration) + "&d=" + duration + "&e=" + expDate + "&v=1";

        return url;
    }

    /**
     * Start a live preview
     */
    private void startLivePreview() {
        String url;
        try {
            // Any validation failure shows the error and returns before an activity is started.
            url = generateStartPreviewUrl();
        }
        catch (Exception e){
            displayErrorPopup(e.getMessage());
            return;

        }
        startActivityFromUrl(url, false);
    }

    /**
     * Start an activity to open the given URL
     *
     * @param url the URL to open
     * @param isReset true if this URL is a reset URL
     */
    private void startActivityFromUrl(String url, boolean isReset){
        // Launching the live preview url
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // startActivity throws when no installed app handles the sas<siteId> scheme. Any exception
        // shows the not-installed message filled with the site id, and analytics is logged only on
        // success.
        try {
            startActivity(intent);
            if (isReset){
                logAnalyticsEvent("LivePreview Reset");
            }
            else {
                logAnalyticsEvent("LivePreview Activated");
            }
        } catch (Exception e) {
            String errorMsg = getString(R.string.live_preview_app_not_installed_error);
            displayErrorPopup(String.format(errorMsg, siteIdEditText.getText().toString()));
        }
    }

    /**
     * Compute the SHA256 hash of the data followed by the partner key
     *
     * @return the signature, or an empty string if SHA256 is unavailable
     */
    private String getSignature(String siteID, String pageId, String formatId, String target, String insertionId, String duration){
        // The hash input joins site, page, format, target, insertion and duration with no
        // separators, then adds this key at the end, in the same order that
        // generateStartPreviewUrl passes them.
        String privatekey = "PARTNER_KEY_PLACEHOLDER";
        String data = siteID + pageId + formatId + target + insertionId + duration + privatekey;
        String signature = "";
        // On NoSuchAlgorithmException the signature stays empty, and the URL then carries an empty
        // s parameter.
        try {
            signature = SASUtil.getSHA256Hash(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Display an error pop-up
     *
     * @param message the error message to display
     */
    private void displayErrorPopup(String message) {
        // The OK listener does nothing, so tapping OK only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Invalid parameters")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) { }})
                .show();
    }

    /**
     * Save entered values to reuse them later
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // save the current data
        SharedPreferences prefs = getActivity().getSharedPreferences(SAVE_FILENAME, Context.MODE_PRIVATE);
        // Raw text is stored, including invalid values, so the same text comes back in the next
        // onCreateView; commit writes the values before returning.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SITE_ID, siteIdEditText.getText().toString());
        editor.putString(PAGE_ID, pageIdEditText.getText().toString());
        editor.putString(FORMAT_ID, formatIdEditText.getText().toString());
        editor.putString(TARGET, targetingEditText.getText().toString());
        editor.putString(INSERTION_ID, insertionIdEditText.getText().toString());
        editor.putString(DURATION, previewDurationEditText.getText().toString());
        editor.commit();
    }

    /**
     * Log an analytics event
     *
     * @param eventTitle the event title to log
     */
    private void logAnalyticsEvent(String eventTitle){
        // Only non-empty fields are added, so a missing key in the event means that input was
        // blank.
        ArrayMap<String, String> eventParams = new ArrayMap<String, String>();

        String siteId = siteIdEditText.getText().toString();
        if (siteId.length() > 0){
            eventParams.put("Site Id", siteId);
        }
        String pageId = pageIdEditText.getText().toString();
        if (pageId.length() > 0){
            eventParams.put("Page Id", pageId);
        }
        String formatId = formatIdEditText.getText().toString();
        if (formatId.length() > 0){
            eventParams.put("Format Id", formatId);
        }
        String target = targetingEditText.getText().toString();
        if (target.length() > 0){
            eventParams.put("Targeting", target);
        }
        String insertionId = insertionIdEditText.getText().toString();
        if (insertionId.length() > 0){
            eventParams.put("Insertion Id", insertionId);
        }
        String previewDuration = previewDurationEditText.getText().toString();
        if (previewDuration.length() > 0){
            eventParams.put("Preview Duration", previewDuration);
        }

        AnalyticsHelper.getInstance().logEvent(eventTitle, eventParams);
    }

}
