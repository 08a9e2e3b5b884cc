package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * This class implements a graduated scale that is a straight line
 * from a start point (the minimum) to an end point (the maximum).
 * <p>
 * The bounding rectangle always holds the two points: when a point is set outside of it,
 * it becomes the box around the two points.  When the bounding rectangle is moved or resized,
 * the points move with it proportionally; a point on a side of zero length goes to the middle
 * of the new side.  So a meter can give the scale its whole area and place the line within it.
 */
public class GraduatedScaleLinear extends AbstractGraduatedScale
{
    // constants for change events:
    public static final int ChangedStartPoint = 13200;
    public static final int ChangedEndPoint = 13201;

    private Point myStartPoint = new Point(0, 0);
    private Point myEndPoint = new Point(100, 0);

    // true while the bounding rect is being fitted to the points, so they are not moved again
    private transient boolean myFittingBounds = false;

    /**
     * Constructs a horizontal scale 100 units long.
     */
    public GraduatedScaleLinear() {
      super();
      fitBoundingRect();
    }

  /**
   * Makes a new copy of this {@link JGoObject}.
   */
  public JGoObject copyObject(JGoCopyEnvironment env) {
    GraduatedScaleLinear copy = (GraduatedScaleLinear)(super.copyObject(env));
    copy.myStartPoint.x = myStartPoint.x;
    copy.myStartPoint.y = myStartPoint.y;
    copy.myEndPoint.x = myEndPoint.x;
    copy.myEndPoint.y = myEndPoint.y;
    return copy;
  }

    /** The document point where the minimum value is displayed. */
    public Point getStartPoint() {
      return myStartPoint;
    }

    /** Set the document point where the minimum value is displayed. */
    public void setStartPoint(Point p) {
      setPoint(myStartPoint, p, ChangedStartPoint);
    }

    /** The document point where the maximum value is displayed. */
    public Point getEndPoint() {
      return myEndPoint;
    }

    /** Set the document point where the maximum value is displayed. */
    public void setEndPoint(Point p) {
      setPoint(myEndPoint, p, ChangedEndPoint);
    }

    // The coordinates are copied into the point.  The change records the point with the bounds,
    // which undo and redo restore together.
    private void setPoint(Point pt, Point p, int flag) {
      if (pt.x != p.x || pt.y != p.y) {
        Object[] old = {new Point(pt), new Rectangle(getBoundingRect())};
        pt.x = p.x;
        pt.y = p.y;
        fitBoundingRect();
        resetPath();
        update(flag, 0, old);
      }
    }

    /**
     * Make the bounding rect the box around the two points, if either is outside of it.
     * This is not recorded for undo on its own: the point's change holds the bounds.
     */
    private void fitBoundingRect() {
      Rectangle r = getBoundingRect();
      if (isInRect(myStartPoint, r) && isInRect(myEndPoint, r)) return;
      boolean skips = isSkipsUndoManager();
      setSkipsUndoManager(true);
      myFittingBounds = true;
      setBoundingRect(Math.min(myStartPoint.x, myEndPoint.x), Math.min(myStartPoint.y, myEndPoint.y),
                      Math.abs(myEndPoint.x - myStartPoint.x), Math.abs(myEndPoint.y - myStartPoint.y));
      myFittingBounds = false;
      setSkipsUndoManager(skips);
    }

    /**
     * Moves the two points proportionally with the bounding rectangle.
     */
    protected void geometryChange(Rectangle prevRect) {
      super.geometryChange(prevRect);
      if (myFittingBounds) return;
      Rectangle r = getBoundingRect();
      movePoint(myStartPoint, prevRect, r);
      movePoint(myEndPoint, prevRect, r);
    }

    private static boolean isInRect(Point p, Rectangle r) {
      return p.x >= r.x && p.x <= r.x + r.width && p.y >= r.y && p.y <= r.y + r.height;
    }

