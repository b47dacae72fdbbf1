/*
 * Declares a field annotation kept at runtime that gives each stored field its column name.
 * Through isId it also marks the one key field, and CacheDao reads both by reflection.
 */
package cn.sy233.sdk.publiccache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stored field. CacheDao writes it under name() and reads it back from that column. The isId
 * field is kept in the "_id" column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /**
     * The default is false, so only a field that sets it is treated as the id.
     */
    boolean isId() default false;
}
