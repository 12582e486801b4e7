package ixvaTec;

/**
 * Returned by IHardwareHandler.getGripDirection(). ReDraw chooses the block animation from it.
 */
public enum GripDirection {
/**
 * gripDirection when the gripper has gripped a block while opening
 */
TOWARDS_OPEN,

	/**
	 * gripDirection when the gripper has gripped a block while closing
	 */
	TOWARDS_CLOSE,

	/**
	 * gripDirection when the gripper is not gripping a block
	 */
	NOT_AVAILABLE
}