    private static void movePoint(Point p, Rectangle oldRect, Rectangle r) {
      if (oldRect.width > 0)
        p.x = r.x + Math.round((p.x - oldRect.x)*((float)r.width/(float)oldRect.width));
      else
        p.x = r.x + r.width/2;
      if (oldRect.height > 0)
        p.y = r.y + Math.round((p.y - oldRect.y)*((float)r.height/(float)oldRect.height));
      else
        p.y = r.y + r.height/2;
    }

    /**
     * Find the point where a given line intersects this scale, or the nearest end of the scale.
     */
    public boolean getIntersectionWithLine(Point2D.Float linePt1, Point2D.Float linePt2, DoubleRef value) {
      Point2D.Float result = new Point2D.Float();
      boolean onScale = getNearestIntersectionOnLine(myStartPoint.x, myStartPoint.y, myEndPoint.x, myEndPoint.y,
                                                     linePt1.x, linePt1.y, linePt2.x, linePt2.y, result);
      value.value = getValueForPoint(result);
      return onScale;
    }

  /**
   * Compute the value of the scale at the point of the line nearest to a given document point.
   */
  public double getValueAtPoint(Point2D.Float pt) {
    Point2D.Float result = new Point2D.Float();
    getNearestPointOnLine(myStartPoint.x, myStartPoint.y, myEndPoint.x, myEndPoint.y, pt.x, pt.y, result);
    return getValueForPoint(result);
  }

  // the value of a point known to be on the line
  private double getValueForPoint(Point2D.Float p) {
    double dx = myEndPoint.x - myStartPoint.x;
    double dy = myEndPoint.y - myStartPoint.y;
    double len2 = dx*dx + dy*dy;
    if (len2 == 0) return getMinimum();
    return getMinimum() + getRange()*((p.x - myStartPoint.x)*dx + (p.y - myStartPoint.y)*dy)/len2;
  }

  /**
   * Compute the document point on the line for a given value.
   */
  public Point2D.Float getPointForValue(double value) {
    double f = (getRange() == 0) ? 0 : (value - getMinimum())/getRange();
    return new Point2D.Float((float)(myStartPoint.x + f*(myEndPoint.x - myStartPoint.x)),
                             (float)(myStartPoint.y + f*(myEndPoint.y - myStartPoint.y)));
  }

    /**
     * Return true if the specified point is on the line or its ticks.
     */
    public boolean isPointInObj(Point p) {
      Point2D.Float near = new Point2D.Float();
      getNearestPointOnLine(myStartPoint.x, myStartPoint.y, myEndPoint.x, myEndPoint.y, p.x, p.y, near);
      float fuzz = Math.max(Math.max(getTickLengthLeft(), getTickLengthRight())*getTickMajorLengthRatio(), 3);
      return (p.x - near.x)*(p.x - near.x) + (p.y - near.y)*(p.y - near.y) <= fuzz*fuzz;
    }

    /**
     * The baseline is the segment from the start point to the end point.
     */
    protected void computePath(GeneralPath p) {
      p.moveTo(myStartPoint.x, myStartPoint.y);
      p.lineTo(myEndPoint.x, myEndPoint.y);
    }

    /**
     * The left side is on the left when going from the start point to the end point.
     * The tick ends are the left and right tick lengths away from the line.
     */
    public void getTickEnds(double value, boolean isMajor, Point2D.Float firstPoint, Point2D.Float lastPoint) {
      Point2D.Float linePt = getPointForValue(value);
      float left = getTickLengthLeft();
      float right = getTickLengthRight();
      if (isMajor) {
        left *= getTickMajorLengthRatio();
        right *= getTickMajorLengthRatio();
      }
      Point2D.Float n = getLeftNormal();
      firstPoint.x = linePt.x + n.x*left;
      firstPoint.y = linePt.y + n.y*left;
      lastPoint.x = linePt.x - n.x*right;
      lastPoint.y = linePt.y - n.y*right;
    }

