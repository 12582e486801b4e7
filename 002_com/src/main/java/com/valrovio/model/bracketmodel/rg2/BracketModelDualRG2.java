/*
 * Dual RG2 bracket: two grippers, each with the gripper model's mass, sit mirrored about the
 * bracket axis at a dual offset of 35 and height 39. It uses a gripper displacement of 38 and a
 * bracket mass of 0.178 centered at height 19.5.
 */
package com.valrovio.model.bracketmodel.rg2;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.valrovio.model.GripperModel;
import com.valrovio.model.bracketmodel.BracketModel;
import com.valrovio.model.bracketmodel.BracketModelCommon;
import com.ur.urcap.onrobot.impl.BracketType;

import javax.vecmath.Vector3f;

import obtaVex.centerofmass.GripperValues;

public class BracketModelDualRG2 extends BracketModelCommon implements BracketModel
{
	@Override
	public BracketType getBracketType() {
		return BracketType.DUAL;
	}
	
	@Override
	public float getGripperDisplacement() {
		return 38;
	}

	@Override
	public float getGripperDualDisplacement() {
		// Overrides the BracketModelCommon version, which throws, so this dual model can supply
		// the offset used below.
		return 35;
	}

    /*
    This is the approximate center of mass for the bracket that connects 2 rg2 grippers onto the robot.
    */
	@Override
	public Vector3f getBracketCenterOfMass() {
		return new Vector3f(0.0f, 0.0f, 19.5f);
	}
	
	@Override
	public float getBracketMass() {
		return 0.178f;
	}

	@Override
	public void initializeGripperValues(double bracketRotationRads, GripperValues masterGripper,
			GripperValues slaveGripper, GripperModel gripperModel) {
		float dualDisplace = getGripperDualDisplacement();

		masterGripper.mass = gripperModel.getGripperMass();
		// Master and slave lie on opposite sides along the bracket angle: at 0 radians master is
		// (-35, 0, 39) and slave is (35, 0, 39); at π/2 master is about (0, -35, 39).
		masterGripper.base.set(		(float)-cos(bracketRotationRads)*dualDisplace,
									(float)-sin(bracketRotationRads)*dualDisplace,
									39);

		slaveGripper.mass = gripperModel.getGripperMass();
		slaveGripper.base.set(		(float)cos(bracketRotationRads)*dualDisplace,
									(float)sin(bracketRotationRads)*dualDisplace,
									39);	
	}
}
