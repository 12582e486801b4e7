package com.ur.urcap.onrobot.impl.controlbox;

import com.valrovio.model.controlbox.ControlBoxType;
import com.valrovio.model.controlbox.ControlBoxTypeFinder;
import com.ur.urcap.onrobot.impl.Activator;

/**
 * Finds the control box type detected at runtime
 */
public class ControlBoxTypeFinderUsingURCapApi implements ControlBoxTypeFinder
{
    /**
     * Returns the control box type stored by the Activator
     */
    @Override
    public ControlBoxType findType()
    {
	// Read on every call, so the result follows the Activator field's current value without
	// caching.
	return Activator.appRuntimeControlBoxId;
    }
}
