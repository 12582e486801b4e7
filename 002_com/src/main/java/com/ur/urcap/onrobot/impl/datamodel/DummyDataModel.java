/*
 * Implements IDataModelProxy over a plain HashMap so the same calling code can run without a URCap
 * DataModel. Setters box the value and store it under the key. Getters look the key up through
 * getObject and fall back to the caller's default when the stored object is missing or of another
 * boxed type.
 */
package com.ur.urcap.onrobot.impl.datamodel;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class DummyDataModel implements IDataModelProxy {

	private Map<String, Object> modelMap = new HashMap<String, Object>();

	/**
	 * Returns the stored object only if it is an instance of clazz, otherwise the default; a key
	 * set with an int and read with a long default, e.g. set("k", 3) then get("k", 0L), yields 0
	 * because an Integer is not a Long.
	 */
	private <T> Object getObject(String key, Class<T> clazz, T defaultValue) {
		Object obj = modelMap.get(key);

		Object retVal = null;
		if (clazz.isInstance(obj))
			retVal = obj;
		else
			retVal = defaultValue;
		return retVal;
	}

	@Override
	public boolean get(String key, boolean defaultValue) {
		return (Boolean) getObject(key, Boolean.class, defaultValue);
	}

	@Override
	public int get(String key, int defaultValue) {
		return (Integer) getObject(key, Integer.class, defaultValue);

	}

	@Override
	public long get(String key, long defaultValue) {
		return (Long) getObject(key, Long.class, defaultValue);
	}

	@Override
	public float get(String key, float defaultValue) {
		return (Float) getObject(key, Float.class, defaultValue);

	}

	@Override
	public double get(String key, double defaultValue) {
		return (Double) getObject(key, Double.class, defaultValue);
	}

	@Override
	public String get(String key, String defaultValue) {
		return (String) getObject(key, String.class, defaultValue);
	}

	@Override
	public void set(String key, boolean value) {
		modelMap.put(key, value);
	}

	@Override
	public void set(String key, int value) {
		modelMap.put(key, value);
	}

	@Override
	public void set(String key, long value) {
		modelMap.put(key, value);
	}

	@Override
	public void set(String key, float value) {
		modelMap.put(key, value);
	}

	@Override
	public void set(String key, double value) {
		modelMap.put(key, value);
	}

	@Override
	public void set(String key, String value) {
		modelMap.put(key, value);
	}

	@Override
	public boolean isSet(String key) {
		return modelMap.containsKey(key);
	}

	/**
	 * Reports whether a non-null value was removed, so a key whose String value was stored as null
	 * counts as set in isSet but gives false here.
	 */
	@Override
	public boolean remove(String key) {
		return modelMap.remove(key) != null;
	}

}
