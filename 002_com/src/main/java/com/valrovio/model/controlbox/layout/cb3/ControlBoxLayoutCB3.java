/*
 * Supplies the fixed CB3 screen geometry for the user interface. It holds a background colour with
 * equal red, green and blue parts, positions for the animation, header, program, zoom and 3D mount
 * views, the update button bounds and the close button size. Each getter returns a constant, so
 * every instance reports identical values.
 */
package com.valrovio.model.controlbox.layout.cb3;

import com.valrovio.model.controlbox.layout.ControlBoxLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class ControlBoxLayoutCB3 implements ControlBoxLayout {
    /**
     * These objects are static and shared by every instance, and the getters return the same
     * mutable AWT objects, so callers must copy rather than modify them.
     */
    private static final Color backgroundColor = new Color(0.93333334f, 0.93333334f, 0.93333334f);
    private static final Point widthAnimationLocation = new Point(510, 115);
    private static final Point headerViewLocation = new Point(670, 60);
    private static final Point programLocation = new Point(670, 80);
    private static final Point mount3DInstallLocation = new Point(370, 90);
    private static final Point mount3DProgramLocation = new Point(370, 110);
    private static final Point zoomLocation = new Point(181, 155);
    /**
     * Bounds start at (335, 65) and span 130 by 25, so the button reaches x 465 and y 90.
     */
    private static final Rectangle updateButtonBounds = new Rectangle(335, 65,
            130, 25);
    private static final Dimension closeButtonDimension = new Dimension(80, 30);

    @Override
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public Point getWidthAnimationLocation() {
        return widthAnimationLocation;
    }

    @Override
    public Point getHeaderViewLocation() {
        return headerViewLocation;
    }

    @Override
    public int getHeaderViewLedBoundsWidth() {
        // Plain int values are returned as literals, so unlike the shared objects they cannot be
        // changed by callers.
        return 28;
    }

    @Override
    public int getHeaderViewLogoButtonBoundsInsetsLeftOffset() {
        return 39;
    }

    @Override
    public Rectangle getUpdateButtonBounds() {
        return updateButtonBounds;
    }

    @Override
    public Dimension getCloseButtonDimension() {
        return closeButtonDimension;
    }

    @Override
    public Point getProgramLocation() {
        return programLocation;
    }

    @Override
    public Point getZoomLocation() {
        return zoomLocation;
    }

    @Override
    public Point getMount3DInstallLocation() {
        return mount3DInstallLocation;
    }

    @Override
    public Point getMount3DProgramLocation() {
        return mount3DProgramLocation;
    }
}
