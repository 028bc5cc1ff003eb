/*
 * Runtime class annotation for tables. An empty tableName falls back to the simple class name, and
 * tableColumnCount has no default, so every use must set it.
 */
package com.talvetra.honeyapp.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DBTable {
    String tableName() default "";

    int tableColumnCount();

    boolean userJson() default true;
}
