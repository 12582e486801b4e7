/*
 * Holds an activated and an inactivated image of one text label, both rendered in a fixed 14-point
 * Dialog font with the two color sets that all instances share. Calling setText stores the text
 * and rebuilds both images at once; until the first call, the image getters return null.
 */
package com.valrovio.button.image.dual;

import com.valrovio.button.image.buttonimagecreator.ButtonImageCreator;
import com.valrovio.button.image.color.ButtonActivatedColorProperties;
import com.valrovio.button.image.color.ButtonColorProperties;
import com.valrovio.button.image.color.ButtonInactivatedColorProperties;

import java.awt.Font;
import java.awt.image.BufferedImage;

import org.springframework.util.Assert;

public class DualImageButton {
	private final Font font = new Font("Dialog", Font.PLAIN, 14);
	private BufferedImage activatedImage;
	private BufferedImage inactivatedImage;
	private static ButtonColorProperties buttonActivatedColors = new ButtonActivatedColorProperties();
	private static ButtonColorProperties buttonInactivatedColors = new ButtonInactivatedColorProperties();
	private String text;

	private void createButtons() {
		
		// Spring's Assert throws IllegalArgumentException on null text; the field has already been
		// assigned by then, so the previous images stay in place.
		Assert.notNull(text, "member text must be set");
		
		ButtonImageCreator creator = new ButtonImageCreator();
		activatedImage = creator.createImage(text, font, buttonActivatedColors);
		inactivatedImage = creator.createImage(text, font, buttonInactivatedColors);

	}

	public BufferedImage getActivatedImage() {
		return activatedImage;
	}

	public BufferedImage getInactivatedImage() {
		return inactivatedImage;
	}

	public void setText(String text)
	{
		this.text = text;
		createButtons();
	}
}
