/*
 * Keeps an ordered list of points, fits the bounding rectangle to them after each change, and
 * paints them as a polyline. A wider highlight can lie underneath and filled arrowheads can sit at
 * either end. Every point change goes through startPointsChange and endPointsChange, which take
 * the old points for undo, refit the bounds and tell the parent. Moving or resizing the bounds
 * instead moves or scales the points in geometryChange. copyNewValueForRedo and changeValue replay
 * the three change kinds by flag, and SVG output draws the same geometry as paths.
 */
package com.elvivan.jgo;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * JGoStroke is a polyline, optionally with arrowheads at either end.
 * Its bounds are those of its points.
 */
public class JGoStroke extends JGoDrawable
{
  /**
   * Flags for change records; changeValue and copyNewValueForRedo dispatch on these three and pass
   * any other flag to the base class.
   */
  public static final int ChangedPoints = 201;
  public static final int ChangedArrowHeads = 202;
  public static final int ChangedHighlight = 203;

  public JGoStroke()
  {
    super();
    // A stroke with no points should cover no area, so the size starts at zero and the location
    // stays as the base class gives it.
    getBoundingRect().width = 0;
    getBoundingRect().height = 0;
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoStroke newobj = (JGoStroke)super.copyObject(env);
    // The points are copied into new Point objects so the two strokes never share them, while the
    // highlight pen is shared by reference.
    newobj.myPoints = copyPoints();
    newobj.myArrowStart = myArrowStart;
    newobj.myArrowEnd = myArrowEnd;
    newobj.myHighlight = myHighlight;
    newobj.myArrowLength = myArrowLength;
    newobj.myArrowWidth = myArrowWidth;
    newobj.myArrowShaftLength = myArrowShaftLength;
    return newobj;
  }

  public int getNumPoints() { return myPoints.size(); }

  /**
   * A copy is returned, so changing it does not move the stroke.
   */
  public Point getPoint(int i) { Point p = (Point)myPoints.get(i); return new Point(p.x, p.y); }

  /** Append a copy of the point; returns its index. */
  public int addPoint(Point p)
  {
    // Inserting at the current count appends, so the new point's index is the count minus one.
    insertPoint(myPoints.size(), p.x, p.y);
    return myPoints.size()-1;
  }

  public void insertPoint(int index, int x, int y)
  {
    ArrayList old = startPointsChange();
    // The index runs from 0 to the point count, and later points shift up by one.
    myPoints.add(index, new Point(x, y));
    endPointsChange(old);
  }

  /** Replace all the points at once (as one change). */
  public void setPoints(ArrayList points)
  {
    // Equal lists, meaning the same coordinates in the same order, are no change, so no change is
    // recorded.
    if (points.equals(myPoints)) return;
    ArrayList old = startPointsChange();
    // A fresh list of copies keeps the caller's list and points apart from the stroke's.
    myPoints = new ArrayList();
    for (int i = 0; i < points.size(); i++) {
      Point p = (Point)points.get(i);
      myPoints.add(new Point(p.x, p.y));
    }
    endPointsChange(old);
  }

