/*
 * Draws its bounding rectangle with rounded corners whose arc width and height live in two fields.
 * The arc fields are copied with the object, saved as attributes of the JGo class element and read
 * back before the base data. Painting fills first and outlines second, each only when the matching
 * set call reports that it applies.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A rectangle with rounded corners, drawn with the pen and filled with the brush.
 * The corners are arcs of the given width and height.
 */
public class JGoRoundRect extends JGoDrawable
{
  public JGoRoundRect()
  {
    super();
  }

  /**
   * Only the arc size is set; the bounds stay at the base class default.
   */
  public JGoRoundRect(Dimension arc)
  {
    super();
    myArcWidth = arc.width;
    myArcHeight = arc.height;
  }

  public JGoRoundRect(Point loc, Dimension size, Dimension arc)
  {
    super(new Rectangle(loc.x, loc.y, size.width, size.height));
    myArcWidth = arc.width;
    myArcHeight = arc.height;
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    // The base copy makes the new object, and the arc fields are then copied onto it.
    JGoRoundRect newobj = (JGoRoundRect)super.copyObject(env);
    newobj.myArcWidth = myArcWidth;
    newobj.myArcHeight = myArcHeight;
    return newobj;
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    // Filling before outlining keeps the pen's line on top of the brush.
    if (setBrush(g, getBrush()))
      g.GC.fillRoundRectangle(r.x, r.y, r.width, r.height, myArcWidth, myArcHeight);
    if (setPen(g, getPen()))
      g.GC.drawRoundRectangle(r.x, r.y, r.width, r.height, myArcWidth, myArcHeight);
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoRoundRect", jGoElementGroup);
      jGoClass.setAttribute("arcwidth", Integer.toString(myArcWidth));
      jGoClass.setAttribute("archeight", Integer.toString(myArcHeight));
    }
    Rectangle r = getBoundingRect();
    // SVG rx and ry are radii while the arc values are full widths, so an arc of 10 gives rx 5.0.
    SVGWriteShape(svgDoc, jGoElementGroup, "rect", new String[] { "x", Integer.toString(r.x), "y", Integer.toString(r.y),
      "width", Integer.toString(r.width), "height", Integer.toString(r.height),
      "rx", Float.toString(myArcWidth/2f), "ry", Float.toString(myArcHeight/2f) });
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      // Integer.parseInt throws NumberFormatException when an attribute is missing or not a
      // number.
      myArcWidth = Integer.parseInt(jGoChildElement.getAttribute("arcwidth"));
      myArcHeight = Integer.parseInt(jGoChildElement.getAttribute("archeight"));
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  /**
   * Both arc sizes default to 10 when no arc is given.
   */
  private int myArcWidth = 10;
  private int myArcHeight = 10;
}
