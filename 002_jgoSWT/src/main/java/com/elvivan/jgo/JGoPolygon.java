/*
 * Draws a stroke's points as a closed polygon, fills it with the brush, hit-tests it and writes it
 * as an SVG path. paint and isPointInObj both start from makePolyline's flat array; the SVG
 * methods hand the rest of the state on to JGoStroke.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;

/**
 * A closed stroke: its points are the corners of a polygon drawn with the pen
 * and filled with the brush.
 */
public class JGoPolygon extends JGoStroke
{
  public JGoPolygon()
  {
    super();
  }

  public void paint(Graphics2D g, JGoView view)
  {
    int[] xy = makePolyline();
    // The fill comes first so that the outline is drawn over it; a false return from setBrush or
    // setPen skips that pass.
    if (setBrush(g, getBrush()))
      g.GC.fillPolygon(xy);
    if (setPen(g, getPen()))
      g.GC.drawPolygon(xy);
  }

  /** Inside the polygon, or near its outline. */
  public boolean isPointInObj(Point p)
  {
    int[] xy = makePolyline();
    // java.awt.Polygon is used only for its containment test; the loop reads the array as x,y
    // pairs.
    java.awt.Polygon poly = new java.awt.Polygon();
    for (int i = 0; i < xy.length; i += 2)
      poly.addPoint(xy[i], xy[i+1]);
    return poly.contains(p.x, p.y) || super.isPointInObj(p);
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoPolygon", jGoElementGroup);
    if (svgDoc.SVGOutputEnabled()) {
      DomElement elt = svgDoc.createElement("path");
      SVGAddPathArgs(elt, makePolyline(), true);
      SVGWriteAttributes(elt);
      jGoElementGroup.appendChild(elt);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    // The JGoPolygon class element holds no attributes, so reading goes straight on to the next
    // class element for JGoStroke.
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }
}
