/*
 * Runtime annotation describing one table column; AtomicMapManager reads name, type, primary and
 * notNull from it to write CREATE TABLE text.
 */
package com.talvetra.honeyapp.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBColumn {
    /**
     * 列名，如果不填写则自动获取字段名
     */
    String name() default "auto";

    boolean notNull() default false;

    /**
     * 是否是主键
     */
    boolean primary() default false;

    /**
     * 字段类型
     */
    enum Type {
        /**
         * Several constants share one SQL type: INTEGER and BOOLEAN both map to INTEGER, TEXT and
         * JSON to TEXT, and DATE and LONG to LONG.
         */
        NULL("NULL"),
        INTEGER("INTEGER"),
        BOOLEAN("INTEGER"),
        VARCHAR_50("VARCHAR(50)"),
        NUMERIC("NUMERIC"),
        REAL("REAL"),
        TEXT("TEXT"),
        JSON("TEXT"),
        DATE("LONG"),
        LONG("LONG");

        private String value;

        Type(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 字段的类型
     */
    Type type() default Type.TEXT;

    boolean makeIndex() default false;

    boolean uniqueIndex() default false;


    String filedName() default "";

    // -1 is the default when no index is given.
    int filedIndex() default -1;
}
