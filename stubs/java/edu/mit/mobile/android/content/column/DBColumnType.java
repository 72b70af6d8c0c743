// Small stand-in for the content library of this package (edu.mit.mobile.android.content.column).
package edu.mit.mobile.android.content.column;

/**
 * A column type named in DBColumn.type. Subclasses need a public no-argument constructor.
 */
public abstract class DBColumnType {
    /** The SQLite type used in CREATE TABLE. */
    public abstract String getSqlType();
}
