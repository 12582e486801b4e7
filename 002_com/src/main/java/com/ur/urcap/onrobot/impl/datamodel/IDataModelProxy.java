/*
 * Declares typed key-value storage: overloaded getters that return the given default for absent
 * keys, one setter per primitive type and String, and a presence check and removal.
 */
package com.ur.urcap.onrobot.impl.datamodel;

@SuppressWarnings("deprecation")
public interface IDataModelProxy {

	public boolean get(String key,boolean defaultValue);
	
	public double get(String key,double defaultValue);

	public int get(String key, int defaultValue);

	public String get(String key, String defaultValue);

	public long get(String key, long defaultValue);

	public float get(String key, float defaultValue);

	public void set(String key, boolean value);

	public void set(String key, String value);

	public void set(String key, int value);

	public void set(String key, long value);

	public void set(String key, float value);

	public void set(String key, double value);

	public boolean isSet(String key);

	public boolean remove(String key);

}
