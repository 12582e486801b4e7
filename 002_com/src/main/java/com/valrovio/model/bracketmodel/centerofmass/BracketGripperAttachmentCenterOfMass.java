/*
 * Computes the combined center of mass of a bracket and the one or two grippers it carries, from
 * bracket and gripper rotations in whole degrees. calcTotalCOM picks or reuses a bracket model,
 * converts the angles to radians and lets the model set each gripper's mass and base. It then adds
 * a displacement for each gripper's own rotation and sums the bracket and both grippers into
 * totalCOM, which getTotalCOM returns. The factory and gripper model must be set through the
 * setters before the first calculation.
 */
package com.valrovio.model.bracketmodel.centerofmass;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.valrovio.model.GripperModel;
import com.valrovio.model.bracketmodel.BracketModel;
import com.valrovio.model.bracketmodel.BracketModelFactory;
import com.ur.urcap.onrobot.impl.BracketType;

import obtaVex.COM;
import obtaVex.ICenterOfMass;
import obtaVex.centerofmass.GripperValues;

/**
 * Responsibility: Calculate the center of mass when gripper is mounted directly to robot with the bracket
 */

public class BracketGripperAttachmentCenterOfMass implements ICenterOfMass
{
	private BracketModelFactory bracketModelFactory;
	private COM totalCOM = new COM();
	private GripperModel gripperModel;

	@Override
	public COM getTotalCOM()
	{
		// Returns the result of the last calcTotalCOM; before any call it is a freshly constructed
		// COM.
		return totalCOM;
	}

	
	/********************************************************************************
	 *                 	 	       			HELPERS
	 ******************************************************************************** */
	private void initializeBracketCOM(COM bracketCOM)
	{
		bracketCOM.setMass(bracketModel.getBracketMass());
		bracketCOM.setCenter(bracketModel.getBracketCenterOfMass());
	}

	private void initializeGripperValues(double bracketRotation, GripperValues masterGripper,
			GripperValues slaveGripper)
	{
		bracketModel.initializeGripperValues(bracketRotation, masterGripper, slaveGripper, gripperModel);
	}
	
	/********************************************************************************
	 *                 	 	       	 		COM
	 ******************************************************************************** */

	//TODO: Separate the bracket COM and the gripper COM to different classes.
	@Override
	public void calcTotalCOM(BracketType bracketType, int inputBracketRotation,
                             int inputMasterRotation, int inputSlaveRotation)
	{
		

		// The model is rebuilt only when none is cached or the requested type differs from the
		// cached type. A model set through setBracketModel is reused when its type matches, and
		// the factory is needed only on a rebuild.
		if (bracketModel == null || bracketType != bracketModel.getBracketType())
			bracketModel = bracketModelFactory.getBracketModel(bracketType);

		double bracketRotation = Math.toRadians(inputBracketRotation);
		double masterRotation = Math.toRadians(inputMasterRotation);
		double slaveRotation = Math.toRadians(inputSlaveRotation);

		/********************************************************************************
		 *                 	 	       	 		BRACKET
		 ******************************************************************************** */
		COM bracketCOM = new COM();
		GripperValues masterGripper = new GripperValues();
		GripperValues slaveGripper = new GripperValues();

		// The rotation is rotated based on the shape of the bracket
		bracketRotation += bracketModel.getExtraBracketRotation();

		initializeBracketCOM(bracketCOM);
		// Must run after the extra rotation is added, because dual models place both gripper bases
		// along the adjusted angle.
		initializeGripperValues(bracketRotation, masterGripper, slaveGripper);

		// Mirrored axes
		float gripperDisplace = bracketModel.getGripperDisplacement();

		// Example: bracket rotation 0, master rotation 90 degrees and displacement 38 give a
		// displace of about (-38, 0, 0); a master rotation of 0 gives (0, 0, 38).
		masterGripper.displace.set(
				(float) (cos(bracketRotation) * -sin(masterRotation) * gripperDisplace),
				(float) (sin(bracketRotation) * -sin(masterRotation) * gripperDisplace),
				(float) cos(masterRotation) * gripperDisplace);

		masterGripper.calcTotal();

		// The slave uses the same formula with its own angle; single and precision models set its
		// mass to zero.
		slaveGripper.displace.set(
				(float) (cos(bracketRotation) * -sin(slaveRotation) * gripperDisplace),
				(float) (sin(bracketRotation) * -sin(slaveRotation) * gripperDisplace),
				(float) cos(slaveRotation) * gripperDisplace);

		slaveGripper.calcTotal();

		// Total 
		totalCOM = bracketCOM;
		totalCOM.add(masterGripper.getCOM());
		totalCOM.add(slaveGripper.getCOM());
	}
	
	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}

	public void setBracketModelFactory(BracketModelFactory bracketModelFactory)
	{
		this.bracketModelFactory = bracketModelFactory;
	}
	
	public void setBracketModel(BracketModel bracketModel)
	{
		this.bracketModel = bracketModel;
	}
	
	private BracketModel bracketModel;
}
