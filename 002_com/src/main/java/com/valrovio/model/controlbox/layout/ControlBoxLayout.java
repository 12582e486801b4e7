package com.valrovio.model.controlbox.layout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Specifies some location the differ between CB3 and CB5 to enable the user
 * interface to accommodate both control box types.
 */
public interface ControlBoxLayout {
    /**
     * Implementations may hand out shared AWT objects. Point, Dimension and Rectangle are mutable,
     * so callers should copy them before changing them.
     */
    public Color getBackgroundColor();

    public Point getWidthAnimationLocation();

    public Point getHeaderViewLocation();

    public int getHeaderViewLedBoundsWidth();

    public int getHeaderViewLogoButtonBoundsInsetsLeftOffset();

    public Rectangle getUpdateButtonBounds();

    public Dimension getCloseButtonDimension();

    public Point getProgramLocation();

    public Point getZoomLocation();

    public Point getMount3DInstallLocation();

    public Point getMount3DProgramLocation();
}
