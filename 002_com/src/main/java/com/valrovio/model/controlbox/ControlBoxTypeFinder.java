/*
 * Strategy for determining the control box type, for example by returning a preset value.
 */
package com.valrovio.model.controlbox;

public interface ControlBoxTypeFinder {

    public ControlBoxType findType();
}
