package com.smartadserver.android.dashboard.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.smartadserver.android.dashboard.provider.ShowcaseProvider;

import edu.mit.mobile.android.content.ContentItem;
import edu.mit.mobile.android.content.ProviderUtils;
import edu.mit.mobile.android.content.UriPath;
import edu.mit.mobile.android.content.column.BooleanColumn;
import edu.mit.mobile.android.content.column.DBColumn;
import edu.mit.mobile.android.content.column.DBForeignKeyColumn;
import edu.mit.mobile.android.content.column.DatetimeColumn;
import edu.mit.mobile.android.content.column.IntegerColumn;
import edu.mit.mobile.android.content.column.TextColumn;

/**
 * A data model defining a placement
 */

@UriPath(PlacementModel.PATH)
public class PlacementModel implements ContentItem {

    /**
     * The android path
     */
    public static final String PATH = "placement";

    /**
     * The primary key column (by default, _id) is already created for you.
     */

    /**
     * Creation date in milliseconds, automatically managed by the content provider
     */
    @DBColumn(type = DatetimeColumn.class, defaultValue = "\\((julianday('now') - 2440587.5)*86400000)", notnull = true)
    public static final String CREATED_DATE = "created";

    /**
     * The placement's name
     *
     */
    @DBColumn(type = TextColumn.class, notnull = true)
    public static final String NAME = "name";

    /**
     * A reference to the String page id
     *
     */
    @DBColumn(type = TextColumn.class, notnull = true)
    public static final String PAGE_ID = "page_id";

    /**
     * A reference to a format
     *
     */
    @DBColumn(type = IntegerColumn.class, notnull = true)
    public static final String FORMAT_ID = "format_id";

    /**
     * The location / target of the placement
     *
     */
    @DBColumn(type = TextColumn.class, notnull = true)
    public static final String TARGET = "target";

    /**
     * Placement type
     *
     */
    @DBColumn(type = IntegerColumn.class, notnull = true)
    public static final String TYPE = "type";

    /**
     * A reference to a demo content provider URI
     *
     */
    @DBForeignKeyColumn(parent = DemoModel.class, notnull = true)
    public static final String DEMO = "demo";

    /**
     * A deleted item is only marked deleted.
     *
     * Use {@link com.smartadserver.android.dashboard.model.PlacementModel#purgeDeletedPlacements(android.content.Context)} to
     * permanently delete all items marked deleted.
     *
     */
    @DBColumn(type = BooleanColumn.class, defaultValue = "0", notnull = true)
    public static final String IS_DELETED = "is_deleted";

    /**
     * Declares the content MIME type for this model. Be sure to make the authority
     * match the one in the manifest.
     */
    public static final String CONTENT_TYPE_ITEM =
            "vnd.android.cursor.item/vnd."
            + ShowcaseProvider.AUTHORITY + "." + PATH;

    /**
     * Directory MIME type for the placement collection. It is built from the same authority and
     * path as the item type, so the two stay in step.
     */
    public static final String CONTENT_TYPE_DIR =
            "vnd.android.cursor.dir/vnd."
                    + ShowcaseProvider.AUTHORITY + "." + PATH;

    /**
     * The default projection.
     */
    public static final String[] CONTENT_PROJECTION = { _ID, CREATED_DATE, NAME, PAGE_ID, FORMAT_ID, TARGET, TYPE, DEMO, IS_DELETED};

    /**
     * We can declare our own paths.
     */
    public static final String PATH_ALL_PLACEMENTS = "demo/_all/" + PATH;

    /**
     * The constant to get all placements URI
     */
    public static final Uri ALL_PLACEMENTS = ProviderUtils.toContentUri(ShowcaseProvider.AUTHORITY, PATH_ALL_PLACEMENTS);

    /**
     * Returns the Uri for the given placements' demo.
     *
     * @param demoId The demo's Id
     * @return The corresponding Uri
     */
    public static Uri uriFromDemoId(int demoId) {
        // Child path under one demo. For example, demo 7 gives "demo/7/placement". This must match
        // the child route that ShowcaseProvider registers.
        final String path = "demo/" + demoId + "/" + PATH;
        return ProviderUtils.toContentUri(ShowcaseProvider.AUTHORITY, path);
    }

