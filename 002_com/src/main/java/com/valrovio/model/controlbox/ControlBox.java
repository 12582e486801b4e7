package com.valrovio.model.controlbox;

import com.valrovio.model.controlbox.layout.ControlBoxLayout;

import java.io.File;

/**
 * Describes one control box type: electrical values, I/O support, UI layout, resource folders and
 * cycle length.
 */
public interface ControlBox {

    public ControlBoxType getControlBoxType();

    /**
     * @return Ohms, the effective resistance of the "robot input when switch is
     * on"
     */
    public float getRobotInputResistance();

    public boolean supportsDigitalIO();

    public ControlBoxLayout getControlBoxLayout();

    public File getLedFolder();

    public File getHTMLFolder();

    /**
     * Length of one control cycle; CB3 returns 1/125 = 0.008 and CB5 returns 1/500 = 0.002.
     */
    public float getTimeSlice();
}
