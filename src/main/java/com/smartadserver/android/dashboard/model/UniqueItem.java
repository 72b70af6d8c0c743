package com.smartadserver.android.dashboard.model;

/**
 * Return a unique Id
 */
public interface UniqueItem {

    /**
     * Get an item's Id
     *
     * @return Unique item's Id
     */
    int getId();

}
