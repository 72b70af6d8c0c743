// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A content provider over one SQLite database, whose tables and paths come from the DBHelpers
 * that subclasses register in their constructor. A "#" segment of a registered path matches a
 * row id. Changes notify the observers of the changed URI.
 */
public abstract class SimpleContentProvider extends ContentProvider {
    private static final String TYPE_DIR = "vnd.android.cursor.dir/vnd.";
    private static final String TYPE_ITEM = "vnd.android.cursor.item/vnd.";

    private final String mAuthority;
    private final int mVersion;
    private final List<Route> mRoutes = new ArrayList<Route>();
    private SQLiteOpenHelper mOpenHelper;

    /**
     * A path pattern. parentIndex is the segment holding the parent id, or -1; an item route ends
     * with the item id.
     */
    private static class Route {
        final String[] segments;
        final DBHelper helper;
        final int parentIndex;
        final boolean item;

        Route(String pattern, DBHelper helper, int parentIndex, boolean item) {
            this.segments = pattern.split("/");
            this.helper = helper;
            this.parentIndex = parentIndex;
            this.item = item;
        }

        boolean matches(List<String> path) {
            if (path.size() != segments.length) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].equals("#") ? !path.get(i).matches("\\d+") : !segments[i].equals(path.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public SimpleContentProvider(String authority, int dbVersion) {
        mAuthority = authority;
        mVersion = dbVersion;
    }

    /**
     * The search suggestion path, or the given path if there is one.
     */
    public static String getSearchPath(String path) {
        return path != null ? path : SearchManager.SUGGEST_URI_PATH_QUERY;
    }

    /** Serves path (the directory) and path/<id> (one row). */
    public void addDirAndItemUri(DBHelper helper, String path) {
        mRoutes.add(new Route(path, helper, -1, false));
        mRoutes.add(new Route(path + "/#", helper, -1, true));
    }

    /** Serves parentPath/<parent id>/childPath and parentPath/<parent id>/childPath/<id>. */
    public void addChildDirAndItemUri(DBHelper helper, String parentPath, String childPath) {
        String dir = parentPath + "/#/" + childPath;
        int parentIndex = parentPath.split("/").length;
        mRoutes.add(new Route(dir, helper, parentIndex, false));
        mRoutes.add(new Route(dir + "/#", helper, parentIndex, true));
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), mAuthority + ".db", null, mVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (DBHelper helper : helpers()) {
                    helper.createTables(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (DBHelper helper : helpers()) {
                    helper.upgradeTables(db, oldVersion, newVersion);
                }
            }
        };
        return true;
    }

    /** Each registered helper once. */
    private List<DBHelper> helpers() {
        List<DBHelper> helpers = new ArrayList<DBHelper>();
        for (Route route : mRoutes) {
            if (!helpers.contains(route.helper)) {
                helpers.add(route.helper);
            }
        }
        return helpers;
    }

    private Route route(Uri uri) {
        List<String> path = uri.getPathSegments();
        for (Route route : mRoutes) {
            if (route.matches(path)) {
                return route;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String parentId(Route route, Uri uri) {
        return route.parentIndex >= 0 ? uri.getPathSegments().get(route.parentIndex) : null;
    }

    private static String itemId(Route route, Uri uri) {
        return route.item ? uri.getLastPathSegment() : null;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        Route route = route(uri);
        return (route.item ? TYPE_ITEM : TYPE_DIR) + mAuthority + "." + route.helper.getPath();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Route route = route(uri);
        Cursor cursor = route.helper.query(mOpenHelper.getReadableDatabase(), uri, projection,
                selection, selectionArgs, sortOrder, parentId(route, uri), itemId(route, uri));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts into a directory and returns the new row's URI, the directory URI and its id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Route route = route(uri);
        if (route.item) {
            throw new IllegalArgumentException("Cannot insert into an item URI " + uri);
        }
        long id = route.helper.insert(mOpenHelper.getWritableDatabase(), uri, values,
                parentId(route, uri));
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        notifyChange(uri);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Route route = route(uri);
        int count = route.helper.update(mOpenHelper.getWritableDatabase(), uri, values,
                selection, selectionArgs, parentId(route, uri), itemId(route, uri));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Route route = route(uri);
        int count = route.helper.delete(mOpenHelper.getWritableDatabase(), uri, selection,
                selectionArgs, parentId(route, uri), itemId(route, uri));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
