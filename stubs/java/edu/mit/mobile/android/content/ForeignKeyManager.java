// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

import android.net.Uri;

/**
 * Builds the URIs of a child ContentItem under one parent row.
 */
public class ForeignKeyManager {
    private final String mChildPath;

    public ForeignKeyManager(Class<? extends ContentItem> childClass) {
        mChildPath = GenericDBHelper.getPath(childClass);
    }

    /**
     * The child directory under a parent item, for example demo/7 gives demo/7/placement.
     */
    public Uri getUri(Uri parent) {
        return parent.buildUpon().appendPath(mChildPath).build();
    }
}
