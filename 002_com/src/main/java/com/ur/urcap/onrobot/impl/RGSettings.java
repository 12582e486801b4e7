/*
 * Holds gripper mounting and compliance settings on top of the inherited gripper state, and Spring
 * fills it in. The container constructs it, which applies only the gripper-state defaults. It then
 * injects the center-of-mass factory through its setter and calls afterPropertiesSet, which resets
 * every RG field to its default. Until that reset or setBracketIndex runs, bracketType is null, so
 * isDualGripper and printRGSettings throw NullPointerException. The enableRG flag is static, so
 * its value is shared by every instance, and each reset sets it back to true for all of them.
 */
package com.ur.urcap.onrobot.impl;

import obtaVex.ICenterOfMass;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectFactory;

public class RGSettings extends GripperState implements IRGSettings, InitializingBean {

	/**
	 * Supplies the center-of-mass objects on each reset. It must be set before
	 * resetToRGSettingsDefaults runs, since that method calls getObject on it.
	 */
	private ObjectFactory<ICenterOfMass> centerOfMassObjectFactory;
	
	private BracketType bracketType;
	private int bracketRotation;
	private int masterRotation;
	private int slaveRotation;
	public static boolean enableRG;
	public boolean setTCPStart;
	public boolean setTCPAction;
	
	//Compliance
	private boolean disSingleStep;
	private boolean compSoftStop;
	private boolean compLagWarning;
	/**
	 * The compliance numbers are kept as strings, for example "0.005" as the default lag
	 * threshold, and this class never parses them.
	 */
	private String compLagThr;
	private String compLookaheadTime;
	private String compGain;
	
	private ICenterOfMass massCenter;
	private ICenterOfMass masterCOM;
	private ICenterOfMass slaveCOM;
	private String offset;
	
	@Override
	public void resetToRGSettingsDefaults() {
		this.bracketType = BracketType.SINGLE;
		this.bracketRotation = 0;
		this.masterRotation = 0;
		this.slaveRotation = 0;
		RGSettings.enableRG = true;
		this.setTCPStart = true;
		this.setTCPAction = true;
		
		//Compliance
		this.disSingleStep = true;
		this.compSoftStop = true;
		this.compLagWarning = true;
		this.compLagThr = "0.005";
		this.compLookaheadTime = "0.01";
		this.compGain = "2000";
		 
		// Three getObject calls supply the mass center and the master and slave centers of mass;
		// whether they are distinct objects depends on the factory's scope.
		this.massCenter = centerOfMassObjectFactory.getObject();
		this.masterCOM = centerOfMassObjectFactory.getObject();
		this.slaveCOM = centerOfMassObjectFactory.getObject();
		this.offset = "4.6";
		
		//Reset to default values and be sure the TCP is not changing afterwards.
		super.resetToGripperStateDefaults();
		setTcpToCurrentWidth(false);
	}
	
	@Override
	public boolean isDualGripper() {
		return bracketType.isDual();
	}

	@Override
	public void setBracketIndex(int bracketIndex) {
		// Replaces the bracket type by looking the index up in BracketType, which decides the
		// valid range and what an unknown index does.
		this.bracketType = BracketType.valueOf(bracketIndex);
	}

	@Override
	public BracketType getBracketType() {
		return bracketType;
	}

	@Override
	public int getBracketIndex(BracketType bracketType) {
		// Reads the index from the argument, not from this object's own bracket type.
		return bracketType.getIndex();
	}
	
	@Override
	public boolean isDisSingleStep() {
		return disSingleStep;
	}

	@Override
	public void setDisSingleStep(boolean disSingleStep) {
		this.disSingleStep = disSingleStep;
	}

	@Override
	public boolean isCompSoftStop() {
		return compSoftStop;
	}

	@Override
	public void setCompSoftStop(boolean compSoftStop) {
		this.compSoftStop = compSoftStop;
	}

	@Override
	public boolean isCompLagWarning() {
		return compLagWarning;
	}

	@Override
	public void setCompLagWarning(boolean compLagWarning) {
		this.compLagWarning = compLagWarning;
	}
	
