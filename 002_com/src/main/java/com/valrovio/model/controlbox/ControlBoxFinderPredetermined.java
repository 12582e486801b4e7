package com.valrovio.model.controlbox;

/**
 * This "finder" simply returns the control box type that has been set using
 * setControlBoxType.
 */
public class ControlBoxFinderPredetermined implements ControlBoxTypeFinder {
    private ControlBoxType controlBoxType;
    @Override
    public ControlBoxType findType() {
        // Returns null until setControlBoxType has been called.
        return controlBoxType;
    }

    /**
     * May be called again later; findType then returns the latest value.
     */
    public void setControlBoxType(ControlBoxType controlBoxType) {
        this.controlBoxType = controlBoxType;
    }
}
