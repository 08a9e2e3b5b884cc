/*
 * Gives shapes a shared pen and brush, with undoable setters. Each setter records the old value
 * through foredate and update. changeValue and copyNewValueForRedo replay that value by its flag
 * and pass other flags up to JGoObject. Static helpers set up an SWT GC, filling a shape first and
 * then outlining it. The XML code writes and reads the pen and brush attributes, then hands the
 * following class element to JGoObject.
 */
package com.elvivan.jgo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * JGoDrawable is an object drawn with a pen (its outline) and a brush (its fill).
 */
public abstract class JGoDrawable extends JGoObject
{
  public JGoDrawable()
  {
    super();
  }

  public JGoDrawable(Rectangle rect)
  {
    super(rect);
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    // The copy refers to the same JGoPen and JGoBrush instances as this object.
    JGoDrawable newobj = (JGoDrawable)super.copyObject(env);
    newobj.myPen = myPen;
    newobj.myBrush = myBrush;
    return newobj;
  }

  public JGoPen getPen() { return myPen; }
  public void setPen(JGoPen pen)
  {
    JGoPen old = myPen;
    // The test is by identity, so setting the same pen again sends no event and records no change.
    if (old != pen) {
      // foredate runs before the change and update runs after it with the old pen, which
      // changeValue later restores.
      foredate(ChangedPen);
      myPen = pen;
      update(ChangedPen, 0, old);
    }
  }

  public JGoBrush getBrush() { return myBrush; }
  public void setBrush(JGoBrush brush)
  {
    JGoBrush old = myBrush;
    if (old != brush) {
      foredate(ChangedBrush);
      myBrush = brush;
      update(ChangedBrush, 0, old);
    }
  }

  public void expandRectByPenWidth(Rectangle rect)
  {
    if (myPen != null && myPen.getStyle() != JGoPen.NONE) {
      // A pen of width 3 gives 3/2+1 = 2, passed to growRect for both directions; a width of 1
      // gives 1.
      int w = myPen.getWidth()/2 + 1;
      growRect(rect, w, w);
    }
  }

  /** The point where the line from (x1,y1) to (x2,y2) first meets this object's outline. */
  public boolean getNearestIntersectionPoint(int x1, int y1, int x2, int y2, Point result)
  {
    Rectangle r = getBoundingRect();
    int left = r.x, top = r.y, right = r.x + r.width, bottom = r.y + r.height;
    // These are the four sides of the bounding rectangle, clockwise from the top edge, as
    // x1,y1,x2,y2.
    int[][] sides = { { left, top, right, top }, { right, top, right, bottom },
                      { right, bottom, left, bottom }, { left, bottom, left, top } };
    Point p = new Point(0, 0);
    double best = Double.MAX_VALUE;
    for (int i = 0; i < sides.length; i++) {
      int[] e = sides[i];
      if (JGoStroke.getNearestIntersectionOnLine(e[0], e[1], e[2], e[3], x1, y1, x2, y2, p)) {
        // This is the squared distance from (x1,y1) to the hit. Casting one factor to double keeps
        // large coordinates from overflowing int.
        double d = (p.x - x1)*(double)(p.x - x1) + (p.y - y1)*(double)(p.y - y1);
        if (d < best) {
          best = d;
          result.x = p.x;
          result.y = p.y;
        }
      }
    }
    // If no side is hit, this returns false and result is left as it was.
    return best < Double.MAX_VALUE;
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    // The flag names the property that changed; the current pen or brush is saved as the value for
    // redo.
    switch (e.getFlags()) {
      case ChangedPen: e.setNewValue(getPen()); break;
      case ChangedBrush: e.setNewValue(getBrush()); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      // The undo argument picks which stored value is applied back through the normal setter.
      case ChangedPen: setPen((JGoPen)e.getValue(undo)); break;
      case ChangedBrush: setBrush((JGoBrush)e.getValue(undo)); break;
      default: super.changeValue(e, undo); break;
    }
  }

  // ---------------------------------------------------------------- drawing with a pen and a brush

  // each shape is filled with the brush, if any, then outlined with the pen, if any

  public static void drawRect(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h)
  {
    // Filling before outlining keeps the pen's line on top of the fill.
    if (setBrush(g, brush))
      g.GC.fillRectangle(x, y, w, h);
    if (setPen(g, pen))
      g.GC.drawRectangle(x, y, w, h);
  }

  public static void drawEllipse(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h)
  {
    if (setBrush(g, brush))
      g.GC.fillOval(x, y, w, h);
    if (setPen(g, pen))
      g.GC.drawOval(x, y, w, h);
  }

  public static void drawPolygon(Graphics2D g, JGoPen pen, JGoBrush brush, int[] xpoints, int[] ypoints, int npoints)
  {
    // SWT takes one flat array; with npoints 3 it becomes x0,y0,x1,y1,x2,y2, six entries.
    int[] xy = new int[2*npoints];
    for (int i = 0; i < npoints; i++) {
      xy[2*i] = xpoints[i];
      xy[2*i+1] = ypoints[i];
    }
    if (setBrush(g, brush))
      g.GC.fillPolygon(xy);
    if (setPen(g, pen))
      g.GC.drawPolygon(xy);
  }

