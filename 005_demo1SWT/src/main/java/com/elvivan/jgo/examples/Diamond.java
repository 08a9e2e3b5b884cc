package com.elvivan.jgo.examples;

import com.elvivan.jgo.Dimension;
import com.elvivan.jgo.JGoPolygon;

import org.eclipse.swt.graphics.Point;

/**
 * A diamond: a polygon through the middles of the sides of its bounds.
 */
public class Diamond extends JGoPolygon {
    public Diamond() {
        super();
    }

    /** A diamond whose bounds have their top-left corner at loc and the given size. */
    public Diamond(Point loc, Dimension size) {
        super();
        addPoint(new Point(loc.x + size.width / 2, loc.y));
        addPoint(new Point(loc.x + size.width, loc.y + size.height / 2));
        addPoint(new Point(loc.x + size.width / 2, loc.y + size.height));
        addPoint(new Point(loc.x, loc.y + size.height / 2));
    }
}
