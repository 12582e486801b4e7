/*
 * Same as the RG6 model, except for its output resistance and its reported digital communication
 * support.
 */
package com.valrovio.model.rg6pf2;

import com.valrovio.model.GripperModel;
import com.valrovio.model.rg6.GripperModelRG6;

public class GripperModelRG6PF2 extends GripperModelRG6 implements GripperModel {

	
	@Override
	public float getGripperOutputResistance() {
		return 12345.0f;
	}
	
	@Override
	public boolean supportsDigitalCommunication() {
		return true;
	}
	
}
