/*
 * Identifies the control box kind; ControlBoxCB3 and ControlBoxCB5 report CB3 and CB5.
 */
package com.valrovio.model.controlbox;

public enum ControlBoxType {
    CB_UNKNOWN, CB3, CB5
};
