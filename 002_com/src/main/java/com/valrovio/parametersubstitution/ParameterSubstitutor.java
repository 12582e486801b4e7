package com.valrovio.parametersubstitution;

/**
 * Placeholders resolve against added variables and whatever maps the implementation searches.
 */
public interface ParameterSubstitutor {
	/**
	 * Replace the tokens and placeholders contained in the input string using
	 * the known parameters
	 * @param input
	 * @return input with the parameter substituted
	 */
	public String replace(String input);
	
	/**
	 * Add a constant value to be later used by replace calls in this 
	 * object.
	 * @param key
	 * @param value
	 */
	public void addVariableKeyValue(String key, String value);
}
