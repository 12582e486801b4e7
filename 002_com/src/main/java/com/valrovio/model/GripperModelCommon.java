/*
 * Derives gripper geometry from the finger length, truss half width and finger inner offset that
 * subclasses supply, using the relation half width = sin(angle) * fingerLength + trussHalfWidth -
 * fingerInnerOffset. The derived values are computed once in field initializers. The constructor
 * then copies them, together with other model getters, into a substitution map created with the
 * const. prefix.
 */
package com.valrovio.model;

import com.valrovio.parametersubstitution.ParameterSubstitutionMap;
import com.valrovio.parametersubstitution.ParameterSubstitutionMapProvider;

public abstract class GripperModelCommon implements GripperModel, ParameterSubstitutionMapProvider{

	public static final String SUBSTITUTION_KEY_PREFIX = "const.";
	
	protected double toRad(float deg) {
		return Math.toRadians(deg);
	}

	/**
	 * Equals angleToDepth at 45 degrees: fingerLength times (1 - cos 45°).
	 */
	protected final float DEPTH_45_DEG_REF = 
			(float) (getFingerLength()*(1 - Math.cos(toRad(45))));

	/**
	 * Equals half of angleToWidth at 45 degrees.
	 */
	protected final float HALF_WIDTH_45_DEG_REF = 
			(float) (getFingerLength()*Math.sin(toRad(45)) 
			+ getTrussHalfWidth() 
			- getFingerInnerOffset());

	protected final float FINGER_HALF_THICKNESS = getFingerThickness()/2.0f;
	protected final float MOMENT_INNER_DEPTH = getMomentDepth() - getOrigin();
	protected final float TCP_DEPTH_REF = getTrussDepth() 
			+ getFingerLength()
			- getDepth45degRef() 
			+ getFingertipDepthRef();
	
	/**
	 * This is widthToAngle(0) converted to degrees; for example, with trussHalfWidth 10, inner
	 * offset 0 and finger length 20, it is asin(-0.5) = -30 degrees.
	 */
	protected final float ZERO_WIDTH_ANGLE = (float) Math.toDegrees(Math.asin((-getTrussHalfWidth() + getFingerInnerOffset()) / getFingerLength()));
	/**
	 * This is angleToWidth(0), the width when the finger angle is zero.
	 */
	protected final float WIDTH_AT_ZERO_ANGLE = 2 * (getTrussHalfWidth() - getFingerInnerOffset());

	protected final float ANALOG_HEADROOM_DEG = -2.4f;
	protected final float ANGLE_OFFSET_DEG = ANALOG_HEADROOM_DEG + getAngleAtZeroWidth();
	protected final float ANGLE_OFFSET_RAD = (float) toRad(ANGLE_OFFSET_DEG);
	
	@Override
	public float getTCPDepthRef() {
		return TCP_DEPTH_REF;
	}

	/** angle is in RADIANS */
	@Override
	public float widthToAngle(float width){
		// Inverse of angleToWidth; for example, with finger length 20, truss half width 10 and
		// offset 0, width 40 gives asin(10/20), about 0.52 rad. An argument outside [-1, 1] makes
		// Math.asin return NaN.
		return (float) Math.asin((width/2.0f - getTrussHalfWidth() + getFingerInnerOffset())
				/ getFingerLength());
	}

	/** angle is in RADIANS */
	@Override
	public float angleToWidth(float angle){
		return (float) (2*(Math.sin(angle) 
				* getFingerLength() 
				+ getTrussHalfWidth()
				- getFingerInnerOffset()));
	}

	/** angle is in RADIANS */	
	@Override
	public float angleToDepth(float angle){
		return (float) (getFingerLength() - Math.cos(angle) * getFingerLength());
	}

	@Override
	public float getZeroWidthAngle(){
		return ZERO_WIDTH_ANGLE;
	}
	
	@Override
	public float getWidthAtZeroAngle(){
		return WIDTH_AT_ZERO_ANGLE;
	}

	@Override
	public float getAngleOffsetDeg(){
		return ANGLE_OFFSET_DEG;
	}

	@Override
	public float getAngleOffsetRad(){
		return ANGLE_OFFSET_RAD;
	}

	@Override
	public float getAnalogHeadroom(){
		return ANALOG_HEADROOM_DEG;
	}

    // map that holds substitution designators and their values (either primitives or strings)
	private ParameterSubstitutionMap substitutionMap = new ParameterSubstitutionMap(SUBSTITUTION_KEY_PREFIX);
	@Override
	public ParameterSubstitutionMap getParameterSubstitutionMap() {
		return substitutionMap;
	}
	
	public GripperModelCommon(){
		// Field initializers, including the substitution map, run before this body, so
		// addConstants sees a non-null map and finds the derived values already set.
		addConstants();
	}

	/**
	 * Add all constant values for substitution
	 */
	private void addConstants(){
    	substitutionMap.addFloatConstant("tcpDepthRef", getTCPDepthRef());
    	substitutionMap.addIntegerConstant("fullWidth", getFullWidth());
    	substitutionMap.addIntegerConstant("halfWidth", getHalfWidth());
    	substitutionMap.addIntegerConstant("minForce", getMinForce());
    	substitutionMap.addIntegerConstant("maxForce", getMaxForce());
    	substitutionMap.addStringConstant("modelId", getModelId());
    	substitutionMap.addFloatConstant("fingerLength", getFingerLength());
    	substitutionMap.addFloatConstant("trussHalfWidth", getTrussHalfWidth());
    	substitutionMap.addFloatConstant("fingerInnerOffset", getFingerInnerOffset());
    	substitutionMap.addFloatConstant("zeroWidthAngle", getZeroWidthAngle());
    	substitutionMap.addFloatConstant("angleOffsetRad", getAngleOffsetRad());
    	substitutionMap.addFloatConstant("widthAtZeroAngle", getWidthAtZeroAngle());
    	substitutionMap.addIntegerConstant("encodeForceDivide", getEncodeForceDivide());
    	substitutionMap.addIntegerConstant("encodeForceFactor", getEncodeForceFactor());
    	}
	
}
