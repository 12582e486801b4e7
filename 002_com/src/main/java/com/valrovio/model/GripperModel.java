package com.valrovio.model;

/**
 * Limits, geometry and width/angle mappings of one gripper model; GripperModelCommon reads many of
 * these getters while it is still being constructed.
 */
public interface GripperModel {


	//---------------------------------------------------------------------------------------------
	// Soft Limit Values 
	//---------------------------------------------------------------------------------------------
	public int getFullWidth(); // absolutely maximum, do not call move commands with more, angle sensor is not usable any more
	public int getHalfWidth(); // absolutely maximum balanced, if a weight is loaded, both should be shortened, angle sensor is still linear
	public int getMinForce(); // minimum force, do not go below
	public int getMaxForce(); // maximum force, do not go above, for lowest acceleration and noise do not go above unless necessary
	
	//---------------------------------------------------------------------------------------------
	// Absolute Limit Values which should not be used
	//---------------------------------------------------------------------------------------------
	public int getActionDefaultForce(); // default force, used if no force is provided argument 
	public int getMaxPayload(); // maximum payload with perfectly CoG lying along the main axis

	//---------------------------------------------------------------------------------------------
	// Gripper geometry
	//---------------------------------------------------------------------------------------------
	public float getFingerThickness(); // Thickness (sideways dimension) of the finger
	public float getFingerInnerOffset(); // small negative offset on the inside at zero width
	public float getFingerHalfThickness();
	public float getFingerLength(); 	// length of finger 
										// IMPORTANT: this value is also used to calculate the distance to TCP from
										// moment bar. So whenever the gripper has a different finger kinematic, 
										// like noncircular fingertip, a new method of 
										// widthToAngle and angleToWidth as well as a new
										// getFingerLength must be implemented. 
	public float getTrussHalfWidth();
	public float getMomentHalfWidth(); // width of the moment arm
	public float getMomentDepth(); // depth of moment measurement point
	public float getMomentInnerDepth();
	public float getOrigin(); // on +z
	public float getDepth45degRef(); // depth to the 45-degree point from finger pin
	public float getHalfWidth45degRef(); // half Width of the point
	public float getTrussDepth(); // distance between truss and moment measurement plane
	public float getFingertipDepthRef(); // finger depth addition measurement accuracy
	/**
	 * GripperModelCommon computes this as truss depth plus finger length minus the 45-degree depth
	 * plus the fingertip depth ref.
	 */
	public float getTCPDepthRef(); // TCP depth
	
	//---------------------------------------------------------------------------------------------
	// Geometry functions
	//---------------------------------------------------------------------------------------------
	public float widthToAngle(float width);
	/**
	 * In GripperModelCommon, angles here are radians and widthToAngle inverts angleToWidth; a
	 * width outside the range angleToWidth can produce gives NaN.
	 */
	public float angleToWidth(float angle);
	public float angleToDepth(float angle);
	public float getZeroWidthAngle(); // the angle in degrees at which the above mapping has zero gripper width (i.e. width 0 reached)
	/**
	 * In GripperModelCommon this is angleToWidth(0), i.e. 2 * (truss half width - finger inner
	 * offset).
	 */
	public float getWidthAtZeroAngle(); // the larger width where the above mapping reports 0 on the angle axis
	/**
	 * In degrees; GripperModelCommon returns -2.4 and adds it to getAngleAtZeroWidth to form the
	 * angle offset.
	 */
	public float getAnalogHeadroom();
	/**
	 * Supplied by subclasses; GripperModelCommon reads it during field initialization.
	 */
	public float getAngleAtZeroWidth();
	public float getAngleOffsetDeg(); // the angle offset which should be added to the internal values to make sure that the angle remains linear.
	/**
	 * The same offset as getAngleOffsetDeg, in radians.
	 */
	public float getAngleOffsetRad();

	//---------------------------------------------------------------------------------------------
	// Some measurement parameters
	//---------------------------------------------------------------------------------------------
	public int getEncodeForceDivide();
	/**
	 * Both are published as integer substitution constants.
	 */
	public int getEncodeForceFactor();
	
	public ModelId getGripperModelId();
	/**
	 * String form, published to the substitution map under "modelId"; getGripperModelId gives the
	 * enum.
	 */
	public String getModelId();
	public float getGripperOutputResistance(); // Gripper output resistance
	public boolean supportsDigitalCommunication();
    public float getGripperMass();
    public int getGripperFullMovementTimeoutMS();
}
