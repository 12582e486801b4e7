/*
 * Replaces ${key} placeholders in text using commons-lang StrSubstitutor, whose lookup searches a
 * list of ParameterSubstitutionMap objects in order and returns the first match. The list starts
 * with variableMap and gains each provider's map on the first replace or addVariableKeyValue call,
 * so setSearchMapProviders must be called before either.
 */
package com.valrovio.parametersubstitution;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.text.StrLookup;
import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Supports dynamic substitution of parameters 
 * present in descriptions 
 */

public class ParameterSubstitutorImpl  implements ParameterSubstitutor {
	
	private StrSubstitutor subst;
	private volatile boolean initialized ;
	private List<ParameterSubstitutionMap> searchMapList = new  ArrayList<ParameterSubstitutionMap>(); 
	
	/**
	 * The empty prefix stores keys as given, and because this map is first in the list its values
	 * win over provider entries with the same key.
	 */
	final ParameterSubstitutionMap variableMap = new ParameterSubstitutionMap("");
	
	private List<ParameterSubstitutionMapProvider> searchMapProviders;
	
	private void dumpSearchMaps() {
		System.out.println("There are "+searchMapList.size() + " search maps");
		for (ParameterSubstitutionMap m : searchMapList) {
			System.out.println("m = "+m);			
		}
	}

	public  ParameterSubstitutorImpl() {
		StrLookup resolver = new StrLookup() {
			
			@Override
			public String lookup(String key) {
				// Keys arrive whole, so ${controlbox.voltageScale} is looked up as
				// controlbox.voltageScale, which is why the prefixed getter is used.
				for ( ParameterSubstitutionMap m : searchMapList) {
					String s =  m.getConstantByPrefixedKey(key);
					if ( s!= null) {
						return s;
					}
				}
				dumpSearchMaps();
				// An unknown key prints every map and then aborts the whole replace call.
				throw new IllegalArgumentException("Unknown key='"+key+"'");
			}
		};
        subst = new StrSubstitutor( resolver );

        searchMapList.add(variableMap);
    }

	public void setSearchMapProviders(List<ParameterSubstitutionMapProvider> searchMapProviders) {
		this.searchMapProviders = searchMapProviders;
	}

	private synchronized void initialize() {
		if ( initialized) {
			return ; 
		}
		
		for( ParameterSubstitutionMapProvider provider: searchMapProviders ) {
			ParameterSubstitutionMap hm = provider.getParameterSubstitutionMap(); 
			searchMapList.add (hm );
		}
		initialized = true;
	}
	

	@Override
	public String replace(String text) {
		if ( !initialized )  {
			initialize();
		}
		return subst.replace(text);
	}

	@Override
	public void addVariableKeyValue( String key,  String value) {
		initialize();
		variableMap.addStringConstant(key, value);
	} 

}
