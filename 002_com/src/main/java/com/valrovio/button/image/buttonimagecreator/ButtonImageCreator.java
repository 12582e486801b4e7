/*
 * Renders a text label into a transparent ARGB image: a filled, outlined box with an offset drop
 * shadow, sized from the font metrics of the text. The public createImage takes its four colors
 * from a ButtonColorProperties and passes them to the private overload. That overload measures the
 * text on a scratch image, then paints shadow, background, outline and text, in that order, on the
 * final image. The main method renders three variants with fixed colors and writes each one as a
 * PNG file in the working directory.
 */
package com.valrovio.button.image.buttonimagecreator;

import com.valrovio.button.image.color.ButtonColorProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;

public class ButtonImageCreator {

	public BufferedImage createImage(String text, Font font, ButtonColorProperties buttonColorProperties)
	{
		// Each getter is called once here, and a null properties object throws
		// NullPointerException before any drawing starts.
		return createImage(text, font, buttonColorProperties.getFontColor(), buttonColorProperties.getBackgroundColor(), buttonColorProperties.getFrameColor(), buttonColorProperties.getDropShadowColor());
	}

	private BufferedImage createImage(String text, Font font, Color fontColor, Color backGround, Color frameColor,
			Color dropShadowColor) {
		
		BufferedImage tmpImage = new BufferedImage(200,200,  BufferedImage.TYPE_INT_ARGB); // only neccessary to get graphics, memory consumption is fixed (TYPE_INT_ARGB: 160KB)
		Graphics tmpGraphics = tmpImage.getGraphics();
		
		// get the size of the text in pixels
		FontMetrics metrics = tmpGraphics.getFontMetrics(font);
		int hgt = metrics.getMaxAscent();
		int adv = metrics.stringWidth(text);
		int descent = metrics.getDescent();
		tmpGraphics.dispose();
		// The text box is the advance plus 2 wide and the max ascent plus descent plus 1 high; for
		// example, advance 60, ascent 13 and descent 3 give a box of 62 by 17.
		Dimension sizeText=new Dimension(adv+2, hgt+descent+1);
		
		// constants to get the frame and drop shadow around the text
		final int textPaddingWidth = 8;
		final int textPaddingHeight = 4;
		final int shiftShadowX = 2;
		final int shiftShadowY = 2;
		final float frameStrokeThickness = 1.0f;

		// adding the drop shadow and the padding
		int imageWidth = sizeText.width + 2 + textPaddingWidth + shiftShadowX;
		int imageHeight = sizeText.height + textPaddingHeight + shiftShadowY;
		BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Dimension frameSize = new Dimension(sizeText.width + textPaddingWidth, sizeText.height + textPaddingHeight);

		// add the drop shadow
		g.setColor(dropShadowColor);
		// The shadow is painted first, so the background fill that follows covers all of it except
		// a 2-pixel strip along the right and bottom edges; pixels outside both stay transparent.
		g.fillRect(shiftShadowX,shiftShadowY, frameSize.width, frameSize.height);
		
		// add the frame with background color
		g.setColor(backGround);
		g.fillRect(0, 0, frameSize.width, frameSize.height);
		g.setColor(frameColor);
		g.setStroke(new BasicStroke(frameStrokeThickness));
		Rectangle2D frame = new Rectangle2D.Float(0, 0, frameSize.width, frameSize.height);
		g.draw(frame);

		// add the text
		g.setFont(font);
		g.setColor(fontColor);
		// The baseline sits at the max ascent plus half the vertical padding, so the glyphs start
		// 2 pixels below the frame top; x is 1 plus half the horizontal padding.
		g.drawString(text, 1+textPaddingWidth/2, hgt+textPaddingHeight/2);
		g.dispose();
		return image;
	}

	private static void saveImage(File file, BufferedImage image) {
		// Write failures are printed and swallowed, so main goes on to the next file.
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws MalformedURLException, IOException {
		String text = "Mounting";
		Font font = new Font("Dialog", Font.PLAIN, 14);
		Color fontColorActivated = new Color(0x00, 0x00, 0x00);
		
		File activatedButtonFile = new File("activated.png");

		
		Color activeBG = new Color(0xc8,0xdd, 0xf2);
		Color frameColorActivate = new Color(0xa2, 0xad, 0xb7);
		Color dropShadowColorActive = new Color(0x8e, 0x93, 0x98);

		
		// the ButtonImageCreator
		ButtonImageCreator creator = new ButtonImageCreator();
		
		// create the activated Button
		BufferedImage image = creator.createImage(text, font, fontColorActivated, activeBG, frameColorActivate, dropShadowColorActive);
		
		saveImage(activatedButtonFile, image);
		
		// create the inactivated Button
		
		Color inactiveBG = new Color(0xee,0xee, 0xee);
		Color frameColorInactivate = new Color(0x5b, 0x5b, 0x5b);
		Color dropShadowColorInActive = new Color(0xaa,0xaa,0xaa);
		File inActivatedButtonFile = new File("inactivated.png");
		image = creator.createImage(text, font, fontColorActivated, inactiveBG, frameColorInactivate, dropShadowColorInActive);
		
		saveImage(inActivatedButtonFile, image);
		
		// create the second inactivated Button
		File inActivatedButtonFile2 = new File("inactivated2.png");
		inactiveBG = new Color(0x00,0xee, 0x00);
		dropShadowColorInActive = new Color(0xd2,0x00,0x00);
		image = creator.createImage(text, font, fontColorActivated, inactiveBG, frameColorInactivate, dropShadowColorInActive);
		
		saveImage(inActivatedButtonFile2, image);

		
	}
}
