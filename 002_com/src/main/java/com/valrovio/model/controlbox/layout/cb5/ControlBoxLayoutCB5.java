/*
 * Supplies fixed layout values for one control box screen: a background color, component
 * locations, button bounds and a close button size. Each value is a static final constant handed
 * out by a getter. The same Point, Rectangle and Dimension instances are returned on every call,
 * so all callers share them.
 */
package com.valrovio.model.controlbox.layout.cb5;

import com.valrovio.model.controlbox.layout.ControlBoxLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class ControlBoxLayoutCB5 implements ControlBoxLayout {

	/**
	 * Float components of 1.0 for red, green and blue give opaque white.
	 */
	private static final Color backgroundColor = new Color( 1.0f, 1.0f, 1.0f);
	private static final Point widthAnimationLocation = new Point(910, 215);
	private static final Point headerViewLocation = new Point(995, 83);	
	private static final Point programLocation = new Point(990, 125);
	/**
	 * The install and program 3D mount locations hold equal coordinates but are separate Point
	 * objects.
	 */
	private static final Point mount3DInstallLocation = new Point(770, 210);
	private static final Point mount3DProgramLocation = new Point(770, 210);
	private static final Point zoomLocation = new Point(201, 155);
	private static final Rectangle updateButtonBounds = new Rectangle(335, 65, 160, 25);
	private static final Dimension closeButtonDimension = new Dimension(90, 30);

	public Color getBackgroundColor() {
		return backgroundColor;
	}
		
	public Point getWidthAnimationLocation() {
		return widthAnimationLocation;
	}

	public Point getHeaderViewLocation() {
		return headerViewLocation;
	}
	
	public int getHeaderViewLedBoundsWidth() {
		return 18;
	}
	
	public int getHeaderViewLogoButtonBoundsInsetsLeftOffset() {
		return 32;
	}

	public Rectangle getUpdateButtonBounds() {
		return updateButtonBounds;
	}
	
	public Dimension getCloseButtonDimension() {
		return closeButtonDimension;
	}		
	public Point getProgramLocation() {
		return programLocation;
	}
	
	public Point getZoomLocation() {
		return zoomLocation;
	}
	
	public Point getMount3DInstallLocation() {
		return mount3DInstallLocation; 
	}

	public Point getMount3DProgramLocation() {
		return mount3DProgramLocation;
	}
	
}
