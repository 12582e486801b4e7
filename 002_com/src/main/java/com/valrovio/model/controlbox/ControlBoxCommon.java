/*
 * Base for the concrete control boxes: it builds a substitution map with prefix controlbox. and
 * fills it with the subclass's time slice at construction.
 */
package com.valrovio.model.controlbox;

import com.valrovio.parametersubstitution.ParameterSubstitutionMap;

public abstract class ControlBoxCommon implements ControlBox,
        ControlBoxAndParameterSubstitutionProvider {

    public ControlBoxCommon() {
        // This class's field initializers have already run here, so the map exists, but subclass
        // fields are not yet set, so getTimeSlice must not read them.
        addConstants();
    }

    final String SUBSTITUTION_KEY_PREFIX = "controlbox.";

    ParameterSubstitutionMap parameterSubstitutionMap = new ParameterSubstitutionMap(
            SUBSTITUTION_KEY_PREFIX);

    @Override
    public ParameterSubstitutionMap getParameterSubstitutionMap() {
        return parameterSubstitutionMap;
    }

    private void addConstants() {
        parameterSubstitutionMap.addFloatConstant("timeSlice", getTimeSlice());
    }
}
