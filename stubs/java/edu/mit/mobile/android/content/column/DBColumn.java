// Small stand-in for the content library of this package (edu.mit.mobile.android.content.column).
package edu.mit.mobile.android.content.column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static String field of a ContentItem as a column; the field's value is its name. A
 * defaultValue that starts with a backslash is an SQL expression, any other is a literal.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBColumn {
    Class<? extends DBColumnType> type();

    boolean notnull() default false;

    String defaultValue() default "";
}
