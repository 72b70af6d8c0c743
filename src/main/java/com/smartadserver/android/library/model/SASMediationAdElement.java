package com.smartadserver.android.library.model;

import com.smartadserver.android.library.mediation.SASMediationAdContent;

/**
 * An ad served through a third-party network: the answer names the adapter class that shows it.
 */
public class SASMediationAdElement {

    private final String adapterClassName;
    private SASMediationAdContent mediationAdContent;
    private boolean contentCreated;

    public SASMediationAdElement(String adapterClassName) {
        this.adapterClassName = adapterClassName;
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
