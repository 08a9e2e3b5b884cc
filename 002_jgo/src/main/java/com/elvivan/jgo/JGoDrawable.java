/*
 * An abstract graphical object outlined with a pen and filled with a brush, plus static helpers
 * that paint any shape with a given pen and brush. Changing the pen or brush calls foredate, then
 * update with the old value, so the document tells listeners and records an undo step;
 * copyNewValueForRedo and changeValue handle those two flags and pass others up to JGoObject.
 * expandRectByPenWidth widens bounds so the document extent covers the stroke. The SVG methods
 * store pen and brush as attributes of a JGo class element, and turn pen, brush and paths into SVG
 * attributes.
 */
package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;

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
    // The copy refers to the same pen and brush objects as this one.
    JGoDrawable newobj = (JGoDrawable)super.copyObject(env);
    newobj.myPen = myPen;
    newobj.myBrush = myBrush;
    return newobj;
  }

  public JGoPen getPen() { return myPen; }
  public void setPen(JGoPen pen)
  {
    JGoPen old = myPen;
    // An identity test: a different pen object with equal settings still counts as a change and is
    // recorded.
    if (old != pen) {
      // foredate runs before the assignment so listeners see the old state; update then passes the
      // old pen, which the undo record keeps as its undo value.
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
      // Integer division: width 5 gives 5/2+1 = 3 on each side, and widths 0 and 1 both give 1.
      int w = myPen.getWidth()/2 + 1;
      growRect(rect, w, w);
    }
  }

  /** The point where the line from (x1,y1) to (x2,y2) first meets this object's outline. */
  public boolean getNearestIntersectionPoint(int x1, int y1, int x2, int y2, Point result)
  {
    Rectangle r = getBoundingRect();
    int left = r.x, top = r.y, right = r.x + r.width, bottom = r.y + r.height;
    int[][] sides = { { left, top, right, top }, { right, top, right, bottom },
                      { right, bottom, left, bottom }, { left, bottom, left, top } };
    Point p = new Point();
    double best = Double.MAX_VALUE;
    // Each side of the bounding rectangle is tested, keeping the hit nearest to (x1,y1); if the
    // left side yields (0,5) and the right side (10,5) for a line starting at (-5,5), the squared
    // distances 25 and 225 make (0,5) the result.
    for (int i = 0; i < sides.length; i++) {
      int[] e = sides[i];
      if (JGoStroke.getNearestIntersectionOnLine(e[0], e[1], e[2], e[3], x1, y1, x2, y2, p)) {
        // Squared distance in double, so large coordinates cannot overflow int arithmetic.
        double d = (p.x - x1)*(double)(p.x - x1) + (p.y - y1)*(double)(p.y - y1);
        if (d < best) {
          best = d;
          result.setLocation(p);
        }
      }
    }
    // False when no side is hit, and result is then left untouched.
    return best < Double.MAX_VALUE;
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      // Taken when the undo record is built, so the redo value is the pen just set.
      case ChangedPen: e.setNewValue(getPen()); break;
      case ChangedBrush: e.setNewValue(getBrush()); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      case ChangedPen: setPen((JGoPen)e.getValue(undo)); break;
      case ChangedBrush: setBrush((JGoBrush)e.getValue(undo)); break;
      default: super.changeValue(e, undo); break;
    }
  }

  // ---------------------------------------------------------------- drawing with a pen and a brush

  public static void drawLine(Graphics2D g, JGoPen pen, int x1, int y1, int x2, int y2)
  {
    // Nothing is drawn when the pen is null or of style NONE.
    if (setPen(g, pen))
      g.drawLine(x1, y1, x2, y2);
  }

  public static void drawRect(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h)
  {
    drawShape(g, pen, brush, new Rectangle(x, y, w, h));
  }

  public static void drawEllipse(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h)
  {
    drawShape(g, pen, brush, new Ellipse2D.Float(x, y, w, h));
  }

  public static void drawRoundRect(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h, int arcw, int arch)
  {
    drawShape(g, pen, brush, new RoundRectangle2D.Float(x, y, w, h, arcw, arch));
  }

  public static void drawPolygon(Graphics2D g, JGoPen pen, JGoBrush brush, int[] xpoints, int[] ypoints, int npoints)
  {
    drawShape(g, pen, brush, new Polygon(xpoints, ypoints, npoints));
  }

  public static void drawPath(Graphics2D g, JGoPen pen, JGoBrush brush, GeneralPath path)
  {
    drawShape(g, pen, brush, path);
  }

  /** Fill the shape with the brush, if any, then outline it with the pen, if any. */
  static void drawShape(Graphics2D g, JGoPen pen, JGoBrush brush, Shape shape)
  {
    // The fill goes first so the outline is painted over its edge; a brush with a null paint fills
    // nothing.
    if (brush != null && brush.getStyle() != JGoBrush.NONE && brush.getPaint() != null) {
      g.setPaint(brush.getPaint());
      g.fill(shape);
    }
    if (setPen(g, pen))
      g.draw(shape);
  }

  /** Make g draw with the pen; false when the pen draws nothing. */
  static boolean setPen(Graphics2D g, JGoPen pen)
  {
    if (pen == null || pen.getStyle() == JGoPen.NONE)
      return false;
    g.setColor(pen.getColor());
    g.setStroke(pen.getStroke());
    return true;
  }

  // ---------------------------------------------------------------- XML

  /** The pen and the brush (a brush that fills with other than a colour is not written). */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoDrawable", jGoElementGroup);
      if (myPen != null) {
        jGoClass.setAttribute("penstyle", Integer.toString(myPen.getStyle()));
        jGoClass.setAttribute("penwidth", Integer.toString(myPen.getWidth()));
        jGoClass.setAttribute("pencolor", DomDoc.colorAttribute(myPen.getColor()));
      }
      // When reading back, a missing brushstyle gives a null brush, so an unwritten brush returns
      // as no fill.
      if (myBrush != null && (myBrush.getStyle() == JGoBrush.NONE || myBrush.getColor() != null)) {
        jGoClass.setAttribute("brushstyle", Integer.toString(myBrush.getStyle()));
        jGoClass.setAttribute("brushcolor", DomDoc.colorAttribute(myBrush.getColor()));
      }
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      // An empty penstyle gives a null pen; otherwise the width must parse as an integer, or
      // Integer.parseInt throws NumberFormatException.
      String style = jGoChildElement.getAttribute("penstyle");
      myPen = (style.length() == 0) ? null
        : JGoPen.make(Integer.parseInt(style), Integer.parseInt(jGoChildElement.getAttribute("penwidth")),
                      DomDoc.colorAttribute(jGoChildElement.getAttribute("pencolor")));
      style = jGoChildElement.getAttribute("brushstyle");
      myBrush = (style.length() == 0) ? null
        : JGoBrush.make(Integer.parseInt(style), DomDoc.colorAttribute(jGoChildElement.getAttribute("brushcolor")));
      // The next JGo class element goes to JGoObject, mirroring SVGWriteObject, which writes this
      // class's element before calling super.
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    // The caller goes on reading from the sibling after this object's SVG element.
    return svgElement.getNextSibling();
  }

  /** The SVG stroke and fill of the pen and the brush. */
  public void SVGWriteAttributes(DomElement element)
  {
    if (myPen != null)
      myPen.SVGWriteAttributes(element);
    if (myBrush != null)
      myBrush.SVGWriteAttributes(element);
    else
      element.setAttribute("fill", "none");
  }

  /** The path as the "d" attribute of an SVG path element. */
  public void SVGAddPathArgs(DomElement element, GeneralPath path)
  {
    StringBuffer d = new StringBuffer();
    float[] coords = new float[6];
    for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
      int type = it.currentSegment(coords);
      // The PathIterator segment types 0 to 4 pick M, L, Q, C and Z; moveTo(0,0), lineTo(10,0) and
      // closePath give "M 0.0 0.0 L 10.0 0.0 Z".
      d.append(d.length() == 0 ? "" : " ").append("MLQCZ".charAt(type));
      for (int i = 0; i < ourSVGPathArgCounts[type]; i++)
        d.append(' ').append(coords[i]);
    }
    element.setAttribute("d", d.toString());
    // Otherwise the SVG default, nonzero, matches WIND_NON_ZERO.
    if (path.getWindingRule() == PathIterator.WIND_EVEN_ODD)
      element.setAttribute("fill-rule", "evenodd");
  }

  /** With SVG output on, an SVG element of the tag with the attributes (name, value, ...), in the pen and brush. */
  void SVGWriteShape(DomDoc svgDoc, DomElement jGoElementGroup, String tag, String[] attributes)
  {
    // With SVG output off no element is built at all.
    if (!svgDoc.SVGOutputEnabled())
      return;
    DomElement shape = svgDoc.createElement(tag);
    // attributes alternates names and values, so its length must be even.
    for (int i = 0; i < attributes.length; i += 2)
      shape.setAttribute(attributes[i], attributes[i+1]);
    SVGWriteAttributes(shape);
    jGoElementGroup.appendChild(shape);
  }

  // the numbers after each PathIterator segment type: moveto, lineto, quadto, cubicto, close
  private static final int[] ourSVGPathArgCounts = { 2, 2, 4, 6, 0 };

  /**
   * A new drawable is outlined in black and left unfilled.
   */
  private JGoPen myPen = JGoPen.black;
  private JGoBrush myBrush = null;
}
