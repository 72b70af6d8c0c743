// Small stand-in for the content library of this package (edu.mit.mobile.android.content.column).
package edu.mit.mobile.android.content.column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import edu.mit.mobile.android.content.ContentItem;

/**
 * Marks a static String field of a ContentItem as the column holding the _id of a parent row.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBForeignKeyColumn {
    Class<? extends ContentItem> parent();

    boolean notnull() default false;
}
