package com.activeandroid.annotation;

// Stand-in for ActiveAndroid's @Table, which is not served: names a model's table and its row id column.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();

    /** Name of the INTEGER PRIMARY KEY row id column. */
    String id() default "Id";
}
