package com.smartadserver.android.library.model;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.smartadserver.android.library.provider.http.SASDefaultHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A native ad: texts and an icon that the app lays out itself. Views registered with it open the
 * click URL and count the impression.
 */
public class SASNativeAdElement {

    /**
     * An image of the ad, by its URL.
     */
    public static class ImageElement {
        private final String url;

        public ImageElement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private String title;
    private String subtitle;
    private ImageElement icon;
    private String callToAction;
    private String clickUrl;
    private String[] impressionUrls = new String[0];
    private boolean impressionsFired;
    private final Map<View, View[]> registeredViews = new HashMap<View, View[]>();

    /**
     * An empty ad, with no text and nothing to open.
     */
    public SASNativeAdElement() {
    }

    static SASNativeAdElement parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        SASNativeAdElement element = new SASNativeAdElement();
        element.title = object.optString("title", null);
        element.subtitle = object.optString("subtitle", null);
        JSONObject icon = object.optJSONObject("icon");
        if (icon != null) {
            element.icon = new ImageElement(icon.optString("url", null));
        }
        element.callToAction = object.optString("callToAction", null);
        element.clickUrl = object.optString("clickUrl", null);
        element.impressionUrls = SASAdElement.stringArray(object.optJSONArray("impressionUrls"));
        return element;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ImageElement getIcon() {
        return icon;
    }

    public String getCalltoAction() {
        return callToAction;
    }

    /**
     * Makes view and clickableViews open the click URL, and counts the impression (once per ad).
     */
    public void registerView(View view, View[] clickableViews) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickUrl != null && clickUrl.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            }
        };
        view.setOnClickListener(listener);
        if (clickableViews != null) {
            for (View clickable : clickableViews) {
                clickable.setOnClickListener(listener);
            }
        }
        registeredViews.put(view, clickableViews);
        boolean fire;
        synchronized (this) {
            fire = !impressionsFired;
            impressionsFired = true;
        }
        if (fire) {
            SASDefaultHttpHelper.firePixels(impressionUrls);
        }
    }

    /**
     * Makes view, and the views registered with it, open nothing any more.
     */
    public void unregisterView(View view) {
        View[] clickableViews = registeredViews.remove(view);
        view.setOnClickListener(null);
        view.setClickable(false);
        if (clickableViews != null) {
            for (View clickable : clickableViews) {
                clickable.setOnClickListener(null);
                clickable.setClickable(false);
            }
        }
    }
}
