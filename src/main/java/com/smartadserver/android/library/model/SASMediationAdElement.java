package com.smartadserver.android.library.model;

import com.smartadserver.android.library.mediation.SASMediationAdContent;

/**
 * An ad served through a third-party network: the answer names the adapter class that shows it.
 */
public class SASMediationAdElement {

    private final String adapterClassName;
    private final boolean rewarded;
    private SASMediationAdContent mediationAdContent;
    private boolean contentCreated;

    public SASMediationAdElement(String adapterClassName, boolean rewarded) {
        this.adapterClassName = adapterClassName;
        this.rewarded = rewarded;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    /**
     * @return the adapter made from the class the answer names (through its no-argument
     * constructor), or null when that class can not be made.
     */
    public synchronized SASMediationAdContent getMediationAdContent() {
        if (!contentCreated) {
            contentCreated = true;
            try {
                mediationAdContent = (SASMediationAdContent) Class.forName(adapterClassName).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                mediationAdContent = null;
            }
        }
        return mediationAdContent;
    }
}
