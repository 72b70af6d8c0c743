/*
 * Shows the start and reset preview URLs handed over by LivePreviewFragment, which it reads from
 * the hosting activity's intent extras. Buttons copy either URL to the clipboard, or open an email
 * or SMS app with a message built from a string template. That template is filled with both URLs
 * and the raw field values from the same extras. In email mode the URLs are wrapped as HTML links.
 */
package com.smartadserver.android.dashboard.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;

/**
 * Fragment displaying live preview URLs and letting the user copy or share them.
 */
public class LivePreviewShareFragment extends AbstractCommonFragment {

    private TextView startUrlLabel;
    private TextView resetUrlLabel;
    private Button copyStartUrlButton;
    private Button copyStopUrlButton;
    private Button shareByEmailButton;
    private Button shareBySMSButton;
    /**
     * Both URLs come from the intent in onCreateView and are used only to build the share message;
     * the copy buttons read the labels instead.
     */
    private String startPreviewUrl;
    private String resetPreviewUrl;

    @Override
    protected String fragmentDescription() {
        return "Live Preview URLs share";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_preview_share, null);
        setHasOptionsMenu(true);

        // bind views
        bindViews(rootView);

        // set URL labels from intent (values from the fragment before)
        startPreviewUrl = getActivity().getIntent().getStringExtra(LivePreviewFragment.START_PREVIEW_URL);
        // If the extra is missing, the label keeps its layout text, and that text is what the copy
        // button copies.
        if (startPreviewUrl != null){
            startUrlLabel.setText(startPreviewUrl);
        }
        resetPreviewUrl = getActivity().getIntent().getStringExtra(LivePreviewFragment.RESET_PREVIEW_URL);
        if (resetPreviewUrl != null){
            resetUrlLabel.setText(resetPreviewUrl);
        }

        return rootView;
    }

    /**
     * Bind different UI
     */
    private void bindViews(View rootView) {
        copyStartUrlButton = (Button) rootView.findViewById(R.id.start_url_copy_button);
        copyStopUrlButton = (Button) rootView.findViewById(R.id.stop_url_copy_button);
        shareByEmailButton = (Button) rootView.findViewById(R.id.share_by_email_button);
        shareBySMSButton = (Button) rootView.findViewById(R.id.share_by_sms_button);
        startUrlLabel = (TextView) rootView.findViewById(R.id.start_preview_url_label);
        resetUrlLabel = (TextView) rootView.findViewById(R.id.stop_preview_url_label);

        copyStartUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTextToClipboard(startUrlLabel.getText().toString());
            }
        });
        copyStopUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTextToClipboard(resetUrlLabel.getText().toString());
            }
        });
        shareByEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/html");
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

                String subjectTemplate = getResources().getString(R.string.live_preview_email_subject);
                // The subject template takes two arguments in this order: insertion id, then site
                // id.
                String emailSubject = String.format(subjectTemplate,
                        getActivity().getIntent().getStringExtra(LivePreviewFragment.INSERTION_ID),
                        getActivity().getIntent().getStringExtra(LivePreviewFragment.SITE_ID));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                // The HTML body is converted with Html.fromHtml, so the extra carries styled text
                // rather than raw markup.
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getMessageBody(true)));
                // When no app can handle the intent, the tap does nothing instead of throwing.
                if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        });
        shareBySMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO );
                smsIntent.setData(Uri.parse("smsto:"));
                String messageBody = getMessageBody(false);
                // The message is passed under the "sms_body" extra key, which messaging apps read
                // for the initial text.
                smsIntent.putExtra("sms_body", messageBody);
                if (smsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(smsIntent);
                }
            }
        });
    }

    /**
     * Get the email message to use in both email and SMS
     *
     * @param htmlMode set to true to create a HTML formated text
     * @return the email message
     */
    private String getMessageBody(boolean htmlMode){
        String emailBodyFormat;
        if(htmlMode) {
            emailBodyFormat = getResources().getString(R.string.live_preview_email_template_html);
        }
        else{
            emailBodyFormat = getResources().getString(R.string.live_preview_email_template_plain);
        }

        String startUrl = startPreviewUrl;
        String stopUrl = resetPreviewUrl;
        if (htmlMode){
            // In HTML mode each URL becomes a link whose text is the URL itself.
            startUrl = "<a href=\"" + startPreviewUrl + "\">" + startPreviewUrl + "</a>";
            stopUrl = "<a href=\"" + resetPreviewUrl + "\">" + resetPreviewUrl + "</a>";
        }

        // The template must take eight arguments in this order: start URL, insertion id, site id,
        // page id, format id, target, duration (the entered minutes) and reset URL.
        String emailBody = String.format(emailBodyFormat,
                startUrl,
                getActivity().getIntent().getStringExtra(LivePreviewFragment.INSERTION_ID),
                getActivity().getIntent().getStringExtra(LivePreviewFragment.SITE_ID),
                getActivity().getIntent().getStringExtra(LivePreviewFragment.PAGE_ID),
                getActivity().getIntent().getStringExtra(LivePreviewFragment.FORMAT_ID),
                getActivity().getIntent().getStringExtra(LivePreviewFragment.TARGET),
                getActivity().getIntent().getStringExtra(LivePreviewFragment.DURATION),
                stopUrl);

        return emailBody;
    }

    /**
     * Copy text to clipboard
     */
    private void copyTextToClipboard(String text) {
        Activity activity = getActivity();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // "url" is only the clip's label; the copied content is the given text.
        ClipData clip = ClipData.newPlainText("url", text);
        clipboard.setPrimaryClip(clip);
    }
}