  /** Make g fill with the brush; false when the brush fills nothing. */
  static boolean setBrush(Graphics2D g, JGoBrush brush)
  {
    // A null brush, a NONE style or a null colour means nothing is filled.
    if (brush == null || brush.getStyle() == JGoBrush.NONE || brush.getColor() == null)
      return false;
    // SWT fills with the GC's background colour.
    g.GC.setBackground(new Color(brush.getColor()));
    return true;
  }

  /** Make g draw with the pen; false when the pen draws nothing. */
  static boolean setPen(Graphics2D g, JGoPen pen)
  {
    if (pen == null || pen.getStyle() == JGoPen.NONE)
      return false;
    // SWT draws lines with the foreground colour, line width and line style.
    g.GC.setForeground(new Color(pen.getColor()));
    g.GC.setLineWidth(pen.getWidth());
    int[] dashes = pen.getDashes();
    // A pen without dashes draws solid lines.
    if (dashes == null)
      g.GC.setLineStyle(SWT.LINE_SOLID);
    else
      g.GC.setLineDash(dashes);
    return true;
  }

  // ---------------------------------------------------------------- XML

  /** The pen and the brush. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoDrawable", jGoElementGroup);
      // A missing pen or brush writes no attributes, and SVGReadObject reads that back as null.
      if (myPen != null) {
        jGoClass.setAttribute("penstyle", Integer.toString(myPen.getStyle()));
        jGoClass.setAttribute("penwidth", Integer.toString(myPen.getWidth()));
        jGoClass.setAttribute("pencolor", DomDoc.colorAttribute(myPen.getColor()));
      }
      if (myBrush != null) {
        jGoClass.setAttribute("brushstyle", Integer.toString(myBrush.getStyle()));
        jGoClass.setAttribute("brushcolor", DomDoc.colorAttribute(myBrush.getColor()));
      }
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      String style = jGoChildElement.getAttribute("penstyle");
      // An empty penstyle attribute means the object had no pen; otherwise the width and colour
      // are parsed with it.
      myPen = (style.length() == 0) ? null
        : JGoPen.make(Integer.parseInt(style), Integer.parseInt(jGoChildElement.getAttribute("penwidth")),
                      DomDoc.colorAttribute(jGoChildElement.getAttribute("pencolor")));
      style = jGoChildElement.getAttribute("brushstyle");
      myBrush = (style.length() == 0) ? null
        : JGoBrush.make(Integer.parseInt(style), DomDoc.colorAttribute(jGoChildElement.getAttribute("brushcolor")));
      // The following class element goes to JGoObject so it can read its own attributes.
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    // The caller goes on with the SVG element after this one.
    return svgElement.getNextSibling();
  }

  /** The SVG stroke and fill of the pen and the brush. */
  public void SVGWriteAttributes(DomElement element)
  {
    if (myPen != null)
      myPen.SVGWriteAttributes(element);
    // Without a brush, fill is set to none, since SVG would otherwise fill the shape black by
    // default.
    if (myBrush != null)
      myBrush.SVGWriteAttributes(element);
    else
      element.setAttribute("fill", "none");
  }

  /** The lines through the points (x0, y0, x1, y1, ...), closed when asked, as the "d" attribute of an SVG path element. */
  public void SVGAddPathArgs(DomElement element, int[] xy, boolean closed)
  {
    StringBuffer d = new StringBuffer();
    // For xy {0,0,10,5} this builds "M 0.0 0.0 L 10.0 5.0", and closed adds " Z"; the float cast
    // is what gives the ".0".
    for (int i = 0; i < xy.length; i += 2)
      d.append(i == 0 ? "M " : " L ").append((float)xy[i]).append(' ').append((float)xy[i+1]);
    if (closed)
      d.append(" Z");
    element.setAttribute("d", d.toString());
  }

  /** With SVG output on, an SVG element of the tag with the attributes (name, value, ...), in the pen and brush. */
  void SVGWriteShape(DomDoc svgDoc, DomElement jGoElementGroup, String tag, String[] attributes)
  {
    // When SVG output is off, nothing is written, not even the shape's attributes.
    if (!svgDoc.SVGOutputEnabled())
      return;
    DomElement shape = svgDoc.createElement(tag);
    // The array alternates name and value, so it must have an even length.
    for (int i = 0; i < attributes.length; i += 2)
      shape.setAttribute(attributes[i], attributes[i+1]);
    SVGWriteAttributes(shape);
    jGoElementGroup.appendChild(shape);
  }

  /**
   * By default a drawable is outlined in black and not filled.
   */
  private JGoPen myPen = JGoPen.black;
  private JGoBrush myBrush = null;
}
