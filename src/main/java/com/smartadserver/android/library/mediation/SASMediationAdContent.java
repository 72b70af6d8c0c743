package com.smartadserver.android.library.mediation;

/**
 * The ad of a third-party network, through its adapter: the class an ad answer names for
 * mediation, made by reflection.
 */
public interface SASMediationAdContent {

    /**
     * @return true if the network's ad is a rewarded video
     */
    boolean hasRewardedVideo();

    /**
     * Tells the network that its ad is being displayed for real, so it shows it.
     */
    void show();
}
