/*
 * Lets an object hand its substitution map to a substitutor's lookup.
 */
package com.valrovio.parametersubstitution;

public interface ParameterSubstitutionMapProvider {
	public ParameterSubstitutionMap getParameterSubstitutionMap();
}
