package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoStroke;
import com.elvivan.jgo.JGoView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * A <code>JGoCylinder</code> is a drawable object (with a pen and a brush)
 * that looks like a Cylinder (either cylindrical or cable shaped).
 *
 */
public class JGoCylinder extends JGoDrawable {

  /** Undo/Redo support constant for changing MinorRadius. @see #changeValue*/
  public static final int ChangedMinorRadius = 1481;

  /** Undo/Redo support constant for changing Perspective. @see #changeValue*/
  public static final int ChangedPerspective = 1483;

  /** 
   * (Specified by JGoObject.) Copies the radius and perspective; the cached path is not shared.
   * @see JGoObject#copyObject
   */
  public JGoObject copyObject(JGoCopyEnvironment env) {
    JGoCylinder c = (JGoCylinder) super.copyObject(env);
    c.myMinorRadius = myMinorRadius;
    c.myPerspective = myPerspective;
    // The copy must not share myPath. resetPath empties the path in place, so a shared instance
    // would be cleared by either object's changes.
    c.myPath = null;
    return c;
  } //copyObject()

  public int getMinorRadius() { return myMinorRadius; }
  public void setMinorRadius(int r) {
    int old = myMinorRadius;
    // Negative radii are clamped to 0, and makePath draws a plain rectangle for 0.
    if (r < 0) r = 0;
    // Only a real change empties the path and records an undo edit holding the old value.
    if (old != r) {
      myMinorRadius = r;
      resetPath();
      update(ChangedMinorRadius, old, null);
    }
  }
  private int myMinorRadius = 10;

  public int getPerspective() { return myPerspective; }
  /** Set the perspective. 
   * @param newP TopCenter or BottomCenter give an upright cylinder, any other spot a lying one.
   */
  public void setPerspective(int newP) {
    int old = myPerspective;
    // Any value is accepted. makePath treats TopCenter and BottomCenter as one layout, LeftCenter
    // as another, and every other value as the mirror of LeftCenter.
    if (old != newP) {
      myPerspective = newP;
      resetPath();
      update(ChangedPerspective, old, null);
    }
  }
  private int myPerspective = TopCenter;

  protected void geometryChange(java.awt.Rectangle oldr) {
    super.geometryChange(oldr);
    // Any move or resize makes the cached outline stale.
    resetPath();
  }

  /** 
   * Paint the cylinder.
   */
  public void paint(Graphics2D g, JGoView view) {
    GeneralPath path = getPath(view);
    drawPath(g, getPen(), getBrush(), path);
  } //paint()

  /** Get or create the Path used for path-based drawing operations like painting. */
  GeneralPath getPath(JGoView view) {
    // The path is built lazily. An empty path (no current point) is stale, so resetPath only
    // empties it and this rebuilds it on next use.
    if (myPath == null) myPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
    if (myPath.getCurrentPoint() == null) makePath(myPath, view);
    return myPath;
  }

  /** 
   * Throw away the cached Path.
   * Call this whenever the geometry changes:
   * such as in geometryChanged, or when myMinorRadius changes.
   */
  void resetPath() {
    if (myPath != null) {
      myPath.reset(); // leaves the GeneralPath instance existing and empty, to be re-created when used
    }
  }

