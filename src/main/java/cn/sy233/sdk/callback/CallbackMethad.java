/*
 * Declares a method annotation kept at runtime that carries a string id, so CallbackManager can
 * find the marked method by reflection while the app runs.
 */
package cn.sy233.sdk.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that CallbackManager.dispatch calls by its id (matched ignoring case).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CallbackMethad {
    String id();
}
