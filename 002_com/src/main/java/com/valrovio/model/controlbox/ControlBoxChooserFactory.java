/*
 * Supplies one control box object that also provides parameter substitutions.
 */
package com.valrovio.model.controlbox;

public interface ControlBoxChooserFactory {

    public ControlBoxAndParameterSubstitutionProvider getObject();
}
