/*
 * Describes one bracket variant: its type, its fixed mass and center of mass, the displacement
 * applied to mounted grippers, and how it sets the master and slave gripper mass and base for a
 * bracket rotation given in radians.
 */
package com.valrovio.model.bracketmodel;

import com.valrovio.model.GripperModel;
import com.ur.urcap.onrobot.impl.BracketType;

import javax.vecmath.Vector3f;

import obtaVex.centerofmass.GripperValues;

public interface BracketModel {
	/* Gripper values */
	public BracketType getBracketType();
	public float getGripperDisplacement();
	public float getGripperDualDisplacement();

	/* Bracket values */
	public Vector3f getBracketCenterOfMass();
	public float getBracketMass();
	public double getExtraBracketRotation();

	/* Values that are capable of setting up the gripper */
	public void initializeGripperValues(double bracketRotationRads, GripperValues masterGripper,
			GripperValues slaveGripper, GripperModel gripperModel);
	public void setGripperModel(GripperModel gripperModel);
}
