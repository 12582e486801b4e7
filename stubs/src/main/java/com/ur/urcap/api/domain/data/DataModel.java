/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.domain.data;

/**
 * Typed key-value store that the pendant saves with the installation or program.
 */
public interface DataModel {

	boolean get(String key, boolean defaultValue);

	int get(String key, int defaultValue);

	long get(String key, long defaultValue);

	float get(String key, float defaultValue);

	double get(String key, double defaultValue);

	String get(String key, String defaultValue);

	void set(String key, boolean value);

	void set(String key, int value);

	void set(String key, long value);

	void set(String key, float value);

	void set(String key, double value);

	void set(String key, String value);

	boolean isSet(String key);

	boolean remove(String key);
}