  /** 
   * Create the Path used for drawing/painting operations.
   */
  void makePath(GeneralPath path, JGoView view) {
    final int low = 0;
    // Both offsets are 0, so the outline fills the bounding rect exactly.
    final int roundedRectFudge = 0;

    Rectangle bounds = getBoundingRect();
    int x = bounds.x;
    int y = bounds.y;
    int w = bounds.width;
    int h = bounds.height;

    int rad = getMinorRadius();
    // With no radius, the shape is just the bounding rectangle.
    if (rad == 0) {
      int left = x + low;
      int right = x + w - low;
      int top = y + low;
      int botm = y + h - low;
      path.moveTo(left, top);
      path.lineTo(right, top);
      path.lineTo(right, botm);
      path.lineTo(left, botm);
      path.lineTo(left, top);
    } else if (getPerspective() == TopCenter ||
               getPerspective() == BottomCenter) {
      // An end ellipse cannot be taller than the box. For example, h=30 and rad=20 give rad=15 and
      // d=30, so the two ellipses meet.
      if (rad > h/2) rad = h/2;
      int d = 2*rad;
      int left = x + low;
      int right = x + w - low - roundedRectFudge;
      int top = y + low;
      int topCenter = y + rad + low;
      int botmEllipse = y + h - d - low;
      int botmCenter = y + h - rad - low - roundedRectFudge;
      // The right side runs down, then the lower half of the bottom ellipse joins on (start 0,
      // sweep -180 passes through the bottom), then the left side goes up. Last comes the whole
      // top ellipse as a separate subpath, so that end shows as a full oval.
      if (getPerspective() == TopCenter) {
        path.moveTo(right, topCenter);
        path.lineTo(right, botmCenter);
        path.append(new Arc2D.Float(left, botmEllipse, w - low - roundedRectFudge, d, 0F, -180F, Arc2D.OPEN), true);
        path.lineTo(left, topCenter);
        path.append(new Ellipse2D.Float(left, top, w - low - roundedRectFudge, d), false);
      } else {
        // This mirrors TopCenter. The upper half of the top ellipse is joined to the sides,
        // and the bottom ellipse is drawn whole.
        path.moveTo(left, botmCenter);
        path.lineTo(left, topCenter);
        path.append(new Arc2D.Float(left, top, w - low - roundedRectFudge, d, 180F, -180F, Arc2D.OPEN), true);
        path.lineTo(right, botmCenter);
        path.append(new Ellipse2D.Float(left, botmEllipse, w - low - roundedRectFudge, d), false);
      }
    } else {
      // Here the end ellipses sit at the left and right and span the full height, so the radius is
      // limited by the width.
      if (rad > w/2) rad = w/2;
      int d = 2*rad;
      int left = x + low;
      int leftCenter = x + rad + low;
      int rghtEllipse = x + w - d - low;
      int rghtCenter = x + w - rad - low - roundedRectFudge;
      int top = y + low;
      int botm = y + h - low - roundedRectFudge;
      // The top edge runs left to right, then the right half of the right ellipse joins on, then
      // the bottom edge runs back. The left ellipse is drawn whole.
      if (getPerspective() == LeftCenter) {
        path.moveTo(leftCenter, top);
        path.lineTo(rghtCenter, top);
        path.append(new Arc2D.Float(rghtEllipse, top, d, h - low - roundedRectFudge, 90F, -180F, Arc2D.OPEN), true);
        path.lineTo(leftCenter, botm);
        path.append(new Ellipse2D.Float(left, top, d, h - low - roundedRectFudge), false);
      } else {
        // This mirrors LeftCenter. The left half of the left ellipse is joined to the edges,
        // and the right ellipse is drawn whole.
        path.moveTo(rghtCenter, botm);
        path.lineTo(leftCenter, botm);
        path.append(new Arc2D.Float(left, top, d, h - low - roundedRectFudge, 270F, -180F, Arc2D.OPEN), true);
        path.lineTo(rghtCenter, top);
        path.append(new Ellipse2D.Float(rghtEllipse, top, d, h - low - roundedRectFudge), false);
      }
    }

  } //makePath()

  /** (Overrides this JGoObject's method.) 
   * Return true only if the point is in the drawn cylinder.
   * @see JGoObject#isPointInObj
   */
  public boolean isPointInObj(Point p) {
    // The cheap bounding test runs first. The path test then rejects the corners outside the
    // curved ends.
    if (!super.isPointInObj(p)) return false;
    // makePath never reads the view, so null is acceptable here.
    GeneralPath path = getPath(null);
    return path.contains(p.x, p.y);  // works even for points outside of bounds
  }