	@Override
	public String getCompLagThr() {
		return compLagThr;
	}

	@Override
	public void setCompLagThr(String compLagThr) {
		this.compLagThr = compLagThr;
	}

	@Override
	public String getCompLookahedTime() {
		return compLookaheadTime;
	}

	@Override
	public void setCompLookaheadTime(String compLookaheadTime) {
		this.compLookaheadTime = compLookaheadTime;
	}

	@Override
	public String getCompGain() {
		return compGain;
	}

	@Override
	public void setCompGain(String compGain) {
		this.compGain = compGain;
	}

	public RGSettings(){
		// Only the inherited gripper-state defaults are applied here. The RG fields keep Java
		// defaults (null, false, zero) until a reset runs, because setter injection of the factory
		// can only happen after construction.
		resetToGripperStateDefaults();
	}
	
	@Override
	public void printRGSettings() {
		System.out.println("---- Printing RG Settings----");
		System.out.println("BracketRotation: " + bracketRotation);
		System.out.println("MasterRotation: " + masterRotation);
		// The extra newline leaves a blank line between the EnableRG and BracketIndex entries.
		System.out.println("EnableRG: " + enableRG + "\n");
		System.out.println("BracketIndex: " + bracketType.getIndex());
		// tcpType comes from the inherited gripper state.
		System.out.println("TcpType: " + tcpType);
		System.out.println("SetTCPStart: " + setTCPStart);
		System.out.println("SetTCPAction: " + setTCPAction);
		System.out.println("MassCenter: " + massCenter);
		System.out.println("MasterCOM: " + masterCOM);
		System.out.println("SlaveCOM: " + slaveCOM);
		System.out.println("Offset: " + offset);
		System.out.println("Gain: " + compGain);
		System.out.println("Lookahead: " + compLookaheadTime);
		System.out.println("---- End of print RG Settings----");
	}

	public ICenterOfMass getMassCenter() {
		return massCenter;
	}

	public void setMassCenter(ICenterOfMass massCenter) {
		this.massCenter = massCenter;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public int getBracketRotation() {
		return bracketRotation;
	}
	
	public void setBracketRotation(int bracketRotation) {
		this.bracketRotation = bracketRotation;
	}

	public int getMasterRotation() {
		return masterRotation;
	}
	
	public void setMasterRotation(int masterRotation) {
		this.masterRotation = masterRotation;
	}

	public int getSlaveRotation() {
		return slaveRotation;
	}
	
	public void setSlaveRotation(int slaveRotation) {
		this.slaveRotation = slaveRotation;
	}

	public boolean isEnableRG() {
		return enableRG;
	}
	
	public void setEnableRG(boolean enableRG) {
		// Writes the static field, so calling this on one instance changes the flag seen by every
		// instance.
		RGSettings.enableRG = enableRG;
	}
	
	public boolean isSetTCPStart() {
		return setTCPStart;
	}
	
	public void setSetTCPStart(boolean setTCPStart) {
		this.setTCPStart = setTCPStart;
	}
	
	public boolean isSetTCPAction() {
		return setTCPAction;
	}
	
	public void setSetTCPAction(boolean setTCPAction) {
		this.setTCPAction = setTCPAction;
	}

	public ICenterOfMass getMasterCOM() {
		return masterCOM;
	}
	public void setMasterCOM(ICenterOfMass masterCOM) {
		this.masterCOM = masterCOM;
	}

	public ICenterOfMass getSlaveCOM() {
		return slaveCOM;
	}

	public void setSlaveCOM(ICenterOfMass slaveCOM) {
		this.slaveCOM = slaveCOM;
	}

	public void setCenterOfMassObjectFactory(ObjectFactory<ICenterOfMass> centerOfMassObjectFactory) {
		this.centerOfMassObjectFactory = centerOfMassObjectFactory;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring calls this after the properties are set, so the factory injected by setter is
		// available when the defaults draw center-of-mass objects from it.
		this.resetToRGSettingsDefaults();
	}
	
}
