/*
 * Describes the CB5 control box with fixed values: type, input resistance, digital I/O support,
 * resource folders and a 1/500 time slice. The layout is injected through setControlBoxLayout, and
 * the inherited constructor registers the time slice as a substitution constant.
 */
package com.valrovio.model.controlbox.cb5;

import com.valrovio.model.controlbox.ControlBoxAndParameterSubstitutionProvider;
import com.valrovio.model.controlbox.ControlBoxCommon;
import com.valrovio.model.controlbox.ControlBoxType;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;

import java.io.File;

public class ControlBoxCB5 extends ControlBoxCommon implements
        ControlBoxAndParameterSubstitutionProvider {

    /**
     * Null until setControlBoxLayout is called; getControlBoxLayout returns it as it is.
     */
    private ControlBoxLayout controlBoxLayout;

    @Override
    public ControlBoxType getControlBoxType() {
        return ControlBoxType.CB5;
    }

    @Override
    public float getRobotInputResistance() {
        final float resistance = 10746.9f; // Ohms
        return resistance;
    }

    @Override
    public boolean supportsDigitalIO() {
        return true;
    }

    @Override
    public ControlBoxLayout getControlBoxLayout() {
        return controlBoxLayout;
    }

    private final File ledFolder = new File("/images/LEDs/CB5");
    private final File htmlFolder = new File("/com/ur/urcap/onrobot/impl/cb5");

    @Override
    public File getLedFolder() {
        return ledFolder;
    }

    @Override
    public File getHTMLFolder() {
        return htmlFolder;
    }

    @Override
    public float getTimeSlice() {
        // 1/500 = 0.002, a quarter of the CB3 value; it is read during the ControlBoxCommon
        // constructor, before the fields of this class are set.
        return 1.0f / 500.0f;
    }

    public void setControlBoxLayout(ControlBoxLayout controlBoxLayout) {
        this.controlBoxLayout = controlBoxLayout;
    }
}
