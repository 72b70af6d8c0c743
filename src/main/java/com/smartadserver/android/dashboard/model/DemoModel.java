/*
 * Declares the demo table for an annotation-driven content-provider library and wraps the
 * ContentResolver calls made on it. The column constants serve both as annotated schema and as the
 * keys used in ContentValues and selections. Deletion happens in two stages. deleteById and
 * restoreById only flip is_deleted, and purgeDeletedDemos later removes the flagged demos for
 * good, together with their placements. getAllDemos reads rows back as DemoItem objects.
 */
package com.smartadserver.android.dashboard.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.smartadserver.android.dashboard.R;

import edu.mit.mobile.android.content.ContentItem;
import edu.mit.mobile.android.content.ForeignKeyManager;
import edu.mit.mobile.android.content.ProviderUtils;
import edu.mit.mobile.android.content.UriPath;
import edu.mit.mobile.android.content.column.BooleanColumn;
import edu.mit.mobile.android.content.column.DBColumn;
import edu.mit.mobile.android.content.column.DatetimeColumn;
import edu.mit.mobile.android.content.column.IntegerColumn;
import edu.mit.mobile.android.content.column.TextColumn;

import java.util.ArrayList;

@UriPath(DemoModel.PATH)
public class DemoModel implements ContentItem {
    public static final String PATH = "demo";

    /** - TEXT variables */
    @DBColumn(type = TextColumn.class, notnull = true)
    public static final String NAME = "name";

    /**
     * The only column here declared without notnull, so a demo may lack a base URL.
     */
    @DBColumn(type = TextColumn.class)
    public static final String BASE_URL = "base_url";

    /** - INTEGER NOT NULL variables */
    @DBColumn(type = IntegerColumn.class, notnull = true)
    public static final String SITE_ID = "site_id";

    /** - DATETIME NOT NULL variables */
    @DBColumn(type = DatetimeColumn.class, defaultValue = "\\((julianday('now') - 2440587.5)*86400000)", notnull = true)
    public static final String CREATED_DATE = "created";

    /** - BOOLEAN NOT NULL variables */
    @DBColumn(type = BooleanColumn.class, defaultValue = "0", notnull = true)
    public static final String IS_SHOWCASE = "is_showcase";

    /**
     * Defaults to 0, so newly inserted demos are live until deleteById flags them.
     */
    @DBColumn(type = BooleanColumn.class, defaultValue = "0", notnull = true)
    public static final String IS_DELETED = "is_deleted";

    /** - CONTENT URI for this type of items */
    public static final Uri CONTENT_URI = ProviderUtils.toContentUri("com.smartadserver.android.dashboard.provider.showcaseprovider", PATH);

    /**
     * MIME types for the directory URI and for single-demo URIs.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.com.smartadserver.android.dashboard.provider.showcaseprovider.demo";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.com.smartadserver.android.dashboard.provider.showcaseprovider.demo";

    /**
     * Covers _id and every declared column, including all the names that DemoItem.fromCursor
     * reads.
     */
    public final static String[] CONTENT_PROJECTION = { "_id", CREATED_DATE, NAME, SITE_ID, BASE_URL, IS_SHOWCASE, IS_DELETED };

    public final static ForeignKeyManager PLACEMENTS = new ForeignKeyManager(PlacementModel.class);

    /**
     * Example: demoId 7 gives the path "demo/7" under the same authority as CONTENT_URI.
     */
    public static Uri uriFromDemoId(int demoId) {
        String path = PATH + "/" + demoId;
        return ProviderUtils.toContentUri("com.smartadserver.android.dashboard.provider.showcaseprovider", path);
    }

    public static Uri insertDefault(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Inserts a demo with an empty name, site id -1, the default base URL and showcase off.
        // DemoItem's getters turn the empty name and the -1 into defaults. Returns the new row's
        // URI.
        return resolver.insert(CONTENT_URI, DemoModel.getContentValues("", -1, context.getString(R.string.model_demo_default_base_url), false));
    }

    public static int updateById(Context context, int demoId, String name, int siteId, String baseUrl, boolean showcase) {
        ContentResolver resolver = context.getContentResolver();
        // Overwrites all four editable columns in one update and leaves is_deleted untouched;
        // returns the number of rows changed.
        return resolver.update(uriFromDemoId(demoId), DemoModel.getContentValues(name, siteId, baseUrl, showcase), null, null);
    }

    public static int deleteById(Context context, int demoId) {
        ContentValues cv = new ContentValues();
        // Soft delete: only the flag changes, and the row and its placements stay until
        // purgeDeletedDemos runs.
        cv.put(DemoModel.IS_DELETED, "1");
        ContentResolver resolver = context.getContentResolver();
        return resolver.update(uriFromDemoId(demoId), cv, null, null);
    }

    public static int restoreById(Context context, int demoId) {
        ContentValues cv = new ContentValues();
        cv.put(DemoModel.IS_DELETED, "0");
        ContentResolver resolver = context.getContentResolver();
        return resolver.update(uriFromDemoId(demoId), cv, null, null);
    }

    /**
     * The deleted flag picks flagged rows or live ones. Returns null if the resolver gives no
     * cursor; otherwise returns a list that may be empty.
     */
    public static ArrayList<DemoItem> getAllDemos(Context context, boolean deleted) {
        String deletedString = deleted ? "1" : "0";
        ContentResolver resolver = context.getContentResolver();

        Cursor c = resolver.query(DemoModel.CONTENT_URI, DemoModel.CONTENT_PROJECTION, IS_DELETED + " = ?",
                new String[]{deletedString}, null);
        ArrayList<DemoItem> demoItems = null;
        if (c != null) {
            demoItems = new ArrayList<DemoItem>();
            while (c.moveToNext()) {
                demoItems.add(DemoItem.fromCursor(c));
            }
            c.close();
        }
        return demoItems;
    }

    public static int purgeDeletedDemos(Context context) {
        // The flagged demos' ids are read before the demos are removed, so their placements can be
        // deleted first by demo id.
        ArrayList<DemoItem> demoItems = getAllDemos(context, true);
        if(demoItems != null) {
            for (DemoItem demoItem : demoItems) {
                context.getContentResolver().delete(PlacementModel.ALL_PLACEMENTS, "demo = ?", new String[]{String.valueOf(demoItem.getId())});
            }
        }

        ContentResolver resolver = context.getContentResolver();

        // The count returned covers demo rows only, not the placement rows deleted above.
        return resolver.delete(DemoModel.CONTENT_URI, DemoModel.IS_DELETED + " = ?", new String[]{"1"});
    }

    public static ContentValues getContentValues(String name, int siteId, String baseUrl, boolean showcase) {
        ContentValues cv = new ContentValues();
        cv.put(DemoModel.NAME, name);
        cv.put(DemoModel.SITE_ID, siteId);
        cv.put(DemoModel.BASE_URL, baseUrl);
        // Stored as a Boolean value in the is_showcase column.
        cv.put(DemoModel.IS_SHOWCASE, showcase);

        return cv;
    }
}
