/*
 * Paints a raised rectangle: the brush fills the bounds, then a white line runs up the left edge
 * and along the top, and a dark gray line runs along the bottom and up the right. When saved, it
 * writes its class element, then an SVG rect of its bounds, then its superclass's part.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A raised rectangle: filled with the brush, lit along its top and left sides
 * and shaded along its bottom and right sides.
 */
public class JGo3DRect extends JGoDrawable
{
  public JGo3DRect()
  {
    super();
  }

  public JGo3DRect(Rectangle rect)
  {
    super(rect);
  }

  public JGo3DRect(Point loc, Dimension size)
  {
    super(new Rectangle(loc.x, loc.y, size.width, size.height));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    drawRect(g, null, getBrush(), r.x, r.y, r.width, r.height);
    // These are the last pixel column and row inside the bounds; for example, x 10 with width 5
    // gives right 14.
    int right = r.x + r.width - 1, bottom = r.y + r.height - 1;
    g.GC.setLineWidth(1);
    g.GC.setForeground(new Color(JGoBrush.ColorWhite));
    g.GC.drawPolyline(new int[] { r.x, bottom, r.x, r.y, right, r.y });
    g.GC.setForeground(new Color(JGoBrush.ColorDarkGray));
    g.GC.drawPolyline(new int[] { r.x, bottom, right, bottom, right, r.y });
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGo3DRect", jGoElementGroup);
    Rectangle r = getBoundingRect();
    SVGWriteShape(svgDoc, jGoElementGroup, "rect", new String[] { "x", Integer.toString(r.x), "y", Integer.toString(r.y),
      "width", Integer.toString(r.width), "height", Integer.toString(r.height) });
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    // Its own class element holds no properties, so reading starts at the next class element,
    // which is the superclass's.
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }
}
