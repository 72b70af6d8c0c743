package com.smartadserver.android.library.model;

import org.json.JSONObject;

/**
 * An ad whose answer holds a video: the video to play, its time to live, the reward given once it
 * is watched and the end card shown after it.
 */
public class SASNativeVideoAdElement extends SASAdElement {

    private final String videoUrl;
    private final long adTTL;
    private final SASReward reward;
    private final String endCardHtml;
    private final boolean is360;

    SASNativeVideoAdElement(JSONObject video) {
        videoUrl = video.optString("url", null);
        adTTL = video.optLong("ttl");
        JSONObject rewardObject = video.optJSONObject("reward");
        reward = rewardObject != null ? new SASReward(rewardObject.optString("currency"), rewardObject.optDouble("amount")) : null;
        endCardHtml = video.optString("endCardHtml", null);
        is360 = video.optBoolean("is360");
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * @return the time to live of the ad, in seconds.
     */
    public long getAdTTL() {
        return adTTL;
    }

    /**
     * @return the reward given when the video is watched, or null.
     */
    public SASReward getReward() {
        return reward;
    }

    public String getEndCardHtml() {
        return endCardHtml;
    }

    public boolean is360() {
        return is360;
    }
}
