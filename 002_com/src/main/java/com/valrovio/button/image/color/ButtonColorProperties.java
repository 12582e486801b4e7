/*
 * Supplies the four colors that ButtonImageCreator uses to draw one button image.
 */
package com.valrovio.button.image.color;

import java.awt.Color;

public interface ButtonColorProperties
{
	public Color getFontColor();

	public Color getBackgroundColor();

	public Color getFrameColor();

	public Color getDropShadowColor();
}
