// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

import android.content.ContentResolver;
import android.net.Uri;

public class ProviderUtils {

    /**
     * For example ("a.b", "demo/7") gives content://a.b/demo/7.
     */
    public static Uri toContentUri(String authority, String path) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + path);
    }
}
