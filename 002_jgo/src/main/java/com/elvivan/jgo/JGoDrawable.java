package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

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
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoPen getPen() { return myPen; }
  public void setPen(JGoPen pen)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoBrush getBrush() { return myBrush; }
  public void setBrush(JGoBrush brush)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void expandRectByPenWidth(Rectangle rect)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** The point where the line from (x1,y1) to (x2,y2) first meets this object's outline. */
  public boolean getNearestIntersectionPoint(int x1, int y1, int x2, int y2, Point result)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- drawing helpers

  public static void drawLine(Graphics2D g, JGoPen pen, int x1, int y1, int x2, int y2)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public static void drawRect(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public static void drawRect(Graphics2D g, JGoPen pen, JGoBrush brush, Rectangle r)
  {
    drawRect(g, pen, brush, r.x, r.y, r.width, r.height);
  }

  public static void drawEllipse(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public static void drawRoundRect(Graphics2D g, JGoPen pen, JGoBrush brush, int x, int y, int w, int h, int arcw, int arch)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public static void drawPolygon(Graphics2D g, JGoPen pen, JGoBrush brush, int[] xpoints, int[] ypoints, int npoints)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public static void drawPath(Graphics2D g, JGoPen pen, JGoBrush brush, GeneralPath path)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- XML

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void SVGWriteAttributes(DomElement element)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void SVGAddPathArgs(DomElement element, GeneralPath path)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoPen myPen = JGoPen.black;
  private JGoBrush myBrush = null;
}
