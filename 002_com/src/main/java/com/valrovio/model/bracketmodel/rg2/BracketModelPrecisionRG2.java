/*
 * Precision RG2 bracket: one gripper centered on the axis at height 35.5, with a bracket mass of
 * 0.088 centered at height 6.492. The slave gripper's mass is set to zero and the bracket rotation
 * is not used here.
 */
package com.valrovio.model.bracketmodel.rg2;

import com.valrovio.model.GripperModel;
import com.valrovio.model.bracketmodel.BracketModel;
import com.valrovio.model.bracketmodel.BracketModelCommon;
import com.ur.urcap.onrobot.impl.BracketType;

import javax.vecmath.Vector3f;

import obtaVex.centerofmass.GripperValues;

public class BracketModelPrecisionRG2 extends BracketModelCommon implements BracketModel
{	
	@Override
	public BracketType getBracketType() {
		return BracketType.PRECISION;
	}
	
	@Override
	public float getGripperDisplacement() {
		return 38;
	}

    /*
    This is the approximate center of mass for the rg2 gripper mounted with only a bracket on the robotarm.
    */
	@Override
	public Vector3f getBracketCenterOfMass() {
		return new Vector3f(0.0f, 0.0f, 6.492f);
	}
	
	@Override
	public float getBracketMass() {
		return 0.088f;
	}

	@Override
	public void initializeGripperValues(double bracketRotationRads, GripperValues masterGripper,
			GripperValues slaveGripper, GripperModel gripperModel) {
		masterGripper.mass = gripperModel.getGripperMass();
		masterGripper.base.set(		0,
									0,
									35.5f);
		slaveGripper.mass = 0.0f;
	}
	
	@Override
	public double getExtraBracketRotation()
	{
		// Added to the bracket rotation in calcTotalCOM, so an input of 0 degrees becomes 45
		// degrees, which turns the direction of the gripper displacement in the horizontal plane.
		return Math.PI/4.0;
	}
}
