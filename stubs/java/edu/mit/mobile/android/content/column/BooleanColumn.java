// Small stand-in for the content library of this package (edu.mit.mobile.android.content.column).
package edu.mit.mobile.android.content.column;

/**
 * Stored as 1 or 0.
 */
public class BooleanColumn extends DBColumnType {
    @Override
    public String getSqlType() {
        return "BOOLEAN";
    }
}
