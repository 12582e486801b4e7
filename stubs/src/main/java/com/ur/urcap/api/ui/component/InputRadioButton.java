/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.ui.component;

public interface InputRadioButton {

	boolean isSelected();

	/**
	 * Selects this button and clears the others of its group.
	 */
	void setSelected();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	void setVisible(boolean visible);
}
