/*
 * Draws a rectangle whose corners are rounded by fixed 10 by 10 arcs, and writes it to SVG as a
 * rect element with matching corner radii. It has no fields of its own, so its class element only
 * marks the type and the superclass reads the rest.
 */
package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A rectangle with rounded corners, drawn with the pen and filled with the brush.
 */
public class JGoRoundRect extends JGoDrawable
{
  public JGoRoundRect()
  {
    super();
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    // The arc sizes are constants, so the corners keep the same curve whatever the size of the
    // rectangle.
    drawRoundRect(g, getPen(), getBrush(), r.x, r.y, r.width, r.height, ourArcWidth, ourArcHeight);
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoRoundRect", jGoElementGroup);
    Rectangle r = getBoundingRect();
    // SVG corner radii are half the arc sizes: arcs of 10 give rx and ry of "5.0".
    SVGWriteShape(svgDoc, jGoElementGroup, "rect", new String[] { "x", Integer.toString(r.x), "y", Integer.toString(r.y),
      "width", Integer.toString(r.width), "height", Integer.toString(r.height),
      "rx", Float.toString(ourArcWidth/2f), "ry", Float.toString(ourArcHeight/2f) });
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    // Steps past this class's element so the superclass reads the one after it.
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }

  private static final int ourArcWidth = 10;
  private static final int ourArcHeight = 10;
}
