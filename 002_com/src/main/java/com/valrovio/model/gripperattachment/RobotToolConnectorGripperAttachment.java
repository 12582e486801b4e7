package com.valrovio.model.gripperattachment;

import com.valrovio.model.GripperModel;
import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.ControlBoxChooserFactory;
import com.valrovio.parametersubstitution.ParameterSubstitutionMap;
import com.valrovio.parametersubstitution.ParameterSubstitutionMapProvider;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Derives control-box-dependent constants from a gripper model and a control box, and publishes
 * them under the "controlbox." prefix.
 */
public class RobotToolConnectorGripperAttachment implements RobotToolConnectorGripperAttachmentModel, ParameterSubstitutionMapProvider, InitializingBean {
	
	/**
	 * Leaves gripperModel and controlBox null; the setters must be called before
	 * afterPropertiesSet.
	 */
	public RobotToolConnectorGripperAttachment() { // for Spring only 
	}
	
	public RobotToolConnectorGripperAttachment( ControlBox controlBox , GripperModel gripperModel ) { // normal constructor 
		this.controlBox = controlBox ;
		this.gripperModel = gripperModel ;
	}
	
	final private float OUTPUT_VOLTAGE = 5.0f;
	
	private GripperModel gripperModel;
	private ControlBoxChooserFactory controlBoxChooserFactory;
	private ControlBox controlBox;
	
	private Float voltageScale;
	
	@Override
	public float getVoltageScale() {
		//Compute the voltage scale lazily if it has not been computed yet
		calculateVoltageScale();
		return voltageScale;
	}
	
	@Override
	public boolean supportDigitalCommunication() {
		return gripperModel.supportsDigitalCommunication() 
			   && controlBox.supportsDigitalIO();
	}
	
	/**
	 * The scale is computed once, so changing the gripper or control box afterwards does not
	 * update it.
	 */
	private synchronized void calculateVoltageScale(){
		if (voltageScale != null) {
			//Prevent state modification after the voltage scale has been properly initialized
			return;
		}
		// voltage divider formed by the gripper output resistance and the robot input resistance
		voltageScale =   (OUTPUT_VOLTAGE /	(gripperModel.getGripperOutputResistance() + controlBox.getRobotInputResistance() ) 
		) * controlBox.getRobotInputResistance();
		
	}
	
	private ParameterSubstitutionMap composedConstants = new ParameterSubstitutionMap("controlbox.");

	public ParameterSubstitutionMap getParameterSubstitutionMap() {
		return composedConstants;
	}

	/**
	 * Keys are stored as "controlbox.voltageScale" and so on.
	 */
	private void addConstants()  {
		composedConstants.addFloatConstant("voltageScale", getVoltageScale() );
		composedConstants.addIntegerConstant("gripperFullMovementTimeoutDepthCompCount", getGripperFullMovementTimeoutDepthCompCount() );
		composedConstants.addIntegerConstant("gripperFullMovementTimeoutSyncCount", getGripperFullMovementTimeoutSyncCount() );
	}
	
	public void setGripperModel( GripperModel gripperModel ) {
		this.gripperModel = gripperModel ;
	}
	public void setControlBox( ControlBox controlBox ) {
		this.controlBox = controlBox ;
	}
	
	/**
	 * The voltage scale is computed before addConstants, which reads it.
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.gripperModel, "member gripperModel is not set");
		calculateVoltageScale();
		addConstants();		
	}
	
	@Override
	public int getGripperFullMovementTimeoutDepthCompCount( ) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative values; 6000 ms is 6 s,
		// and 6 / 0.008 gives 750.
		final double DepthCompUpdatePeriod = 0.008 ;
		return (int)
			(0.5 +  gripperModel.getGripperFullMovementTimeoutMS() / 1000.0 / DepthCompUpdatePeriod) ;		
	}
	
	@Override
	public int getGripperFullMovementTimeoutSyncCount( ) {
		
		// Same rounding, but the divisor is the control box time slice, in seconds.
		return (int)
			(0.5 +  gripperModel.getGripperFullMovementTimeoutMS() / 1000.0 / controlBox.getTimeSlice() ) ;		
	}
	
	
}
