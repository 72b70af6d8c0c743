// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

/**
 * Serves a child table whose column holds the id of a parent row. A request under a parent
 * (parent/<id>/child...) only sees that parent's rows, and an insert there gets its id.
 */
public class ForeignKeyDBHelper extends GenericDBHelper {
    private final String mColumn;

    public ForeignKeyDBHelper(Class<? extends ContentItem> parentClass,
            Class<? extends ContentItem> childClass, String column) {
        super(childClass);
        mColumn = column;
    }

    @Override
    protected String getParentColumn() {
        return mColumn;
    }
}
