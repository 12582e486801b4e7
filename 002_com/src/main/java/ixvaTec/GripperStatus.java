package ixvaTec;

/**
 * Gripper lifecycle state returned by IHardwareHandler.getGripperStatus().
 */
public enum GripperStatus {
/**
 * has typically not started yet
 */
GRIPPER_OFF,

	/**
	 * when the grippers gets reset
	 */
	GRIPPER_INIT,

	/**
	 * when the gripper is ready for action
	 */
	GRIPPER_READY,

	/**
	 * when the gripper at action
	 */
	GRIPPER_BUSY

}
