/*
 * Supplies a fixed set of opaque RGB colors for the activated button look; the values match those
 * that main in ButtonImageCreator uses for its first image. Each getter returns the same Color
 * instance on every call.
 */
package com.valrovio.button.image.color;

import java.awt.Color;

public class ButtonActivatedColorProperties implements ButtonColorProperties
{
	private final Color fontColorActivated = new Color(0x00, 0x00, 0x00);

	private final Color activeBG = new Color(0xc8, 0xdd, 0xf2);
	private final Color frameColorActivated = new Color(0xa2, 0xad, 0xb7);
	private final Color dropShadowColorActived = new Color(0x8e, 0x93, 0x98);

	@Override
	public Color getFontColor()
	{
		return fontColorActivated;
	}
	@Override
	public Color getBackgroundColor()
	{
		return activeBG;
	}
	@Override
	public Color getFrameColor()
	{
		return frameColorActivated;
	}
	@Override
	public Color getDropShadowColor()
	{
		return dropShadowColorActived;
	}
}