    /**
     * Returns the Uri for the given placement
     *
     * @param demoId The demo's Id
     * @param placementId The placement's id to be converted to Uri
     * @return The corresponding Uri
     */
    public static Uri uriFromDemoAndPlacementId(int demoId, int placementId) {
        // Path to a single placement under its demo. For example, demo 7 and placement 3 give
        // "demo/7/placement/3".
        final String path = "demo/" + demoId + "/" + PATH + "/" + placementId;
        return ProviderUtils.toContentUri(ShowcaseProvider.AUTHORITY, path);
    }

    /**
     * Insert a new and default placement
     *
     * @param context Application context, used to get the content resolver
     * @param demoId The demo's Id
     * @return The Uri of the inserted placement, or null if failed
     */
    public static Uri insertDefault(Context context, int demoId) {
        // getContentValues sets no DEMO value, so the not-null demo column has to come from the
        // demo id in this URI. The empty strings, format -1 and type 0 fill every other not-null
        // column until the placement is edited.
        return context.getContentResolver().insert(uriFromDemoId(demoId), getContentValues("", "", -1, "", 0));
    }

    /**
     * Marks a placement to be deleted permanently
     *
     * @param context Application context, used to get the content resolver
     * @param demoId The demo's Id
     * @param placementId The placement's Id
     * @return The number of rows affected, 0 or 1
     */
    public static int deleteById(Context context, int demoId, int placementId) {
        final ContentValues values = new ContentValues();
        // Soft delete only. The row stays and restoreById can bring it back until
        // purgeDeletedPlacements runs, which matches exactly this "1".
        values.put(IS_DELETED, "1");
        return context.getContentResolver().update(uriFromDemoAndPlacementId(demoId, placementId), values, null, null);
    }

    /**
     * Marks a placement not to be deleted
     *
     * @param context Application context, used to get the content resolver
     * @param demoId The demo's Id
     * @param placementId The placement's Id
     * @return The number of rows affected, 0 or 1
     */
    public static int restoreById(Context context, int demoId, int placementId) {
        final ContentValues values = new ContentValues();
        // Sets the flag back to "0", the same value as the column default, so a restored row looks
        // like one that was never deleted.
        values.put(IS_DELETED, "0");
        return context.getContentResolver().update(uriFromDemoAndPlacementId(demoId, placementId), values, null, null);
    }

    /**
     * Permanently delete any placements that were marked to be deleted
     *
     * @param context Application context, used to get the content resolver
     * @return The number of rows affected
     */
    public static int purgeDeletedPlacements(Context context) {
        // Uses the all-placements path so marked rows of every demo are removed in one call. The
        // "1" argument must match what deleteById writes.
        return context.getContentResolver().delete(ALL_PLACEMENTS, IS_DELETED + " = ?", new String[]{"1"});
    }

    /**
     * Updates a placement with the provided arguments
     *
     * @param context Application context, used to get the content resolver
     * @param demoId The demo's Id
     * @param placementId The placement's Id
     * @param name Placement's name
     * @param pageId Placement's page id
     * @param formatId Placement's format id
     * @param target Placement's target
     * @param type Placement's type
     * @return The number of rows affected, 0 or 1
     */
    public static int updateById(Context context, int demoId, int placementId, String name, String pageId, int formatId, String target, int type) {
        // Overwrites all five editable columns. DEMO, IS_DELETED and CREATED_DATE are left
        // unchanged.
        return context.getContentResolver().update(uriFromDemoAndPlacementId(demoId, placementId), getContentValues(name, pageId, formatId, target, type), null, null);
    }

    /**
     * Return the corresponding ContentValues
     *
     * @param name Placement's name
     * @param pageId Placement's page id
     * @param formatId Placement's format id
     * @param target Placement's target
     * @param type Placement's type
     * @return The corresponding ContentValues
     */
    public static ContentValues getContentValues(String name, String pageId, int formatId, String target, int type) {
        // Holds only the editable columns, with no _ID, DEMO, IS_DELETED or CREATED_DATE. Null
        // strings here would violate the not-null constraints on NAME, PAGE_ID and TARGET.
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(PAGE_ID, pageId);
        values.put(FORMAT_ID, formatId);
        values.put(TARGET, target);
        values.put(TYPE, type);

        return values;
    }
}
