package com.ur.urcap.onrobot.impl;

import com.valrovio.model.ModelId;
import com.ur.urcap.onrobot.impl.datamodel.IDataModelProxy;

/**
 * Detects the data model ID of the installation node used to select the gripper model.
 *
 * Supports detection of both a legacy data model installation node and an updated one.
 */
public class InstallationNodeDataModelGripperModelDetection {
    /**
     * Stays UNKNOWN until identifyModelId detects a model. A later call that detects nothing
     * leaves the previous value unchanged.
     */
    private ModelId installationNodeDataModelId = ModelId.UNKNOWN;

    public static final String UR_DATA_MODEL_KEY_INST_NODE_RG_MODEL_ID = "installationNode.dataModel.model.id";
    public static final String UR_DATA_MODEL_KEY_INST_NODE_DATA_MODEL_VERSION = "installationNode.dataModel.version";
    public static final String UR_DATA_MODEL_INST_NODE_DATA_MODEL_VERSION = "1.0";
    public static final String UR_DATA_MODEL_LEGACY_KEY_RG2_ENABLE = "rg2Settings.isEnableRG2()";
    public static final String UR_DATA_MODEL_LEGACY_KEY_RG6_ENABLE = "rgSettings.isEnableRG()";

    /**
     * Scans the data model for a valid installation contribution ID
     * @param model data model to read from
     */
    public void identifyModelId(IDataModelProxy model) {
        // Sentinel default for get(). Getting it back is logged as unexpected, because isSet
        // already reported the key as present.
        String UNKNOWN="<unknown>";
        // Read the model id directly if available (preferred method for the updated data model installation node)
        if(model.isSet(UR_DATA_MODEL_KEY_INST_NODE_RG_MODEL_ID)) {
            String modelIdString = model.get(UR_DATA_MODEL_KEY_INST_NODE_RG_MODEL_ID, UNKNOWN);
            if(modelIdString.equals(UNKNOWN))
                System.out.println("The UR data model unexpectedly returned the default value for key=" + UR_DATA_MODEL_KEY_INST_NODE_RG_MODEL_ID);
            else {
                try {
                    // valueOf matches the exact constant name, so "RG2" matches but "rg2" throws
                    // IllegalArgumentException.
                    ModelId mId = ModelId.valueOf(modelIdString);
                    installationNodeDataModelId = mId;
                    System.out.println("Detected data model " + mId.name() + " from data model key " + UR_DATA_MODEL_KEY_INST_NODE_RG_MODEL_ID);
                    // Returning here stops the legacy keys below from overriding a valid direct
                    // id.
                    return;
                } catch (IllegalArgumentException e) {
                    // An unknown or unreadable id falls through to the legacy keys.
                    System.out.println("Illegal value found in data model: " + modelIdString + " for key " + UR_DATA_MODEL_KEY_INST_NODE_RG_MODEL_ID);
                }
            }
        }

        // Fallback for the legacy installation node data model
        if (model.isSet(UR_DATA_MODEL_LEGACY_KEY_RG2_ENABLE)) {
            // The RG2 key is checked first, so it wins when both legacy keys are set.
            System.out.println("Detected RG2 model from key " + UR_DATA_MODEL_LEGACY_KEY_RG2_ENABLE + " existing in data model");
            installationNodeDataModelId = ModelId.RG2;
        } else if (model.isSet(UR_DATA_MODEL_LEGACY_KEY_RG6_ENABLE)) {
            System.out.println("Detected RG6 model from key " + UR_DATA_MODEL_LEGACY_KEY_RG6_ENABLE + " existing in data model");
            installationNodeDataModelId = ModelId.RG6;
        } else {
            // The field keeps its current value, which is UNKNOWN on a fresh instance.
            System.out.println("Failed to detect installation node data model id");
        }
    }

    /**
     * Gets the detected gripper model id
     * @return ModelId.UNKNOWN if no valid installation node was detected
     */
    public ModelId getInstallationNodeModelId() {
        return this.installationNodeDataModelId;
    }
}
