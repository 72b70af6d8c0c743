// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Passes requests on to another helper, adding "name = ?" to the selection for each query
 * string parameter of the URI, for example demo?site_id=5.
 */
public class QuerystringWrapper extends DBHelper {
    private final DBHelper mWrapped;

    public QuerystringWrapper(DBHelper wrapped) {
        mWrapped = wrapped;
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        mWrapped.createTables(db);
    }

    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        mWrapped.upgradeTables(db, oldVersion, newVersion);
    }

    @Override
    public String getPath() {
        return mWrapped.getPath();
    }

    @Override
    public long insert(SQLiteDatabase db, Uri uri, ContentValues values, String parentId) {
        return mWrapped.insert(db, uri, values, parentId);
    }

    @Override
    public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String parentId, String itemId) {
        return mWrapped.query(db, uri, projection, where(uri, selection), args(uri, selectionArgs), sortOrder, parentId, itemId);
    }

    @Override
    public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection,
            String[] selectionArgs, String parentId, String itemId) {
        return mWrapped.update(db, uri, values, where(uri, selection), args(uri, selectionArgs), parentId, itemId);
    }

    @Override
    public int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs,
            String parentId, String itemId) {
        return mWrapped.delete(db, uri, where(uri, selection), args(uri, selectionArgs), parentId, itemId);
    }

    private static String where(Uri uri, String selection) {
        for (String name : uri.getQueryParameterNames()) {
            selection = DatabaseUtils.concatenateWhere(selection, name + " = ?");
        }
        return selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        for (String name : uri.getQueryParameterNames()) {
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getQueryParameter(name)});
        }
        return selectionArgs;
    }
}
