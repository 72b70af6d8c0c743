/*
 * Holds one native placement, all values set once by the constructor; SASNativeAdManager reads
 * them through the getters to build each ad call.
 */
package com.smartadserver.android.library.model;

/**
 * Where a native ad is asked for: the ad server's base URL and the placement's ids.
 */
public class SASNativeAdPlacement {

    private final String baseUrl;
    private final int siteId;
    private final String pageId;
    private final int formatId;
    private final String target;

    public SASNativeAdPlacement(String baseUrl, int siteId, String pageId, int formatId, String target) {
        this.baseUrl = baseUrl;
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.target = target;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getSiteId() {
        return siteId;
    }

    /**
     * A page id starting with "http" is used by SASDefaultHttpHelper.buildURL as the whole ad URL.
     */
    public String getPageId() {
        return pageId;
    }

    public int getFormatId() {
        return formatId;
    }

    public String getTarget() {
        return target;
    }
}
