/*
 * Spring ObjectFactory that builds one RobotToolConnectorGripperAttachment from a control box and
 * a gripper model, then hands the same instance out on every later call. Both setters must run
 * before the first getObject, because the control box is fetched from the chooser only at that
 * point.
 */
package com.ur.urcap.onrobot.impl.gripperattachment;

import com.valrovio.model.GripperModel;
import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.ControlBoxChooserFactory;
import com.valrovio.model.gripperattachment.RobotToolConnectorGripperAttachment;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ObjectFactory;

public class RobotToolConnectorGripperAttachmentFactory implements ObjectFactory<RobotToolConnectorGripperAttachment> {

	private RobotToolConnectorGripperAttachment singletonObject;
	private ControlBoxChooserFactory controlboxChooser;
	private GripperModel gripperModel;


	@Override
	public RobotToolConnectorGripperAttachment getObject() throws BeansException {
		// Once built, the cached attachment is kept; later setter calls do not rebuild it.
		if (singletonObject == null) {
			final ControlBox controlBox = controlboxChooser.getObject();
			singletonObject = new RobotToolConnectorGripperAttachment(controlBox, gripperModel);
		}
		return singletonObject;
	}

	public void setControlboxChooser(ControlBoxChooserFactory controlboxChooser) {
		this.controlboxChooser=controlboxChooser;
	}
	
	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}
}
