/*
 * Holds a polyline as a list of points and derives its bounds from them. Every points change goes
 * through startPointsChange and endPointsChange, which copy the old list for undo, refit the
 * bounds and tell the parent. A move or resize of the bounds goes the other way, shifting or
 * scaling the points in geometryChange. Painting and SVG export share makePolyline and arrowHead,
 * drawing an optional highlight under the line and filled arrowheads in the pen's colour. Point,
 * arrowhead and highlight changes are reported with their old values so changeValue can replay
 * them.
 */
package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * JGoStroke is a polyline, optionally with arrowheads at either end.
 * Its bounds are those of its points.
 */
public class JGoStroke extends JGoDrawable
{
  /**
   * Change flags for foredate, update, copyNewValueForRedo and changeValue.
   */
  public static final int ChangedPoints = 201;
  public static final int ChangedArrowHeads = 202;
  public static final int ChangedHighlight = 203;

  public JGoStroke()
  {
    super();
    // Starts with empty bounds at the origin; they take real values once points are added.
    getBoundingRect().setBounds(0, 0, 0, 0);
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoStroke newobj = (JGoStroke)super.copyObject(env);
    // Points are copied one by one so the two strokes never share Point objects.
    newobj.myPoints = copyPoints();
    newobj.myArrowStart = myArrowStart;
    newobj.myArrowEnd = myArrowEnd;
    newobj.myHighlight = myHighlight;
    return newobj;
  }

  public int getNumPoints() { return myPoints.size(); }

  /**
   * Returns a copy, so changing the result does not move the stroke; changes have to go through
   * insertPoint or setPoints.
   */
  public Point getPoint(int i) { return new Point((Point)myPoints.get(i)); }

  /**
   * These throw when the stroke has no points.
   */
  public int getStartX() { return ((Point)myPoints.get(0)).x; }
  public int getStartY() { return ((Point)myPoints.get(0)).y; }
  public int getEndX() { return ((Point)myPoints.get(myPoints.size()-1)).x; }
  public int getEndY() { return ((Point)myPoints.get(myPoints.size()-1)).y; }


  /** Append a copy of the point; returns its index. */
  public int addPoint(Point p)
  {
    // Only the coordinates are stored, so the caller's Point stays separate; with n points before
    // the call, the result is n.
    insertPoint(myPoints.size(), p.x, p.y);
    return myPoints.size()-1;
  }

  public void insertPoint(int index, int x, int y)
  {
    ArrayList old = startPointsChange();
    myPoints.add(index, new Point(x, y));
    endPointsChange(old);
  }

  public void removeAllPoints()
  {
    // An empty stroke returns early, so no change is reported when nothing changes.
    if (myPoints.isEmpty()) return;
    ArrayList old = startPointsChange();
    myPoints.clear();
    endPointsChange(old);
  }

  /** Replace all the points at once (as one change). */
  public void setPoints(ArrayList points)
  {
    // Point.equals compares coordinates, so an equal list of different Point objects reports no
    // change.
    if (points.equals(myPoints)) return;
    ArrayList old = startPointsChange();
    myPoints = new ArrayList();
    for (int i = 0; i < points.size(); i++)
      myPoints.add(new Point((Point)points.get(i)));
    endPointsChange(old);
  }

  private ArrayList copyPoints()
  {
    ArrayList copy = new ArrayList(myPoints.size());
    for (int i = 0; i < myPoints.size(); i++)
      copy.add(new Point((Point)myPoints.get(i)));
    return copy;
  }

  private ArrayList startPointsChange()
  {
    foredate(ChangedPoints);
    // This copy, taken before the change, becomes the old value that undo restores.
    return copyPoints();
  }

