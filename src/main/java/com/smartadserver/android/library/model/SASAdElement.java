package com.smartadserver.android.library.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad as answered by the ad server: its creative and the pixels to call for it.
 */
public class SASAdElement {

    private long insertionId;
    private String html;
    private int width;
    private int height;
    private String[] impressionUrls = new String[0];
    private String clickCountUrl;
    private SASMediationAdElement selectedMediationAd;

    /**
     * Parses the JSON answer of an ad call. An answer with "video" gives a {@link SASNativeVideoAdElement}.
     *
     * @throws JSONException when the text is not an ad object
     */
    public static SASAdElement parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONObject video = object.optJSONObject("video");
        SASAdElement element = video != null ? new SASNativeVideoAdElement(video) : new SASAdElement();
        element.insertionId = object.optLong("insertionId");
        element.html = object.optString("html", "");
        element.width = object.optInt("width");
        element.height = object.optInt("height");
        element.impressionUrls = stringArray(object.optJSONArray("impressionUrls"));
        element.clickCountUrl = object.optString("clickCountUrl", null);
        JSONObject mediation = object.optJSONObject("mediation");
        if (mediation != null) {
            element.selectedMediationAd = new SASMediationAdElement(mediation.getString("adapter"));
        }
        return element;
    }

    static String[] stringArray(JSONArray array) {
        String[] result = new String[array != null ? array.length() : 0];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    public long getInsertionId() {
        return insertionId;
    }

    /**
     * @return the HTML creative shown in the ad view's WebView.
     */
    public String getHtml() {
        return html;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String[] getImpressionUrls() {
        return impressionUrls;
    }

    public String getClickCountUrl() {
        return clickCountUrl;
    }

    /**
     * @return the mediation ad of the answer, or null when the ad is served directly.
     */
    public SASMediationAdElement getSelectedMediationAd() {
        return selectedMediationAd;
    }
}
