/*
 * Draws its bounding rectangle with its pen and brush, and writes and reads itself as an SVG rect
 * element followed by the base class's data.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A rectangle drawn with the pen and filled with the brush.
 */
public class JGoRectangle extends JGoDrawable
{
  public JGoRectangle()
  {
    super();
  }

  public JGoRectangle(Rectangle rect)
  {
    super(rect);
  }

  public JGoRectangle(Point loc, Dimension size)
  {
    super(new Rectangle(loc.x, loc.y, size.width, size.height));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    // The shape is exactly the bounding rectangle, handed whole to JGoDrawable's drawRect with the
    // current pen and brush.
    drawRect(g, getPen(), getBrush(), r.x, r.y, r.width, r.height);
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    // The class marker is written only when JGo XML output is on; without it the read side gets a
    // null child element and skips the base data.
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoRectangle", jGoElementGroup);
    Rectangle r = getBoundingRect();
    SVGWriteShape(svgDoc, jGoElementGroup, "rect", new String[] { "x", Integer.toString(r.x), "y", Integer.toString(r.y),
      "width", Integer.toString(r.width), "height", Integer.toString(r.height) });
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    // Returning the next sibling moves the reader past this object's element.
    return svgElement.getNextSibling();
  }
}
