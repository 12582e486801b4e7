/*
 * Describes the CB3 control box with fixed values: type, input resistance, no digital I/O support,
 * resource folders and a 1/125 time slice. The layout is injected through setControlBoxLayout, and
 * the inherited constructor registers the time slice as a substitution constant.
 */
package com.valrovio.model.controlbox.cb3;

import com.valrovio.model.controlbox.ControlBoxAndParameterSubstitutionProvider;
import com.valrovio.model.controlbox.ControlBoxCommon;
import com.valrovio.model.controlbox.ControlBoxType;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;

import java.io.File;

public class ControlBoxCB3 extends ControlBoxCommon implements
        ControlBoxAndParameterSubstitutionProvider {

    /**
     * Null until setControlBoxLayout is called; getControlBoxLayout returns it as it is.
     */
    private ControlBoxLayout controlBoxLayout;

    @Override
    public ControlBoxType getControlBoxType() {
        return ControlBoxType.CB3;
    }

    @Override
    public float getRobotInputResistance() {
        final float resistance = 14703.6f;
        return resistance;
    }

    @Override
    public boolean supportsDigitalIO() {
        return false;
    }

    @Override
    public ControlBoxLayout getControlBoxLayout() {
        return controlBoxLayout;
    }

    private final File ledFolder = new File("/images");
    private final File htmlFolder = new File("/com/ur/urcap/onrobot/impl/cb3");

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
        // 1/125 = 0.008 as a float constant; this is read during the ControlBoxCommon constructor,
        // before the fields of this class are set.
        return 1.0f / 125.0f;
    }

    public void setControlBoxLayout(ControlBoxLayout controlBoxLayout) {
        this.controlBoxLayout = controlBoxLayout;
    }
}
