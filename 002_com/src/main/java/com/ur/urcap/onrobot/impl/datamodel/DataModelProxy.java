/*
 * Wraps a URCap DataModel behind the IDataModelProxy interface, forwarding each typed get, each
 * typed set, isSet and remove straight to the wrapped model with the same key and value. Code
 * written against IDataModelProxy can then run on the real model here or on an in-memory map
 * elsewhere.
 */
package com.ur.urcap.onrobot.impl.datamodel;

import com.ur.urcap.api.domain.data.DataModel;

@SuppressWarnings("deprecation")
public class DataModelProxy implements IDataModelProxy {
	
	/**
	 * Set once in the constructor and used by every call, so a null model here fails with a
	 * NullPointerException on the first access.
	 */
	private DataModel dataModel;
	
	public DataModelProxy(DataModel model) {
		this.dataModel = model;
	}

	@Override
	public boolean get(String key, boolean defaultValue) {
		return dataModel.get(key, defaultValue);
	}

	@Override
	public double get(String key, double defaultValue) {
		return dataModel.get(key, defaultValue);
	}

	@Override
	public int get(String key, int defaultValue) {
		return dataModel.get(key, defaultValue);
	}

	@Override
	public String get(String key, String defaultValue) {
		return dataModel.get(key, defaultValue);
	}

	@Override
	public long get(String key, long defaultValue) {
		return dataModel.get(key, defaultValue);
	}

	@Override
	public float get(String key, float defaultValue) {
		return dataModel.get(key, defaultValue);
	}

	@Override
	public void set(String key, boolean value) {
		dataModel.set(key, value);
	}

	@Override
	public void set(String key, String value) {
		dataModel.set(key, value);
	}

	@Override
	public void set(String key, int value) {
		dataModel.set( key, value);
	}

	@Override
	public void set(String key, long value) {
		dataModel.set(key, value);
	}

	@Override
	public void set(String key, float value) {
		dataModel.set(key, value);
	}

	@Override
	public void set(String key, double value) {
		dataModel.set(key, value);	
	}

	@Override
	public boolean isSet(String key) {
		return dataModel.isSet(key);
	}

	@Override
	public boolean remove(String key) {
		return dataModel.remove(key);
	}

}
