package com.smartadserver.android.dashboard.provider;

import android.database.sqlite.SQLiteDatabase;

import edu.mit.mobile.android.content.ContentItem;
import edu.mit.mobile.android.content.GenericDBHelper;

/**
 * Provides a GenericDBHelper for Showcase's database
 */
public class ShowcaseDBHelper extends GenericDBHelper {

    /**
     * Create a helper for the given ContentItem
     *
     * @param itemClass Corresponding ContentItem.class
     */
    public ShowcaseDBHelper(Class<? extends ContentItem> itemClass) {
        super(itemClass);
    }

    /**
     * Passes straight through to GenericDBHelper. Any per-version migration of this database would
     * go here.
     */
    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.upgradeTables(db, oldVersion, newVersion);
    }
}
