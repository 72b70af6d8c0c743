/*
 * Shows a local HTML page from the app's assets in a WebView. Its client keeps every followed link
 * inside the same WebView and sets the view to visible once a page has loaded.
 */
package com.smartadserver.android.dashboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;

/**
 * Fragment displaying the open source licences page in a WebView.
 */

public class OpenSourceFragment extends AbstractCommonFragment {

    private WebView mWebView;

    @Override
    protected String fragmentDescription() {
        return "OpenSource";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_open_source, container, false);
        configureWebView(view);

        return view;
    }

    private void configureWebView(View view) {

        mWebView = (WebView) view.findViewById(R.id.wv_licences);
        mWebView.setWebViewClient(new WebViewController());
        // The page is loaded from the app's bundled assets, so no network is needed to show it.
        mWebView.loadUrl("file:///android_asset/opensource.html");
    }

    public class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps links inside this WebView instead of
            // opening another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * This runs after every finished page load, including followed links, and sets the WebView
         * to visible each time.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Show webView once data is finished loading
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
