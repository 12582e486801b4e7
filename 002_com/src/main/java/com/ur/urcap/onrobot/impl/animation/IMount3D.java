package com.ur.urcap.onrobot.impl.animation;

import com.ur.urcap.onrobot.impl.BracketType;
import com.ur.urcap.onrobot.impl.IGripperState;
import com.ur.urcap.onrobot.impl.IRGSettings;

import javax.vecmath.Vector3f;

/**
 * Contract for the 3D mount view: TCP pose, gripper width, bracket and master/slave rotation, and
 * centre-of-gravity calculation.
 */
public interface IMount3D {
	
	// Initialize 3D frame
	void initialize();

	// Get and set Tool Center Point X value
	double getValX();
	void setValX(double valX);

	// Get and set Tool Center Point Y value
	double getValY();
	void setValY(double valY);

	// Get and set Tool Center Point Z value
	double getValZ();
	void setValZ(double valZ);

	// Get and set Tool Center Point RX value
	double getValRX();
	void setValRX(double valRX);

	// Get and set Tool Center Point RY value
	double getValRY();
	void setValRY(double valRY);

	// Get and set Tool Center Point RZ value
	double getValRZ();
	void setValRZ(double valRZ);
	
	// Get and set gripper width of 3D TCP view
	int getGripperWidthTCP();
	/**
	 * setTCPwidth also takes an int gripper width.
	 */
	void setGripperWidthTCP(int gripperWidthTCP);

	// Get gripper state
	IGripperState getGripperState();

	// Set gripper state
	void setGripperState(IGripperState gripperState);

	// Update and set TCP values
	void getTCPValuesFromView(boolean relative, IGripperState gripperState);

	// Set 3D View on program position
	void setProgramPosition();

	// Set 3D View on install position
	void setInstallPosition();
	
	// Enable dummy TCP
	void enableDummyTCP(boolean enabled);
	
	// Enable general TCP for gripping points
	void enableTCPGraspingPoints(boolean enabled);
	
	// Move TCP to selected grasping point
	void moveTCP();

	// Set Width of TCP grippers
	void setTCPwidth(int gripperWidthTCP);

	// Check if there is a running thread
	boolean isThreadRunning();

	// Set status of thread
	void setThreadRunning(boolean threadRunning);

	// Update current thread
	void update3DThread();

	// Move Master and Slave to right hand side
	void exchange();

	// Tilt Master to the right side
	int tilt_right();

	// Tilt Master to the left side
	int tilt_left();

	// Turn Master and Slave up side down
	void turn_left();

	// Get valid master rotation
	int limitMasterRotation(int rotation);

	// Adjust bracket and rotation of gripper
	void setBracketGripperRotation(int bracketRotation, int masterRotation, int slaveRotation);

	// Calculate center of gravity for given gripper
	Vector3f calcCoGForGripper(boolean dummyGripper);

	// Calculate TCP values
	void calcTCPvalues();

	// Calculate mount view for current bracket type
	void Start();

	// Get all values and change them for easier calculation
	void initForCalc(BracketType bracket, int bracketRotation, int masterRotation, int slaveRotation);

	// Mount single gripper
	void singleMountReview();

	// Mount double gripper
	void dualMountReview();

	// Mount precision gripper
	void precisionMountReview();

	// Mount any gripper
	void CustomMount();

	// Turn Master
	void setRG_1(int rotation);

	// Turn Slave
	void setRG_2(int rotation);

	// Get angle of Master
	int getRG_1();

	// Get angle of Slave
	int getRG_2();

	// Change value of X coordinate
	void setX(double x);

	// Change value of Y coordinate
	void setY(double y);

	// Change value of Z coordinate
	void setZ(double z);

	// Change value of RX coordinate
	void setRX(double rx);

	// Change value of RY coordinate
	void setRY(double ry);

	// Change value of RZ coordinate
	void setRZ(double rz);
	
	// Get value of RX coordinate
	String getRX();

	// Get value of RY coordinate
	String getRY();

	// Get value of RZ coordinate
	String getRZ();

	// Get value of X coordinate
	String getXx();

	// Get value of Y coordinate
	String getYy();

	// Get value of Z coordinate
	String getZz();


	boolean isOn();


	void end();

	// Reset values when animation is stopped
	void kill();

	boolean enabled();

	// Enable/disable animation
	void setVisible(boolean visible);
	
	/**
	 * IRGSettings is the interface implemented by RGSettings, which holds the bracket type and the
	 * master, slave and bracket rotations.
	 */
	void setRGSettings(IRGSettings rgSettings);

}
