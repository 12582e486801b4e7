package com.ur.urcap.onrobot.impl.animation;

/**
 * Width animation contract. Only offset takes an argument, a float shift; the other methods take
 * none.
 */
public interface IWidthAnimation {
	
	// Check if gripper has moved and update animation
	void moveBlock();

	// Decrease gripper size
	void sizeBlock();

	// Readjust gripper size
	void externalBlock();

	// Change correct image of animation
	void change(); 

	void run();
	
	// Move gripper to left and right when oling or killgrip
	void offset(float val);
	
	// Resize gripper when killgrip is turned off
	void killGrip();
	
	// Resize gripper when killgrip is turned on 
	void reviveGrip();
	
}
