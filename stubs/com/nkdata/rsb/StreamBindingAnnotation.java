/*
 * Stand-in for the platform maker's library (com.nkdata.rsb), which can't be had:
 * written from its callers, only the members the sources use.
 */
package com.nkdata.rsb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binary stream type of a field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StreamBindingAnnotation {

    TypeBinding streamType();
}
