/*
 * Exposes a gripper attachment's voltage scale, digital-communication flag and two
 * movement-timeout counts.
 */
package com.valrovio.model.gripperattachment;

public interface RobotToolConnectorGripperAttachmentModel {
	float getVoltageScale();

	boolean supportDigitalCommunication();
	
	int getGripperFullMovementTimeoutDepthCompCount( );
	
	int getGripperFullMovementTimeoutSyncCount( );

}