  /** The points changed: fit the bounds to them and report the change. */
  private void endPointsChange(ArrayList old)
  {
    Rectangle r = new Rectangle();
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      // The bounds cover every point: points (0,0) and (10,5) give (0,0,10,5), and a single point
      // gives a zero-size rectangle.
      if (i == 0) r.setBounds(p.x, p.y, 0, 0); else r.add(p);
    }
    // With no points the bounds are left as they were.
    if (!myPoints.isEmpty())
      setBoundsInternal(r);
    update(ChangedPoints, 0, old);
    // The parent is told so it can react to the new bounds.
    if (getParent() != null)
      getParent().childGeometryChange(this);
  }

  /** Move or scale the points along with the bounds. */
  protected void geometryChange(Rectangle prevRect)
  {
    Rectangle r = getBoundingRect();
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      // The same size means a move, so each point shifts by the offset; otherwise the points are
      // scaled from the old corner to the new one.
      if (prevRect.width == r.width && prevRect.height == r.height) {
        p.translate(r.x - prevRect.x, r.y - prevRect.y);
      } else {
        // Example: bounds (0,0,10,10) becoming (5,5,20,20) turn point (10,0) into (25,5). A zero
        // old width or height sends every point to the new left or top edge.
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
    // Old handles are deleted first, so showing the handles again does not stack them.
    selection.deleteHandles(this);
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      // Only a link's first and last handles can be picked; the others merely mark points.
      selection.createResizeHandle(this, p.x, p.y, JGoSelection.NoHandle, true)
        .setSelectable(this instanceof JGoLink && (i == 0 || i == myPoints.size()-1));
    }
  }

  public boolean hasArrowAtEnd() { return myArrowEnd; }

  public void setArrowHeads(boolean atStart, boolean atEnd)
  {
    if (myArrowStart == atStart && myArrowEnd == atEnd) return;
    foredate(ChangedArrowHeads);
    // The old value packs the start flag in bit 1 and the end flag in bit 2: start off and end on
    // gives 2.
    int old = (myArrowStart ? 1 : 0) | (myArrowEnd ? 2 : 0);
    myArrowStart = atStart;
    myArrowEnd = atEnd;
    update(ChangedArrowHeads, old, null);
  }

  /** A wider pen drawn under the stroke; null for none. */
  public void setHighlight(JGoPen pen)
  {
    JGoPen old = myHighlight;
    // Pens are compared by reference, so an equal but different pen still counts as a change.
    if (old != pen) {
      foredate(ChangedHighlight);
      myHighlight = pen;
      update(ChangedHighlight, 0, old);
    }
  }

  /** The path through the points. */
  protected GeneralPath makePolyline()
  {
    GeneralPath path = new GeneralPath();
    for (int i = 0; i < myPoints.size(); i++) {
      Point p = (Point)myPoints.get(i);
      if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
    }
    return path;
  }

  public void paint(Graphics2D g, JGoView view)
  {
    // Fewer than two points make no segment, so nothing is drawn.
    if (myPoints.size() < 2) return;
    GeneralPath path = makePolyline();
    // The highlight is drawn first so the line lies over it.
    if (myHighlight != null)
      drawPath(g, myHighlight, null, path);
    drawPath(g, getPen(), null, path);
    JGoPen pen = getPen();
    // Arrowheads are filled and outlined in the pen's colour, and skipped when there is no visible
    // pen.
    if (pen != null && pen.getStyle() != JGoPen.NONE) {
      JGoBrush fill = JGoBrush.makeStockBrush(pen.getColor());
      JGoPen outline = JGoPen.make(JGoPen.SOLID, 1, pen.getColor());
      int n = myPoints.size();
      if (myArrowStart)
        drawPath(g, outline, fill, arrowHead((Point)myPoints.get(1), (Point)myPoints.get(0)));
      if (myArrowEnd)
        drawPath(g, outline, fill, arrowHead((Point)myPoints.get(n-2), (Point)myPoints.get(n-1)));
    }
  }

  /** A triangle with its tip at "to", pointing away from "from". */
  private GeneralPath arrowHead(Point from, Point to)
  {
    double dx = to.x - from.x, dy = to.y - from.y;
    double len = Math.sqrt(dx*dx + dy*dy);
    GeneralPath path = new GeneralPath();
    // Two equal points give no direction, so an empty path is returned.
    if (len == 0) return path;
    double ux = dx/len, uy = dy/len;
    // The base centre lies ArrowLength back from the tip, and the two corners sit ArrowWidth/2
    // either side of it: from (0,0) to (10,0) the triangle is (10,0), (0,4), (0,-4).
    double bx = to.x - ux*ArrowLength, by = to.y - uy*ArrowLength;
    path.moveTo(to.x, to.y);
    path.lineTo((float)(bx - uy*ArrowWidth/2), (float)(by + ux*ArrowWidth/2));
    path.lineTo((float)(bx + uy*ArrowWidth/2), (float)(by - ux*ArrowWidth/2));
    path.closePath();
    return path;
  }

  /** Near one of the segments: within half the pen width plus a few pixels. */
  public boolean isPointInObj(Point p)
  {
    // A pen of width 4 gives a tolerance of 5; a stroke with fewer than two points is never hit.
    int fuzz = (getPen() == null ? 0 : getPen().getWidth()/2) + 3;
    for (int i = 1; i < myPoints.size(); i++) {
      Point a = (Point)myPoints.get(i-1);
      Point b = (Point)myPoints.get(i);
      if (java.awt.geom.Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= fuzz)
        return true;
    }
    return false;
  }

  public void expandRectByPenWidth(Rectangle rect)
  {
    // The margin is half the pen plus one, at least half the highlight plus one, and at least
    // ArrowLength with any arrowhead: a pen of 3 and a highlight of 8 give 5.
    int w = 1;
    if (getPen() != null) w += getPen().getWidth()/2;
    if (myHighlight != null) w = Math.max(w, myHighlight.getWidth()/2 + 1);
    if (myArrowStart || myArrowEnd) w = Math.max(w, ArrowLength);
    growRect(rect, w, w);
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      // Redo keeps its own copy of the points, so later edits do not change it.
      case ChangedPoints: e.setNewValue(copyPoints()); break;
      case ChangedArrowHeads: e.setNewValueInt((myArrowStart ? 1 : 0) | (myArrowEnd ? 2 : 0)); break;
      case ChangedHighlight: e.setNewValue(myHighlight); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      case ChangedPoints: setPoints((ArrayList)e.getValue(undo)); break;
      case ChangedArrowHeads: {
        int v = e.getValueInt(undo);
        // Unpacks the two bits packed by setArrowHeads.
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
    // den is the cross product of the two directions; zero means the lines are parallel and have
    // no single meeting point.
    double den = dax*dby - day*dbx;
    if (den == 0) return false;
    double t = ((b1x - a1x)*dby - (b1y - a1y)*dbx)/den;
    // t runs from 0 at (a1x,a1y) to 1 at (a2x,a2y); outside that range the lines meet off the
    // segment. For segment (0,0)-(10,0) and the line x=5, t is 0.5 and result is (5,0); result is
    // set only when true is returned.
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
      // Points are written as one space-separated list with x and y alternating, such as "0 0 10
      // 5".
      String points = "";
      for (int i = 0; i < myPoints.size(); i++) {
        Point p = (Point)myPoints.get(i);
        points += (i == 0 ? "" : " ") + p.x + " " + p.y;
      }
      jGoClass.setAttribute("points", points);
      jGoClass.setAttribute("arrowstart", myArrowStart ? "true" : "false");
      jGoClass.setAttribute("arrowend", myArrowEnd ? "true" : "false");
    }
    JGoPen pen = getPen();
    // Like paint, SVG drawing needs at least two points.
    if (svgDoc.SVGOutputEnabled() && myPoints.size() >= 2) {
      GeneralPath path = makePolyline();
      if (myHighlight != null)
        SVGWritePath(svgDoc, jGoElementGroup, path, myHighlight, null);
      // The line and its arrowheads are written only for a visible pen.
      if (pen != null && pen.getStyle() != JGoPen.NONE) {
        SVGWritePath(svgDoc, jGoElementGroup, path, pen, null);
        JGoBrush fill = JGoBrush.makeStockBrush(pen.getColor());
        JGoPen outline = JGoPen.make(JGoPen.SOLID, 1, pen.getColor());
        int n = myPoints.size();
        if (myArrowStart)
          SVGWritePath(svgDoc, jGoElementGroup, arrowHead((Point)myPoints.get(1), (Point)myPoints.get(0)), outline, fill);
        if (myArrowEnd)
          SVGWritePath(svgDoc, jGoElementGroup, arrowHead((Point)myPoints.get(n-2), (Point)myPoints.get(n-1)), outline, fill);
      }
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  private void SVGWritePath(DomDoc svgDoc, DomElement jGoElementGroup, GeneralPath path, JGoPen pen, JGoBrush brush)
  {
    DomElement elt = svgDoc.createElement("path");
    SVGAddPathArgs(elt, path);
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
      // The superclass reads the bounds first; setPoints then refits them to the points.
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
      ArrayList points = new ArrayList();
      StringTokenizer st = new StringTokenizer(jGoChildElement.getAttribute("points"));
      // Tokens are read in pairs; an odd count makes nextToken throw.
      while (st.hasMoreTokens())
        points.add(new Point(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
      setPoints(points);
      // The arrow flags are assigned directly, with no change reported.
      myArrowStart = jGoChildElement.getAttribute("arrowstart").equals("true");
      myArrowEnd = jGoChildElement.getAttribute("arrowend").equals("true");
    }
    return svgElement.getNextSibling();
  }

  /**
   * The length of an arrowhead from tip to base, and the width of its base, in document units.
   */
  static final int ArrowLength = 10;
  static final int ArrowWidth = 8;

  private ArrayList myPoints = new ArrayList();
  private boolean myArrowStart = false;
  private boolean myArrowEnd = false;
  private JGoPen myHighlight = null;
}