    /**
     * Compute the center of a label for the given value, on the left side of the line if isLeft,
     * otherwise on the right side, twice the tick length plus the label distance away.
     */
    public Point getLabelCenter(double value, boolean isLeft) {
      Point2D.Float linePt = getPointForValue(value);
      float length;
      float extra;
      if (isLeft) length = getTickLengthLeft();
      else length = -getTickLengthRight();
      if (length != 0) extra = 2*length + MathSign(length)*getLabelDistance();
      else extra = (isLeft ? 1 : -1) * getLabelDistance();
      Point2D.Float n = getLeftNormal();
      return new Point(Math.round(linePt.x + n.x*extra), Math.round(linePt.y + n.y*extra));
    }

    // unit vector pointing to the left of the direction from start to end
    private Point2D.Float getLeftNormal() {
      float dx = myEndPoint.x - myStartPoint.x;
      float dy = myEndPoint.y - myStartPoint.y;
      float len = (float)Math.sqrt(dx*dx + dy*dy);
      if (len == 0) return new Point2D.Float(0, -1);
      return new Point2D.Float(dy/len, -dx/len);
    }

    /**
     * Specify the value that should be used after a new change for undo/redo.
     */
    public void copyNewValueForRedo(JGoDocumentChangedEdit e) {
      switch (e.getFlags()) {
        case ChangedStartPoint:
          e.setNewValue(new Object[] {new Point(myStartPoint), new Rectangle(getBoundingRect())});
          break;
        case ChangedEndPoint:
          e.setNewValue(new Object[] {new Point(myEndPoint), new Rectangle(getBoundingRect())});
          break;
        default:
          super.copyNewValueForRedo(e);
          break;
      }
    }

    /**
     * Undo or redo a change of the start or end point, with the bounds it had.
     */
    public void changeValue(JGoDocumentChangedEdit e, boolean undo) {
      switch (e.getFlags()) {
        case ChangedStartPoint:
        case ChangedEndPoint: {
          Object[] v = (Object[])e.getValue(undo);
          ((e.getFlags() == ChangedStartPoint) ? myStartPoint : myEndPoint).setLocation((Point)v[0]);
          myFittingBounds = true;
          setBoundingRect((Rectangle)v[1]);
          myFittingBounds = false;
          resetPath();
          update(e.getFlags(), 0, null);
          break; }
        default:
          super.changeValue(e, undo);
          break;
      }
    }

    // Xml I/O methods

    public void SVGWriteObject(DomDoc domDoc, DomElement parent) {
      if (domDoc.JGoXMLOutputEnabled()) {
        DomElement elem = domDoc.createJGoClassElement("com.elvivan.jgo.instruments.GraduatedScaleLinear", parent);
        elem.setAttribute("startpointx", Integer.toString(myStartPoint.x));
        elem.setAttribute("startpointy", Integer.toString(myStartPoint.y));
        elem.setAttribute("endpointx", Integer.toString(myEndPoint.x));
        elem.setAttribute("endpointy", Integer.toString(myEndPoint.y));
      }
      super.SVGWriteObject(domDoc, parent);
    }

    public DomNode SVGReadObject(DomDoc domDoc, JGoDocument doc, DomElement parent, DomElement jgoClass) {
      if (jgoClass != null) {
        myStartPoint.x = Integer.parseInt(jgoClass.getAttribute("startpointx"));
        myStartPoint.y = Integer.parseInt(jgoClass.getAttribute("startpointy"));
        myEndPoint.x = Integer.parseInt(jgoClass.getAttribute("endpointx"));
        myEndPoint.y = Integer.parseInt(jgoClass.getAttribute("endpointy"));
        myFittingBounds = true;
        super.SVGReadObject(domDoc, doc, parent, jgoClass.getNextSiblingJGoClassElement());
        myFittingBounds = false;
      }
      return parent.getNextSibling();
    }
}
