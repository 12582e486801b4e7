/*
 * Builds the bracket model that matches both the gripper model set on the factory and a requested
 * bracket type. getBracketModel branches on the gripper id to a per-gripper helper. That helper
 * branches on the bracket type, hands the factory's gripper model to the new instance and returns
 * it. setGripperModel must be called first, and any unmatched combination ends in an
 * IllegalStateException.
 */
package com.valrovio.model.bracketmodel;

import com.valrovio.model.GripperModel;
import com.valrovio.model.ModelId;
import com.valrovio.model.bracketmodel.rg2.BracketModelDualRG2;
import com.valrovio.model.bracketmodel.rg2.BracketModelPrecisionRG2;
import com.valrovio.model.bracketmodel.rg2.BracketModelSingleRG2;
import com.valrovio.model.bracketmodel.rg6.BracketModelDualRG6;
import com.valrovio.model.bracketmodel.rg6.BracketModelPrecisionRG6;
import com.valrovio.model.bracketmodel.rg6.BracketModelSingleRG6;
import com.ur.urcap.onrobot.impl.BracketType;

import org.springframework.util.Assert;

/** 
 * Responsibility: Factory for creating BracketModels
 */

public class BracketModelFactory
{

	private String INVALID_GRIPPER_MODEL = "Invalid gripper model id: ";
	private String INVALID_BRACKET_MODEL_FORMAT = "Invalid bracket type: %s for gripper model: %s";
	private GripperModel gripperModel;
	
	/**
	 * Always throws, so callers never continue with a null model; the message names both enum
	 * constants.
	 */
	private void reportInvalidBracket(BracketType bracketType, ModelId modelId)
	{
		throw new IllegalStateException(String.format(INVALID_BRACKET_MODEL_FORMAT,
				bracketType.name(), modelId.name()));
	}

    private BracketModel getBracketRG2(BracketType bracketType)
    {
    	BracketModel bracketModel = null;
    	
    	switch (bracketType)
    	{
	        case SINGLE:
	        	bracketModel = new BracketModelSingleRG2();
	        	break;
			case PRECISION:
				bracketModel = new BracketModelPrecisionRG2();
	        	break;
            case DUAL:
            	bracketModel = new BracketModelDualRG2();
    			break;
            default:
            	break;
    	}
    	
    	// Reached only through the default branch; because reportInvalidBracket throws, the
    	// setGripperModel call below never sees null.
    	if (bracketModel == null)
    		reportInvalidBracket(bracketType, gripperModel.getGripperModelId());
    	
    	// Each new instance keeps the gripper model reference the factory holds at this moment, so
    	// a later call to the factory's setter does not reach models already returned.
    	bracketModel.setGripperModel(gripperModel);
    	
    	return bracketModel;
    }

    private BracketModel getBracketRG6(BracketType bracketType)
    {
    	BracketModel bracketModel = null;
    	
    	switch (bracketType)
    	{
    		case SINGLE:
            	bracketModel = new BracketModelSingleRG6();
            	break;
    		case PRECISION:
            	bracketModel = new BracketModelPrecisionRG6();
            	break;
    		case DUAL:
            	bracketModel = new BracketModelDualRG6();
    			break;
    		default:
            	break;
    	}
    	
    	if (bracketModel == null)
    		reportInvalidBracket(bracketType, gripperModel.getGripperModelId());
    	
    	bracketModel.setGripperModel(gripperModel);

    	return bracketModel;
    }
    
    public BracketModel getBracketModel(BracketType bracketType)
    {
    	// Fails fast when setGripperModel was never called, before the switch dereferences the
    	// field.
    	Assert.notNull(gripperModel, "Member gripperModel must be set, current value == null");
    	
    	switch (gripperModel.getGripperModelId())
    	{
			case RG2:
				return getBracketRG2(bracketType);
				
			case RG6:
				return getBracketRG6(bracketType);
				
			// UNKNOWN and any other id share this throw, so only RG2 and RG6 grippers yield a
			// bracket model.
			case UNKNOWN:
			default:
				throw new IllegalStateException(INVALID_GRIPPER_MODEL + gripperModel.getModelId());
    	}
    }

	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}
}
