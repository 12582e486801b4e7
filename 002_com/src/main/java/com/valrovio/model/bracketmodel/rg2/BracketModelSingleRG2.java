/*
 * Single RG2 bracket: one gripper on the axis at height 39 with a gripper displacement of 38, and
 * a bracket mass of 0.0915 centered at height 15. The rotation argument is ignored, and the
 * inherited extra rotation is 0.0.
 */
package com.valrovio.model.bracketmodel.rg2;

import com.valrovio.model.GripperModel;
import com.valrovio.model.bracketmodel.BracketModel;
import com.valrovio.model.bracketmodel.BracketModelCommon;
import com.ur.urcap.onrobot.impl.BracketType;

import javax.vecmath.Vector3f;

import obtaVex.centerofmass.GripperValues;

public class BracketModelSingleRG2 extends BracketModelCommon implements BracketModel
{
	@Override
	public BracketType getBracketType() {
		return BracketType.SINGLE;
	}
	
	@Override
	public float getGripperDisplacement() {
		return 38;
	}

    /*
    This is the approximate center of mass for the bracket with 1 rg2 gripper mounted on the robotarm.
    */
	@Override		
	public Vector3f getBracketCenterOfMass() {
		return new Vector3f(0.0f, 0.0f, 15.0f);
	}
	
	@Override
	public float getBracketMass() {
		return 0.0915f;
	}

	@Override
	public void initializeGripperValues(double bracketRotationRads, GripperValues masterGripper,
			GripperValues slaveGripper, GripperModel gripperModel) {
		masterGripper.mass = gripperModel.getGripperMass();
		masterGripper.base.set(		0,
									0,
									39);
		// Zeroing the slave mass leaves the master as the only gripper carrying weight; the slave
		// base is not touched.
		slaveGripper.mass = 0.0f;
	}
}
