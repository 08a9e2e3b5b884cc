/*
 * Draws an ellipse that fills the bounding rectangle and hit-tests against the ellipse itself. For
 * SVG it writes an ellipse element whose centre and radii come from the bounds, then the pen and
 * brush through JGoDrawable.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * An ellipse drawn with the pen and filled with the brush.
 */
public class JGoEllipse extends JGoDrawable
{
  public JGoEllipse()
  {
    super();
  }

  public JGoEllipse(Rectangle rect)
  {
    super(rect);
  }

  public JGoEllipse(Point loc, Dimension size)
  {
    super(new Rectangle(loc.x, loc.y, size.width, size.height));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    drawEllipse(g, getPen(), getBrush(), r.x, r.y, r.width, r.height);
  }

  /** Only points inside the ellipse (widened by half the pen) are in it, not its bounding corners. */
  public boolean isPointInObj(Point p)
  {
    // expandRectByPenWidth changes the rectangle it is given, so it works on what copyRect returns
    // rather than on the bounds.
    Rectangle r = copyRect(getBoundingRect());
    expandRectByPenWidth(r);
    // This also prevents dividing by a zero half-width or half-height.
    if (r.width <= 0 || r.height <= 0) return false;
    // The offsets are scaled by the radii. In a 0,0,100,50 box the point (100,25) gives 1²+0² = 1,
    // which is in; the corner (0,0) gives 1+1 = 2, which is out.
    double dx = (p.x - (r.x + r.width/2.0)) / (r.width/2.0);
    double dy = (p.y - (r.y + r.height/2.0)) / (r.height/2.0);
    return dx*dx + dy*dy <= 1.0;
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoEllipse", jGoElementGroup);
    Rectangle r = getBoundingRect();
    SVGWriteShape(svgDoc, jGoElementGroup, "ellipse", new String[] {
      "cx", Float.toString(r.x + r.width/2f), "cy", Float.toString(r.y + r.height/2f),
      "rx", Float.toString(r.width/2f), "ry", Float.toString(r.height/2f) });
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    // An ellipse has no attributes of its own, so its class element is skipped.
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }
}