  //------------------------------------------------------
  /**
   * Get the nearest intersection of an "infinite" line through (<code>x1</code>, <code>y1</code>) and (<code>x2</code>, <code>y2</code>).
   * @param x1 the x-coordinate of the starting point of the line
   * @param y1 the y-coordinate of the starting point of the line
   * @param x2 the x-coordinate of the ending point of the line
   * @param y2 the y-coordinate of the ending point of the line
   * @param intersection a Point which will be filled with the intersection's coordinates, if one is found
   * @return the nearest (to the starting point) intersection of the line with the object if one can be found, otherwise <b>false</b>.
   * @see #getNearestIntersectionPoint
   */
  public boolean getNearestIntersectionPoint(int x1, int y1, int x2, int y2, Point intersection) {
    // Half the pen width, rounded up (width 3 gives 2), pads the box so that the hit lands on the
    // stroke's outer edge. With no pen, 1 is used.
    int halfPenWidth = (getPen() != null ? (getPen().getWidth()+1)/2 : 1);
    Rectangle bounds = getBoundingRect();
    int x = bounds.x - halfPenWidth;
    int y = bounds.y - halfPenWidth;
    int w = bounds.width + 2*halfPenWidth;
    int h = bounds.height + 2*halfPenWidth;

    // determine the two line segments and the two arcs that construct the outline path
    int rad = getMinorRadius();
    int rx1, ry1, rx2, ry2, rx3, ry3, rx4, ry4;
    int ax1, ay1, rw1, rh1, ax2, ay2, rw2, rh2;
    float rs1, rs2, re1, re2;
    // This mirrors makePath on the padded box. It uses two straight sides and only the
    // outward-facing half of each end ellipse, the outer silhouette.
    if (getPerspective() == TopCenter ||
        getPerspective() == BottomCenter) {
      if (rad > h/2) rad = h/2;
      int d = 2*rad;
      int left = x;
      int right = x + w;
      int top = y;
      int topCenter = y + rad;
      int botmEllipse = y + h - d;
      int botmCenter = y + h - rad;
      rx1 = right;
      ry1 = topCenter;
      rx2 = right;
      ry2 = botmCenter;
      rx3 = left;
      ry3 = botmCenter;
      rx4 = left;
      ry4 = topCenter;
      if (getPerspective() == TopCenter) {
        ax1 = left;
        ay1 = botmEllipse;
        rw1 = w;
        rh1 = d;
        rs1 = 0F;
        re1 = -180F;
        ax2 = left;
        ay2 = top;
        rw2 = w;
        rh2 = d;
        rs2 = 180F;
        re2 = -180F;
      } else {
        ax1 = left;
        ay1 = top;
        rw1 = w;
        rh1 = d;
        rs1 = 180F;
        re1 = -180F;
        ax2 = left;
        ay2 = botmEllipse;
        rw2 = w;
        rh2 = d;
        rs2 = 0F;
        re2 = -180F;
      }
    } else {
      if (rad > w/2) rad = w/2;
      int d = 2*rad;
      int left = x;
      int leftCenter = x + rad;
      int rghtEllipse = x + w - d;
      int rghtCenter = x + w - rad;
      int top = y;
      int botm = y + h;
      rx1 = leftCenter;
      ry1 = top;
      rx2 = rghtCenter;
      ry2 = top;
      rx3 = rghtCenter;
      ry3 = botm;
      rx4 = leftCenter;
      ry4 = botm;
      if (getPerspective() == LeftCenter) {
        ax1 = rghtEllipse;
        ay1 = top;
        rw1 = d;
        rh1 = h;
        rs1 = 270F;
        re1 = -180F;
        ax2 = left;
        ay2 = top;
        rw2 = d;
        rh2 = h;
        rs2 = 90F;
        re2 = -180F;
      } else {
        ax1 = left;
        ay1 = top;
        rw1 = d;
        rh1 = h;
        rs1 = 90F;
        re1 = -180F;
        ax2 = rghtEllipse;
        ay2 = top;
        rw2 = d;
        rh2 = h;
        rs2 = 270F;
        re2 = -180F;
      }
    }

    // now determine the nearest intersection of each, and save the result if it is nearer than the previous minimum
    Point isect = new Point();  // need temporary intersection because earlier calculations could have succeeded
    float dist;
    // This sentinel exceeds any squared distance. If it survives, nothing was hit. Squared
    // distances are compared, so no square root is needed.
    float min_dist = 1.0E21F;
    int ptx = 0;
    int pty = 0;

    if (JGoStroke.getNearestIntersectionOnLine(rx1, ry1, rx2, ry2, x1, y1, x2, y2, isect)) {
      dist = (isect.x - x1)*(isect.x - x1) + (isect.y - y1)*(isect.y - y1);
      if (dist < min_dist) {
        min_dist = dist;
        ptx = isect.x;
        pty = isect.y;
      }
    }
    if (JGoStroke.getNearestIntersectionOnLine(rx3, ry3, rx4, ry4, x1, y1, x2, y2, isect)) {
      dist = (isect.x - x1)*(isect.x - x1) + (isect.y - y1)*(isect.y - y1);
      if (dist < min_dist) {
        min_dist = dist;
        ptx = isect.x;
        pty = isect.y;
      }
    }
    // The sweep is passed as -re1 = +180, so the arc spans arcStart..arcStart+180 in GetAngle's
    // degrees. For example, start 0 covers 0..180, the lower half on screen.
    if (getNearestIntersectionOnArc(ax1, ay1, rw1, rh1, x1, y1, x2, y2, isect, rs1, -re1))
    {
      dist = (isect.x - x1)*(isect.x - x1) + (isect.y - y1)*(isect.y - y1);
      if (dist < min_dist) {
        min_dist = dist;
        ptx = isect.x;
        pty = isect.y;
      }
    }
    if (getNearestIntersectionOnArc(ax2, ay2, rw2, rh2, x1, y1, x2, y2, isect, rs2, -re2))
    {
      dist = (isect.x - x1)*(isect.x - x1) + (isect.y - y1)*(isect.y - y1);
      if (dist < min_dist) {
        min_dist = dist;
        ptx = isect.x;
        pty = isect.y;
      }
    }

    // When nothing is hit, the output point is left at (0,0) and false is returned.
    intersection.x = ptx;
    intersection.y = pty;
    return (min_dist < 1.0E21F); // true if one was found
  }  // getNearestIntersectionPoint

