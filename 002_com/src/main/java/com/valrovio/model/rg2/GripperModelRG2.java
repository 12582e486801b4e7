/*
 * Fixed parameters of the RG2 gripper model, each returned as a constant through GripperModel
 * overrides: geometry, force range, payload, mass, output resistance and movement timeout. Some
 * geometry values, such as FINGER_HALF_THICKNESS, are not declared here and come from a supertype.
 * RobotToolConnectorGripperAttachment reads the resistance, the timeout and the
 * digital-communication flag to build its voltage scale, its timeout counts and its
 * digital-communication answer.
 */
package com.valrovio.model.rg2;

import com.valrovio.model.GripperModel;
import com.valrovio.model.GripperModelCommon;
import com.valrovio.model.ModelId;

public class GripperModelRG2 extends GripperModelCommon implements GripperModel {

	
	private static final int ORIGIN = 30 ;
	private static final float MOMENT_DEPTH = 96.0f ;

	
	final int FINGER_LENGTH = 55 ;
	final float TRUSS_HALF_WIDTH = 7.5f ;
	final float FINGER_INNER_OFFSET = 5.0f;
	final float FINGER_THICKNESS = 7.0f ;
	
	final float FINGER_DEPTH_REF = 21.5f;
	//This is used to encode the gripper force.
	final int ENCODE_FORCE_DIVIDE = 2;
	final int ENCODE_FORCE_FACTOR = 111;
	
	
	@Override
	public int getFullWidth() {
		// Twice the finger length, so 2 * 55 = 110.
		return FINGER_LENGTH * 2 ;
	}

	@Override
	public int getHalfWidth() {
		return FINGER_LENGTH ;
	}
	
	@Override
	public int getMinForce() {
		return 4 ; 
	}
	
	@Override
	public int getMaxForce() {
		return 40 ;
	}
	
	@Override
	public int getActionDefaultForce() {
		return 20 ;
	}
	
	@Override
	public int getMaxPayload() {
		return 5 ;
	}
	
	@Override
	public float getFingerHalfThickness() {
		return FINGER_HALF_THICKNESS;
	}
	
	@Override
	public float getFingerLength() {
		// The int finger length widens to 55.0f here.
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
		return 17.0f ;
	}

	@Override
	public float getMomentDepth() {
		return MOMENT_DEPTH ;
	}

	@Override
	public float getOrigin() {
		return ORIGIN ;
	}

	@Override
	public float getDepth45degRef() {
		return DEPTH_45_DEG_REF ;
	}

	@Override
	public float getTrussDepth() {
		return 82.5f;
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
		return - 2.6f;
	}
	@Override
	public ModelId getGripperModelId() {
		return ModelId.RG2;
	}
	@Override
	public String getModelId() {
		return "RG2";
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
		// The attachment uses this in its divider as 5.0 / (10000 + input resistance) * input
		// resistance.
		return 10000.0f;
	}
	
	@Override
	public boolean supportsDigitalCommunication() {
		// Returning false makes the attachment report no digital communication, whatever the
		// control box supports.
		return false;
	}
	
	@Override
	public float getGripperMass() {
		return 0.65f;
	}
	
	/**
	 * 6000 ms gives a depth compensation count of 750.
	 */
	@Override
	public int getGripperFullMovementTimeoutMS() {
		// The sync count divides the same 6 s by the control box time slice, with the same
		// add-0.5-then-truncate rounding.
		return 6000;
	}
}
