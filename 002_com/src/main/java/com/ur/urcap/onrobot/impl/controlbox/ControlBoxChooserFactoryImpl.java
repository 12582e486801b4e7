/*
 * Lazily maps the runtime control box id held by Activator to one of two injected implementations
 * and caches the result. The setters must run before the first getObject call, because the
 * injected box is read only when the choice is made.
 */
package com.ur.urcap.onrobot.impl.controlbox;

import com.valrovio.model.controlbox.ControlBoxAndParameterSubstitutionProvider;
import com.valrovio.model.controlbox.ControlBoxChooserFactory;
import com.valrovio.model.controlbox.ControlBoxTypeFinder;
import com.valrovio.model.controlbox.cb3.ControlBoxCB3;
import com.valrovio.model.controlbox.cb5.ControlBoxCB5;
import com.ur.urcap.onrobot.impl.Activator;

/**
 * Returns the controlbox which will be used depending on the detected control box
 * type
 */
public class ControlBoxChooserFactoryImpl implements ControlBoxChooserFactory
{
    private ControlBoxCB3                       cb3;
    private ControlBoxCB5                       cb5;
    private ControlBoxTypeFinder                controlBoxTypeFinder;
    private ControlBoxAndParameterSubstitutionProvider controlBox;

    @Override
    public ControlBoxAndParameterSubstitutionProvider getObject()
    {
	// This unlocked check skips the lock once a box is cached, but a null result sends every later
	// call back into chooseControlBox.
	if (controlBox == null)
	{
	    chooseControlBox();
	}
	return controlBox;
    }

    private synchronized void chooseControlBox()
    {
	// Rechecked under the lock so a thread that waited does not choose again.
	if (controlBox == null)
	{
	    switch (Activator.appRuntimeControlBoxId)
	    {
	    case CB3:
		// If setCb3 has not run yet, this stores null and the choice is retried on the next call.
		controlBox = cb3;
		break;
	    case CB5:
		controlBox = cb5;
		break;
	    default:
		// No ControlBox found for runtime, controlBox stays null
		break;
	    }
	}
    }

    public void setCb3(ControlBoxCB3 cb3)
    {
	this.cb3 = cb3;
    }

    public void setCb5(ControlBoxCB5 cb5)
    {
	this.cb5 = cb5;
    }

    public void setControlBoxTypeFinder(ControlBoxTypeFinder controlBoxTypeFinder)
    {
	this.controlBoxTypeFinder = controlBoxTypeFinder;
    }
}
