package com.valrovio.parametersubstitution;

import java.util.HashMap;

/**
 * Contains key-value pairs to be used with a ParameterSubstitutor.
 * 
 * The keys have a prefix, which prevents collisions between different 
 * kinds of parameters, e.g. the prefix "controlbox." is used 
 * for parameters that depend on the control box.
 */
public class ParameterSubstitutionMap {
	
	/**
	 * 
	 * @param SUBSTITUTION_KEY_PREFIX a prefix for the keys in the map, to manage potential collisions
	 * between different kinds of parameters 
	 */
	public ParameterSubstitutionMap(String SUBSTITUTION_KEY_PREFIX) {
		this.SUBSTITUTION_KEY_PREFIX = SUBSTITUTION_KEY_PREFIX;
	}

	/**
	 * Keys are stored with the prefix already prepended, and adding an existing key replaces its
	 * value.
	 */
	private HashMap<String, String> constantsMap = new HashMap<String, String>();
	
	private String SUBSTITUTION_KEY_PREFIX;
	
	public void addIntegerConstant( String key, int value) {
		addStringConstant( key, Integer.toString(value));		
	}

	/**
	 * The value is unboxed, so null throws NullPointerException.
	 */
	public void addFloatConstant( String key, Float  value) {
		addStringConstant( key, Float.toString(value));		
	}
	
	public void addStringConstant( String key,  String value) {
		constantsMap.put(SUBSTITUTION_KEY_PREFIX +key , value);
	}

	/**
	 * get a constant from the map by its key without its prefix name
	 * @param key
	 * @return
	 */
	public String getConstantByUnprefixedKey( String key) {
		// Returns null for an unknown key, like the prefixed lookup.
		return constantsMap.get( SUBSTITUTION_KEY_PREFIX +key);
	}

	
	/**
	 * get a constant from the map by its entire prefixed name. This will return null for
	 * unknown keys  
	 * @param key
	 * @return
	 */
	public String getConstantByPrefixedKey( String key) {
		return constantsMap.get( key);
	}
	
	@Override
	public String toString() {
		return "["+SUBSTITUTION_KEY_PREFIX + ", {" + constantsMap + "} ]";
	}
	
}
