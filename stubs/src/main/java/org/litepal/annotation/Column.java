// Stand-in for LitePal (org.litepal, not served by Maven Central): field options of a model column.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** UNIQUE constraint on the column. */
    boolean unique() default false;

    /** Column DEFAULT, used when a saved object leaves the field null. */
    String defaultValue() default "";

    /** The field is not stored. */
    boolean ignore() default false;
}
