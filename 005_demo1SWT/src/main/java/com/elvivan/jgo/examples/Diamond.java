package com.elvivan.jgo.examples;

import com.elvivan.jgo.Dimension;
import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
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

    public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup) {
        if (svgDoc.JGoXMLOutputEnabled())
            svgDoc.createJGoClassElement("com.elvivan.jgo.examples.Diamond", jGoElementGroup);
        super.SVGWriteObject(svgDoc, jGoElementGroup);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement) {
        if (jGoChildElement != null)
            super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
        return svgElement.getNextSibling();
    }
}
