/*
 * Extends the gripper state with bracket, compensation, rotation, TCP and centre of mass settings.
 * The compensation lag threshold, lookahead time, gain and the offset are held as strings, and the
 * bracket and rotation values as ints. Three ICenterOfMass values cover the whole tool, the master
 * and the slave.
 */
package com.ur.urcap.onrobot.impl;

import obtaVex.ICenterOfMass;

public interface IRGSettings extends IGripperState {

	public void resetToRGSettingsDefaults();
	
	public boolean isDualGripper();

	/**
	 * @param i sets the index to the bracket object
	 */
	public void setBracketIndex(int i);
	
	/**
	 * The bracket is set by an int index and read back as a BracketType.
	 */
	public BracketType getBracketType();
	
	/**
	 * Maps the given BracketType to its int index.
	 */
	public int getBracketIndex(BracketType bracket);
	
	public boolean isDisSingleStep();
	public void setDisSingleStep(boolean disSingleStep);
	public boolean isCompSoftStop();
	public void setCompSoftStop(boolean compSoftStop);
	public boolean isCompLagWarning();
	public void setCompLagWarning(boolean compLagWarning);
	public String getCompLagThr();
	public void setCompLagThr(String compLagThr);
	public String getCompLookahedTime();
	public void setCompLookaheadTime(String compLookaheadTime);
	public String getCompGain();
	public void setCompGain(String compGain);
	public void printRGSettings();
	public String getOffset();
	public void setOffset(String offset);

	public int getBracketRotation();
	public void setBracketRotation(int bracketRotation);

	public int getMasterRotation();
	public void setMasterRotation(int masterRotation);
	public int getSlaveRotation();
	public void setSlaveRotation(int slaveRotation);
	public boolean isEnableRG();
	public void setEnableRG(boolean enableRG);

	/**
	 * Two separate TCP flags, each with its own is and set pair.
	 */
	public boolean isSetTCPStart();
	public void setSetTCPStart(boolean setTCPStart);
	public boolean isSetTCPAction();
	public void setSetTCPAction(boolean setTCPAction);

	public ICenterOfMass getMassCenter();

	public void setMassCenter(ICenterOfMass massCenter);

	public ICenterOfMass getMasterCOM();

	public void setMasterCOM(ICenterOfMass masterCOM);

	public ICenterOfMass getSlaveCOM();

	public void setSlaveCOM(ICenterOfMass slaveCOM);

}