  private ArrayList copyPoints()
  {
    ArrayList copy = new ArrayList(myPoints.size());
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      copy.add(new Point(p.x, p.y));
    }
    return copy;
  }

  private ArrayList startPointsChange()
  {
    // foredate comes before any point moves, and the copy taken here is the old value later handed
    // to update.
    foredate(ChangedPoints);
    return copyPoints();
  }

  /** The points changed: fit the bounds to them and report the change. */
  private void endPointsChange(ArrayList old)
  {
    Rectangle r = null;
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      // The rectangle grows from a zero-size one at the first point: points (2,5) and (8,1) give x
      // 2, y 1, width 6, height 4.
      if (i == 0) r = new Rectangle(p.x, p.y, 0, 0); else r.add(new Rectangle(p.x, p.y, 0, 0));
    }
    // With no points the bounds are left as they were.
    if (!myPoints.isEmpty())
      setBoundsInternal(r);
    update(ChangedPoints, 0, old);
    // The parent is told last, after the bounds fit the new points, so it can refit itself around
    // them.
    if (getParent() != null)
      getParent().childGeometryChange(this);
  }

  /** Move or scale the points along with the bounds. */
  protected void geometryChange(Rectangle prevRect)
  {
    Rectangle r = getBoundingRect();
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      // The same size means a pure move: each point shifts by the offset of the top-left corner.
      if (prevRect.width == r.width && prevRect.height == r.height) {
        p.x += r.x - prevRect.x;
        p.y += r.y - prevRect.y;
      } else {
        // Otherwise each point keeps its relative place: bounds (0,0,10,10) resized to (0,0,20,10)
        // move x 5 to 10. A previous width or height of zero puts every point on the new left or
        // top edge instead of dividing by zero.
        p.x = r.x + (prevRect.width == 0 ? 0 : (int)Math.round((p.x - prevRect.x)*(double)r.width/prevRect.width));
        p.y = r.y + (prevRect.height == 0 ? 0 : (int)Math.round((p.y - prevRect.y)*(double)r.height/prevRect.height));
      }
    }
  }

  /**
   * A handle on each point; they mark the stroke, they do not resize it. A link's end
   * handles can be picked, to drag that end to another port.
   */
  public void showSelectionHandles(JGoSelection selection)
  {
    // Old handles go first so that repeated calls do not pile them up.
    selection.deleteHandles(this);
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      // Each point gets a filled handle of type NoHandle centred on it.
      selection.createResizeHandle(this, p.x, p.y, JGoSelection.NoHandle, true)
        .setSelectable(this instanceof JGoLink && (i == 0 || i == myPoints.size()-1));
    }
  }

  public boolean hasArrowAtEnd() { return myArrowEnd; }

  public void setArrowHeads(boolean atStart, boolean atEnd)
  {
    // An unchanged pair records nothing.
    if (myArrowStart == atStart && myArrowEnd == atEnd) return;
    foredate(ChangedArrowHeads);
    // Both flags pack into one int for the record, bit 1 for start and bit 2 for end, so start
    // only gives 1 and both give 3; changeValue unpacks the same bits.
    int old = (myArrowStart ? 1 : 0) | (myArrowEnd ? 2 : 0);
    myArrowStart = atStart;
    myArrowEnd = atEnd;
    update(ChangedArrowHeads, old, null);
  }

  public int getArrowLength() { return myArrowLength; }
  /**
   * These arrow size setters record no change and call no update, unlike setArrowHeads.
   */
  public void setArrowLength(int len) { myArrowLength = len; }
  public int getArrowWidth() { return myArrowWidth; }
  public void setArrowWidth(int width) { myArrowWidth = width; }
  /** How far back from the tip the arrowhead meets the line: its length for a triangle, less for a notched head, 0 for an open one. */
  public int getArrowShaftLength() { return myArrowShaftLength; }
  public void setArrowShaftLength(int len) { myArrowShaftLength = len; }

  /** A wider pen drawn under the stroke; null for none. */
  public void setHighlight(JGoPen pen)
  {
    JGoPen old = myHighlight;
    // Pens are compared by reference, so an equal pen that is a different object still counts as a
    // change.
    if (old != pen) {
      foredate(ChangedHighlight);
      myHighlight = pen;
      update(ChangedHighlight, 0, old);
    }
  }

  /** The points, as x0, y0, x1, y1, ... */
  protected int[] makePolyline()
  {
    // Two ints per point, so three points give an array of six.
    int[] xy = new int[2*myPoints.size()];
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      xy[2*i] = p.x;
      xy[2*i+1] = p.y;
    }
    return xy;
  }

  public void paint(Graphics2D g, JGoView view)
  {
    // Fewer than two points draw nothing, and the arrowhead code below needs indexes 1 and n-2.
    if (myPoints.size() < 2) return;
    int[] xy = makePolyline();
    // The highlight is drawn first so the stroke lies over it; setPen is also called when the
    // highlight is null.
    if (setPen(g, myHighlight))
      drawPath(g, xy);
    JGoPen pen = getPen();
    if (setPen(g, pen)) {
      drawPath(g, xy);
      // Arrowheads are filled and outlined in the pen's colour with a solid pen of width 1, so the
      // stroke pen's width and style do not apply to them.
      JGoBrush fill = JGoBrush.makeStockBrush(pen.getColor());
      JGoPen outline = JGoPen.make(JGoPen.SOLID, 1, pen.getColor());
      int n = myPoints.size();
      // The start arrow points from the second point toward the first.
      if (myArrowStart)
        drawArrowHead(g, outline, fill, arrowHead((Point)myPoints.get(1), (Point)myPoints.get(0)));
      if (myArrowEnd)
        drawArrowHead(g, outline, fill, arrowHead((Point)myPoints.get(n-2), (Point)myPoints.get(n-1)));
    }
  }

  /** Draw the line through the points (x0, y0, x1, y1, ...) with the pen g has. */
  protected void drawPath(Graphics2D g, int[] xy)
  {
    g.GC.drawPolyline(xy);
  }

  private static void drawArrowHead(Graphics2D g, JGoPen outline, JGoBrush fill, int[] xy)
  {
    if (xy != null)
      drawPolygon(g, outline, fill, new int[] { xy[0], xy[2], xy[4], xy[6] }, new int[] { xy[1], xy[3], xy[5], xy[7] }, 4);
  }

  /** The arrowhead (tip, wing, shaft point, wing: x0, y0, ... x3, y3) at "to", pointing away from "from"; null when they meet. */
  private int[] arrowHead(Point from, Point to)
  {
    double dx = to.x - from.x, dy = to.y - from.y;
    double len = Math.sqrt(dx*dx + dy*dy);
    // Coincident end points have no direction, so no head is made.
    if (len == 0) return null;
    double ux = dx/len, uy = dy/len;
    // From (0,0) to (10,0) with length 10, width 8 and shaft 10, the base centre is (0,0), the
    // wings are (0,4) and (0,-4), and the shaft point is (0,0), giving a triangle with its tip at
    // (10,0).
    double bx = to.x - ux*myArrowLength, by = to.y - uy*myArrowLength;
    return new int[] { to.x, to.y,
                       (int)Math.round(bx - uy*myArrowWidth/2), (int)Math.round(by + ux*myArrowWidth/2),
                       (int)Math.round(to.x - ux*myArrowShaftLength), (int)Math.round(to.y - uy*myArrowShaftLength),
                       (int)Math.round(bx + uy*myArrowWidth/2), (int)Math.round(by - ux*myArrowWidth/2) };
  }

  /** Near one of the segments: within half the pen width plus a few pixels. */
  public boolean isPointInObj(Point p)
  {
    // A pen of width 6 gives a tolerance of 6/2+3 = 6 pixels; with no pen it is 3.
    int fuzz = (getPen() == null ? 0 : getPen().getWidth()/2) + 3;
    for (int i = 1; i < myPoints.size(); i++) {
      Point a = (Point)myPoints.get(i-1);
      Point b = (Point)myPoints.get(i);
      // Line2D.ptSegDist measures distance to the finite segment, and a stroke with one point is
      // never hit because the loop starts at 1.
      if (java.awt.geom.Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= fuzz)
        return true;
    }
    return false;
  }

  public void expandRectByPenWidth(Rectangle rect)
  {
    // The margin is half the pen width plus one, or half the highlight width plus one if that is
    // larger, or the longer arrow dimension when any arrowhead shows. Pen 4 with 10 by 8 arrows
    // gives 10 on every side.
    int w = 1;
    if (getPen() != null) w += getPen().getWidth()/2;
    if (myHighlight != null) w = Math.max(w, myHighlight.getWidth()/2 + 1);
    if (myArrowStart || myArrowEnd) w = Math.max(w, Math.max(myArrowLength, myArrowWidth));
    growRect(rect, w, w);
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      // The redo value is a copy, so later edits to the list do not alter the record.
      case ChangedPoints: e.setNewValue(copyPoints()); break;
      case ChangedArrowHeads: e.setNewValueInt((myArrowStart ? 1 : 0) | (myArrowEnd ? 2 : 0)); break;
      case ChangedHighlight: e.setNewValue(myHighlight); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      // Points come back through setPoints, which copies the list and refits the bounds.
      case ChangedPoints: setPoints((ArrayList)e.getValue(undo)); break;
      case ChangedArrowHeads: {
        int v = e.getValueInt(undo);
        setArrowHeads((v & 1) != 0, (v & 2) != 0);
        break; }
      case ChangedHighlight: setHighlight((JGoPen)e.getValue(undo)); break;
      default: super.changeValue(e, undo); break;
    }
  }

  /**
   * The intersection of the segment (a1x,a1y)-(a2x,a2y) with the infinite line through
   * (b1x,b1y) and (b2x,b2y); false when they do not meet.
   */
  public static boolean getNearestIntersectionOnLine(int a1x, int a1y, int a2x, int a2y,
                                                     int b1x, int b1y, int b2x, int b2y, Point result)
  {
    double dax = a2x - a1x, day = a2y - a1y;
    double dbx = b2x - b1x, dby = b2y - b1y;
    // den is the cross product of the two directions; parallel lines give 0 and never meet.
    double den = dax*dby - day*dbx;
    if (den == 0) return false;
    // t is the fraction along segment a where line b crosses it. Segment (0,0)-(10,0) and the line
    // through (4,-1) and (4,5) give den 60 and t 24/60 = 0.4, so the result is (4,0). A t outside
    // 0..1 lies beyond the segment, and then result is left untouched.
    double t = ((b1x - a1x)*dby - (b1y - a1y)*dbx)/den;
    if (t < 0 || t > 1) return false;
    result.x = (int)Math.round(a1x + t*dax);
    result.y = (int)Math.round(a1y + t*day);
    return true;
  }

  // ---------------------------------------------------------------- XML

  /** The points and arrowheads; the SVG draws the highlight, the line and the arrowheads as paint does. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoStroke", jGoElementGroup);
      String points = "";
      for (int i = 0; i < myPoints.size(); i++) {
        Point p = (Point)myPoints.get(i);
        // The points become space-separated pairs: (1,2) and (3,4) give "1 2 3 4".
        points += (i == 0 ? "" : " ") + p.x + " " + p.y;
      }
      jGoClass.setAttribute("points", points);
      jGoClass.setAttribute("arrowstart", myArrowStart ? "true" : "false");
      jGoClass.setAttribute("arrowend", myArrowEnd ? "true" : "false");
    }
    JGoPen pen = getPen();
    // As in paint, shapes are written only for two or more points.
    if (svgDoc.SVGOutputEnabled() && myPoints.size() >= 2) {
      int[] path = makePolyline();
      if (myHighlight != null)
        SVGWritePath(svgDoc, jGoElementGroup, path, false, myHighlight, null);
      // A null pen or style NONE writes neither the line nor the arrowheads.
      if (pen != null && pen.getStyle() != JGoPen.NONE) {
        SVGWritePath(svgDoc, jGoElementGroup, path, false, pen, null);
        JGoBrush fill = JGoBrush.makeStockBrush(pen.getColor());
        JGoPen outline = JGoPen.make(JGoPen.SOLID, 1, pen.getColor());
        int n = myPoints.size();
        if (myArrowStart)
          SVGWritePath(svgDoc, jGoElementGroup, arrowHead((Point)myPoints.get(1), (Point)myPoints.get(0)), true, outline, fill);
        if (myArrowEnd)
          SVGWritePath(svgDoc, jGoElementGroup, arrowHead((Point)myPoints.get(n-2), (Point)myPoints.get(n-1)), true, outline, fill);
      }
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  private void SVGWritePath(DomDoc svgDoc, DomElement jGoElementGroup, int[] xy, boolean closed, JGoPen pen, JGoBrush brush)
  {
    // A null array is the missing head of a zero-length end segment, and nothing is written for
    // it.
    if (xy == null) return;
    DomElement elt = svgDoc.createElement("path");
    SVGAddPathArgs(elt, xy, closed);
    pen.SVGWriteAttributes(elt);
    if (brush != null)
      brush.SVGWriteAttributes(elt);
    else
      elt.setAttribute("fill", "none");
    jGoElementGroup.appendChild(elt);
  }

  /** The bounds are read first; then the points, which the bounds fit. */
  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      // The base class reads the bounds first; setPoints then refits the bounds to the points.
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
      ArrayList points = new ArrayList();
      StringTokenizer st = new StringTokenizer(jGoChildElement.getAttribute("points"));
      while (st.hasMoreTokens())
        points.add(new Point(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
      setPoints(points);
      // Any value other than "true" reads as false.
      myArrowStart = jGoChildElement.getAttribute("arrowstart").equals("true");
      myArrowEnd = jGoChildElement.getAttribute("arrowend").equals("true");
    }
    return svgElement.getNextSibling();
  }


  /**
   * Every Point in this list is made by the stroke itself, since addPoint, insertPoint and
   * setPoints create new ones and getPoint hands out copies.
   */
  private ArrayList myPoints = new ArrayList();
  private boolean myArrowStart = false;
  private boolean myArrowEnd = false;
  private JGoPen myHighlight = null;
  private int myArrowLength = 10;
  private int myArrowWidth = 8;
  /**
   * With the shaft length equal to the arrow length, the shaft point lies on the base line and the
   * head is a plain triangle.
   */
  private int myArrowShaftLength = 10;
}
