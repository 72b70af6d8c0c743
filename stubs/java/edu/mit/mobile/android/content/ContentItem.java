// Small stand-in for the content library of this package (edu.mit.mobile.android.content).
package edu.mit.mobile.android.content;

import android.provider.BaseColumns;

/**
 * A model class whose annotated column name fields describe one table. The _id key column comes
 * from BaseColumns.
 */
public interface ContentItem extends BaseColumns {
}
