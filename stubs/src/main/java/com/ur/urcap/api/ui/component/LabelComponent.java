/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.ui.component;

import java.awt.image.BufferedImage;

public interface LabelComponent {

	String getText();

	void setText(String text);

	void setImage(BufferedImage image);

	void setVisible(boolean visible);
}
