// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.lang.reflect.Field;

import edu.mit.mobile.android.content.column.DBColumn;
import edu.mit.mobile.android.content.column.DBForeignKeyColumn;

/**
 * Serves the table of one ContentItem class. The table has an _id key column, then one column
 * for each static String field annotated with DBColumn or DBForeignKeyColumn, named by the
 * field's value. A DBColumn default that starts with a backslash is an SQL expression; any other
 * default is a literal.
 */
public class GenericDBHelper extends DBHelper {
    private final Class<? extends ContentItem> mItemClass;
    private final String mTable;

    public GenericDBHelper(Class<? extends ContentItem> itemClass) {
        mItemClass = itemClass;
        mTable = getTable(itemClass);
    }

    static String getTable(Class<? extends ContentItem> itemClass) {
        return itemClass.getSimpleName().toLowerCase(java.util.Locale.US);
    }

    static String getPath(Class<? extends ContentItem> itemClass) {
        return itemClass.getAnnotation(UriPath.class).value();
    }

    /** The column holding the parent's id, or null if rows have no parent. */
    protected String getParentColumn() {
        return null;
    }

    @Override
    public String getPath() {
        return getPath(mItemClass);
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(mTable)
                .append(" (").append(ContentItem._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        try {
            for (Field field : mItemClass.getDeclaredFields()) {
                DBColumn column = field.getAnnotation(DBColumn.class);
                DBForeignKeyColumn foreignKey = field.getAnnotation(DBForeignKeyColumn.class);
                if (column != null) {
                    sql.append(", ").append(field.get(null)).append(' ')
                            .append(column.type().getDeclaredConstructor().newInstance().getSqlType());
                    if (column.notnull()) {
                        sql.append(" NOT NULL");
                    }
                    String defaultValue = column.defaultValue();
                    if (defaultValue.startsWith("\\")) {
                        sql.append(" DEFAULT ").append(defaultValue.substring(1));
                    } else if (defaultValue.length() > 0) {
                        sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(defaultValue));
                    }
                } else if (foreignKey != null) {
                    sql.append(", ").append(field.get(null)).append(" INTEGER");
                    if (foreignKey.notnull()) {
                        sql.append(" NOT NULL");
                    }
                    sql.append(" REFERENCES ").append(getTable(foreignKey.parent()))
                            .append(" (").append(ContentItem._ID).append(")");
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        db.execSQL(sql.append(')').toString());
    }

    /**
     * Drops the table and creates it again, so stored rows are lost.
     */
    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + mTable);
        createTables(db);
    }

    @Override
    public long insert(SQLiteDatabase db, Uri uri, ContentValues values, String parentId) {
        ContentValues row = new ContentValues(values);
        if (getParentColumn() != null && parentId != null) {
            row.put(getParentColumn(), Long.parseLong(parentId));
        }
        return db.insertOrThrow(mTable, null, row);
    }

    @Override
    public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String parentId, String itemId) {
        return db.query(mTable, projection, narrow(selection, parentId, itemId),
                narrowArgs(selectionArgs, parentId, itemId), null, null, sortOrder);
    }

    @Override
    public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection,
            String[] selectionArgs, String parentId, String itemId) {
        return db.update(mTable, values, narrow(selection, parentId, itemId),
                narrowArgs(selectionArgs, parentId, itemId));
    }

    @Override
    public int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs,
            String parentId, String itemId) {
        return db.delete(mTable, narrow(selection, parentId, itemId),
                narrowArgs(selectionArgs, parentId, itemId));
    }

    /** Adds "_id = ?" for an item and "parent column = ?" for a parent, after the selection. */
    private String narrow(String selection, String parentId, String itemId) {
        if (itemId != null) {
            selection = DatabaseUtils.concatenateWhere(selection, ContentItem._ID + " = ?");
        }
        if (parentId != null && getParentColumn() != null) {
            selection = DatabaseUtils.concatenateWhere(selection, getParentColumn() + " = ?");
        }
        return selection;
    }

    private String[] narrowArgs(String[] selectionArgs, String parentId, String itemId) {
        if (itemId != null) {
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{itemId});
        }
        if (parentId != null && getParentColumn() != null) {
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{parentId});
        }
        return selectionArgs;
    }
}
