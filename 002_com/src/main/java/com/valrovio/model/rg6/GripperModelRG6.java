/*
 * Fixed parameters of the RG6 gripper model, laid out like RG2 but with longer fingers, higher
 * forces, payload and mass, and a longer timeout. Values such as MOMENT_INNER_DEPTH come from a
 * supertype rather than this class. GripperModelRG6PF2 extends this class and changes only the
 * output resistance and the digital-communication flag, so any other value edited here also
 * changes that model.
 */
package com.valrovio.model.rg6;

import com.valrovio.model.GripperModel;
import com.valrovio.model.GripperModelCommon;
import com.valrovio.model.ModelId;

public class GripperModelRG6 extends GripperModelCommon implements GripperModel {
	
	private static final float MOMENT_DEPTH = 107.0f ;
	private static final int ORIGIN = 28 ;

	final int FINGER_LENGTH = 80 ;
	
	/**
	 * TRUSS_HALF_WIDTH and the other instance finals are package-private, so code in
	 * com.valrovio.model.rg6 can read them directly.
	 */
	final float TRUSS_HALF_WIDTH = 10.5f ;

	final float FINGER_INNER_OFFSET = 6.3f;
	final float FINGER_THICKNESS = 8.4f;
		
	final float FINGER_DEPTH_REF = 25.5f;
	//This is used to encode the gripper force.
	final int ENCODE_FORCE_DIVIDE = 5;
	final int ENCODE_FORCE_FACTOR = 161;
	
	
	@Override
	public int getFullWidth() {
		// Twice the finger length, so 2 * 80 = 160.
		return FINGER_LENGTH * 2;
	}

	@Override
	public int getHalfWidth() {
		return FINGER_LENGTH ;
	}
	
	public int getMinForce() {
		// Together with the maximum of 120 this bounds the force range, and the default of 40 lies
		// inside it.
		return 25 ;
	}
	
	public int getMaxForce() {
		return 120 ;
	}
	
	public int getActionDefaultForce() {
		return 40 ; // for actions that have forces not otherwise defined 
	}
	
	@Override
	public int getMaxPayload() {
		return 10 ;
	}
	
	@Override
	public float getFingerHalfThickness() {
		return FINGER_HALF_THICKNESS;
	}
	
	@Override
	public float getFingerLength() {
		return FINGER_LENGTH;
	}
	
	@Override
	public float getFingerThickness() {
		return FINGER_THICKNESS;
	}

	@Override
	public float getTrussHalfWidth() {
		return TRUSS_HALF_WIDTH;
	}

	@Override
	public float getMomentHalfWidth() {
		return 23.8f ;
	}

	@Override
	public float getMomentDepth() {
		return MOMENT_DEPTH ;
	}

	@Override
	public float getOrigin() {
		// The int ORIGIN of 28 widens to 28.0f here.
		return ORIGIN ;
	}

	@Override
	public float getDepth45degRef() {
		return DEPTH_45_DEG_REF ;
	}

	@Override
	public float getTrussDepth() {
		return 102.1f;
	}

	@Override
	public float getFingerInnerOffset() {
		return FINGER_INNER_OFFSET; 
	}

	@Override
	public float getHalfWidth45degRef() {
		return HALF_WIDTH_45_DEG_REF;
	}

	@Override
	public float getMomentInnerDepth() {
		return MOMENT_INNER_DEPTH;
	}

	@Override
	public float getFingertipDepthRef() {
		return FINGER_DEPTH_REF; 
	}

	@Override
	public float getAngleAtZeroWidth() {
		return - 3.0f;
	}
	@Override
	public ModelId getGripperModelId() {
		return ModelId.RG6;
	}
	@Override
	public String getModelId() {
		return "RG6";
	}

	@Override
	public int getEncodeForceDivide() {
		return ENCODE_FORCE_DIVIDE;
	}
	
	@Override
	public int getEncodeForceFactor() {
		return ENCODE_FORCE_FACTOR;
	}

	@Override
	public float getGripperOutputResistance() {
		// This matches RG2, but GripperModelRG6PF2 returns a different value.
		return 10000.0f;
	}

	@Override
	public boolean supportsDigitalCommunication() {
		// GripperModelRG6PF2 overrides this to return true.
		return false;
	}
	
	@Override
	public float getGripperMass() {
		return 1.0f;
	}
	
	@Override
	public int getGripperFullMovementTimeoutMS() {
		// 10 s / 0.008 + 0.5 truncates to a depth compensation count of 1250.
		return 10000;
	}
	
}
