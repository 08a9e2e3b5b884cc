package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * JGoStroke is a polyline, optionally with arrowheads at either end.
 */
public class JGoStroke extends JGoDrawable
{
  public static final int ChangedAddPoint = 201;
  public static final int ChangedRemovePoint = 202;
  public static final int ChangedModifiedPoint = 203;
  public static final int ChangedAllPoints = 204;
  public static final int ChangedArrowHeads = 205;

  public JGoStroke()
  {
    super();
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int getNumPoints() { return myPoints.size(); }

  public Point getPoint(int i) { return new Point((Point)myPoints.get(i)); }

  public int getStartX() { return ((Point)myPoints.get(0)).x; }
  public int getStartY() { return ((Point)myPoints.get(0)).y; }
  public int getEndX() { return ((Point)myPoints.get(myPoints.size()-1)).x; }
  public int getEndY() { return ((Point)myPoints.get(myPoints.size()-1)).y; }

  public int addPoint(Point p)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int addPoint(int x, int y)
  {
    return addPoint(new Point(x, y));
  }

  public void insertPoint(int index, int x, int y)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setPoint(int index, int x, int y)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setPoint(int index, Point p)
  {
    setPoint(index, p.x, p.y);
  }

  public void removePoint(int index)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void removeAllPoints()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean hasArrowAtStart() { return myArrowStart; }
  public boolean hasArrowAtEnd() { return myArrowEnd; }

  public void setArrowHeads(boolean atStart, boolean atEnd)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoPen getHighlight() { return myHighlight; }
  public void setHighlight(JGoPen pen)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isPointInObj(Point p)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void expandRectByPenWidth(Rectangle rect)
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

  /** The intersection of the segment (a1,a2)-(b1,b2) with the line (c1,c2)-(d1,d2) nearest to (a1,a2). */
  public static boolean getNearestIntersectionOnLine(int a1x, int a1y, int a2x, int a2y,
                                                     int b1x, int b1y, int b2x, int b2y, Point result)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  ArrayList myPoints = new ArrayList();
  private boolean myArrowStart = false;
  private boolean myArrowEnd = false;
  private JGoPen myHighlight = null;
}
