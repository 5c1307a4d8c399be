package com.activeandroid.annotation;

// Stand-in for ActiveAndroid's @Column, which is not served: maps a model field to a table column.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    /** Column name; empty means the field name. */
    String name() default "";

    boolean unique() default false;

    /** Becomes the "UNIQUE ON CONFLICT ..." clause of a unique column. */
    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
