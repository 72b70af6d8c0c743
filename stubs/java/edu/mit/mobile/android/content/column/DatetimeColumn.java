// Small stand-in for the content library of this package (edu.mit.mobile.android.content.column).
package edu.mit.mobile.android.content.column;

/**
 * Milliseconds since the Unix epoch.
 */
public class DatetimeColumn extends DBColumnType {
    @Override
    public String getSqlType() {
        return "INTEGER";
    }
}