  /**
   * @exclude
   * Get the nearest intersection of an "infinite" line through (<code>x1</code>, <code>y1</code>) and (<code>x2</code>, <code>y2</code>), with an arc.
   * @param ax the x-coordinate of the upper left of the ellipse bounding rectangle
   * @param ay the y-coordinate of the upper left of the ellipse bounding rectangle
   * @param aw the width of the ellipse bounding rectangle
   * @param ah the height of the ellipse bounding rectangle
   * @param x1 the x-coordinate of the starting point of the line
   * @param y1 the y-coordinate of the starting point of the line
   * @param x2 the x-coordinate of the ending point of the line
   * @param y2 the y-coordinate of the ending point of the line
   * @param intersection a Point which will be filled with the intersection's coordinates, if one is found
   * @param arcStart Starting angle in degrees for start of arc.
   * @param arcSweepDir The angular extent of the arc. May be negative.
   * @return the nearest (to the starting point) intersection of the line with the arc if one can be found, otherwise false.
   * @see #getNearestIntersectionPoint
   */
  public static boolean getNearestIntersectionOnArc(int ax, int ay, int aw, int ah, int x1, int y1, int x2, int y2, Point intersection, float arcStart, float arcSweepDir) {
    // These are the semi-axes. aw/2 is integer division, so aw=7 gives a=3.
    float a = aw/2;
    float b = ah/2;
    float cx = ax + a;
    float cy = ay + b;
    float arcStartL = 0;
    float arcLength = 0;
    // A negative sweep is turned into a start plus a positive length. For example, start 0 with
    // sweep -180 becomes start -180 with length 180.
    if (arcSweepDir < 0) {
      arcStartL = arcStart + arcSweepDir;
      arcLength = -arcSweepDir;
    } else {
      arcStartL = arcStart;
      arcLength = arcSweepDir;
    }
    float ptx1, ptx2, pty1, pty2;
    if (x1 != x2) { // general case
      // The slope comes out the same whichever endpoint is on the left.
      float m = ((x1 > x2) ? (float)(y1-y2)/(float)(x1-x2) : (float)(y2-y1)/(float)(x2-x1)); // slope
      // bb is the line's intercept measured from the ellipse centre: y - cy = m(x - cx) + bb.
      float bb = y1-cy-m*(x1-cx);
      // If the line misses the ellipse, the root is NaN. Every later comparison is then false, so
      // the method returns false.
      float root = (float)Math.sqrt((a*a)*(m*m) + (b*b) - (bb*bb));
      ptx1 = ((-(a*a)*m*bb+a*b*root)/((b*b)+(a*a)*(m*m)))+cx;
      ptx2 = ((-(a*a)*m*bb-a*b*root)/((b*b)+(a*a)*(m*m)))+cx;
      pty1 = m*(ptx1-cx)+bb+cy;
      pty2 = m*(ptx2-cx)+bb+cy;

      float angle1 = GetAngle(ptx1-cx, pty1-cy);
      float angle2 = GetAngle(ptx2-cx, pty2-cy);
      // need to convert these into a greater range of values
      if (angle1 < arcStartL) angle1 += 360;
      if (angle2 < arcStartL) angle2 += 360;
      if (angle1 > arcStartL + arcLength) angle1 -= 360;
      if (angle2 > arcStartL + arcLength) angle2 -= 360;

      boolean included1 = (angle1 >= arcStartL && angle1 <= arcStartL+arcLength);
      boolean included2 = (angle2 >= arcStartL && angle2 <= arcStartL+arcLength);

      if (included1 && included2) { // both points are in range - use the one closest to x1
        // When both points lie on the arc, the one with the smaller squared distance to (x1,y1)
        // wins.
        if (Math.abs((x1-ptx1)*(x1-ptx1)) + Math.abs((y1-pty1)*(y1-pty1)) < Math.abs((x1-ptx2)*(x1-ptx2)) + Math.abs((y1-pty2)*(y1-pty2))) {
          intersection.x = (int)ptx1;
          intersection.y = (int)pty1;
          return true;
        }
        intersection.x = (int)ptx2;
        intersection.y = (int)pty2;
        return true;
      } else if (included1 && !included2) { // only point 1 is in range
        intersection.x = (int)ptx1;
        intersection.y = (int)pty1;
        return true;
      } else if (!included1 && included2) { // only point 2 is in range
        intersection.x = (int)ptx2;
        intersection.y = (int)pty2;
        return true;
      }
    } else { // a vertical line - intersections will have an x value of x1
      ptx1 = x1;
      // For a vertical line, y = cy ± b*sqrt(1 - (x-cx)²/a²). An x beyond the ellipse gives NaN,
      // and so no hit.
      pty1 = (float)Math.sqrt((b*b) - (b*b)/(a*a)*((ptx1-cx)*(ptx1-cx)))+cy;
      pty2 = cy-((float)Math.sqrt((b*b) - (b*b)/(a*a)*((ptx1-cx)*(ptx1-cx))));

      float angle1 = GetAngle(ptx1-cx, pty1-cy);
      float angle2 = GetAngle(ptx1-cx, pty2-cy);
      // need to convert these into a greater range of values
      if (angle1 < arcStartL) angle1 += 360;
      if (angle2 < arcStartL) angle2 += 360;
      if (angle1 > arcStartL + arcLength) angle1 -= 360;
      if (angle2 > arcStartL + arcLength) angle2 -= 360;

      boolean included1 = (angle1 >= arcStartL && angle1 <= arcStartL+arcLength);
      boolean included2 = (angle2 >= arcStartL && angle2 <= arcStartL+arcLength);

      if (included1 && included2) {// both points are in range
        // given the line, use the one closer to y1
        if (Math.abs(pty1-y1) < Math.abs(pty2-y1)) {
          intersection.x = x1;
          intersection.y = (int)pty1;
          return true;
        }
        intersection.x = x1;
        intersection.y = (int)pty2;
        return true;
      } else if (included1 && !included2) { // only point 1 is in range
        intersection.x = x1;
        intersection.y = (int)pty1;
        return true;
      } else if (!included1 && included2) { // only point 2 is in range
        intersection.x = x1;
        intersection.y = (int)pty2;
        return true;
      }
    }
    intersection.x = 0;
    intersection.y = 0;
    return false;
  } //getNearestIntersectionOnArc

