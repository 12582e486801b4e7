/*
 * Combines the control box description with access to its parameter substitution map in one type.
 */
package com.valrovio.model.controlbox;

import com.valrovio.parametersubstitution.ParameterSubstitutionMapProvider;

public interface ControlBoxAndParameterSubstitutionProvider extends
        ControlBox, ParameterSubstitutionMapProvider {
}
