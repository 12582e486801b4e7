/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field: the component for the view element with this id. On a method: called with the
 * element's events.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Select {

	String id();
}
