package com.valrovio.model.bracketmodel;

import com.valrovio.model.GripperModel;

/**
 * Responsibility: Return common values from Bracket models class
 */

public abstract class BracketModelCommon implements BracketModel
{
	/* Reason: Should never be needed in non-dual bracket models */
	@Override
	public float getGripperDualDisplacement() {
		// Single and precision brackets keep this, so calling it on them throws; only dual
		// brackets override it.
		throw new UnsupportedOperationException("Method not valid for non-dual bracket");
	}

	/**
	 * Default is no extra turn; precision brackets override it with PI/4.
	 */
	@Override
	public double getExtraBracketRotation()
	{
		return 0.0;
	}
	
	@Override
	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}

	protected GripperModel gripperModel;
}