  /**
   * Returns degrees in [0,360) from the +x axis with y growing downward, so (0,1) gives 90 and
   * (0,-1) gives 270. (0,0) yields 270.
   */
  static float GetAngle(float deltaX, float deltaY) {
    float angle = 0.0f;
    if (deltaX == 0.0f) {
      if (deltaY > 0.0f) angle = 90.0f;
      else angle = 270.0f;
    } else if (deltaY == 0.0f) {
      if (deltaX > 0.0f) angle = 0.0f;
      else angle = 180.0f;
    } else {
      angle = (float)(Math.atan(Math.abs(deltaY/deltaX)) * 180.0/Math.PI);
      if (deltaX < 0.0f) {
        if (deltaY < 0.0f) angle = 180.0f + angle;
        else angle = 180.0f - angle;
      }
      else if (deltaY < 0.0f) angle = 360.0f - angle;
    }
    return angle;
  }

  /**
   * Undo/Redo support.  The only cases handled specially are minorRadius and perspective.
   * @exclude
   */
  public void copyNewValueForRedo(JGoDocumentChangedEdit e) {
    // The current value is stored as the edit's new value so that redo can reapply it.
    switch (e.getFlags()) {
      case ChangedMinorRadius: e.setNewValueInt(getMinorRadius()); break;
      case ChangedPerspective: e.setNewValueInt(getPerspective()); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  /**
   * Undo/Redo support.  The only cases handled specially are minorRadius and perspective.
   * @exclude
   */
  public void changeValue(JGoDocumentChangedEdit e, boolean undo) {
    // The two own properties are restored through their setters. Other changes go to the
    // superclass, and the cached path is emptied afterwards so the outline matches the restored
    // state.
    switch (e.getFlags()) {
      case ChangedMinorRadius: setMinorRadius(e.getValueInt(undo)); break;
      case ChangedPerspective: setPerspective(e.getValueInt(undo)); break;
      case ChangedGeometry: super.changeValue(e, undo); resetPath(); break; // geometry change
      default: super.changeValue(e, undo); resetPath(); break;
    }
  }

  //------------------------------------------------------

  /* SVG Output/Input stuff follows */

  /**
   * @exclude
   */
  public void SVGWriteObject(DomDoc document, DomElement parent_node) {
    // The extra attributes are written only when JGo XML output is on. The superclass always
    // writes its own data.
    if (document.JGoXMLOutputEnabled()) {
      // Create a DomElement representing this object and link it into document structure:
      DomElement me = document.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.JGoCylinder",parent_node);
      //fill in the new DomElement representing this object
      me.setAttribute("minorradius", Integer.toString(myMinorRadius));

      me.setAttribute("perspective", Integer.toString(myPerspective));
    }

    // let the superclass write its own data:
    super.SVGWriteObject(document,parent_node);
  }

  /**
   * @exclude
   */
  public DomNode SVGReadObject(DomDoc document,JGoDocument new_doc,DomElement coming_from,DomElement readme) {
    //Reconstruct this object data from readme:
    if ((readme != null) ) {
      // we really have something to read, so...
      myMinorRadius = Integer.parseInt(readme.getAttribute("minorradius"));
      myPerspective = Integer.parseInt(readme.getAttribute("perspective"));

      // This object's element precedes the superclass's, matching SVGWriteObject, so the
      // superclass reads from the next JGo class sibling.
      super.SVGReadObject(document,new_doc,coming_from,readme.getNextSiblingJGoClassElement());
    }

    // Returns the node after coming_from, even when readme is null.
    return coming_from.getNextSibling(); //return who to read next
  }

  /**
   * Transient, so it is not serialized. getPath recreates it from null on first use.
   */
  private transient GeneralPath myPath = null;

} //JGoCylinder
