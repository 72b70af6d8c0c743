// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves one table for SimpleContentProvider. parentId and itemId are the ids read from the
 * request URI, or null when it has none; a non-null id narrows the request to the matching rows.
 */
public abstract class DBHelper {

    public abstract void createTables(SQLiteDatabase db);

    public abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The path of the served item class, used for the MIME types. */
    public abstract String getPath();

    /** Returns the new row id. */
    public abstract long insert(SQLiteDatabase db, Uri uri, ContentValues values, String parentId);

    public abstract Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String parentId, String itemId);

    public abstract int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection,
            String[] selectionArgs, String parentId, String itemId);

    public abstract int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs,
            String parentId, String itemId);
}
