/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.domain.io;

public interface DigitalIO extends IO {

	boolean getValue();

	void setValue(boolean value);
}
