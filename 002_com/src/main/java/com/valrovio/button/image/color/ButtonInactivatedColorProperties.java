/*
 * Supplies a fixed set of opaque RGB colors for the inactivated button look; the values match
 * those that main in ButtonImageCreator uses for its second image. Each getter returns the same
 * Color instance on every call.
 */
package com.valrovio.button.image.color;

import java.awt.Color;

public class ButtonInactivatedColorProperties implements ButtonColorProperties
{
	private final Color fontColorInActivated = new Color(0x00, 0x00, 0x00);

	private final Color inactiveBG = new Color(0xee, 0xee, 0xee);
	private final Color frameColorInactivated = new Color(0x5b, 0x5b, 0x5b);
	private final Color dropShadowColorInActived = new Color(0xaa, 0xaa, 0xaa);

	@Override
	public Color getFontColor()
	{
		return fontColorInActivated;
	}

	@Override
	public Color getBackgroundColor()
	{
		return inactiveBG;
	}

	@Override
	public Color getFrameColor()
	{
		return frameColorInactivated;
	}

	@Override
	public Color getDropShadowColor()
	{
		return dropShadowColorInActived;
	}
}
