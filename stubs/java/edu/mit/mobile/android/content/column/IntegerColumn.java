// Small stand-in for the content library of this package (edu.mit.mobile.android.content.column).
package edu.mit.mobile.android.content.column;

public class IntegerColumn extends DBColumnType {
    @Override
    public String getSqlType() {
        return "INTEGER";
    }
}
