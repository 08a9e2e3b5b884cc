package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * JGoArea is a group of child objects that move, paint and copy as one.
 */
public class JGoArea extends JGoObject implements JGoObjectCollection
{
  public JGoArea()
  {
    super();
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** Copy the children of this area into the new area. */
  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** Position the children after one of them (or this area, when null) changed. */
  public void layoutChildren(JGoObject childchanged)
  {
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

  public Rectangle computeBoundingRect()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObjectSimpleCollection addCollection(JGoObjectSimpleCollection coll, boolean reparentLinks, JGoLayer linksLayer)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- the collection

  public int getNumObjects() { return myObjects.getNumObjects(); }
  public boolean isEmpty() { return myObjects.isEmpty(); }

  public JGoListPosition addObjectAtHead(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoListPosition addObjectAtTail(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void bringObjectToFront(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void sendObjectToBack(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void removeObject(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoListPosition getFirstObjectPos() { return myObjects.getFirstObjectPos(); }
  public JGoListPosition getLastObjectPos() { return myObjects.getLastObjectPos(); }

  public JGoListPosition getNextObjectPos(JGoListPosition pos)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) { return myObjects.getNextObjectPos(pos); }
  public JGoListPosition getPrevObjectPos(JGoListPosition pos) { return myObjects.getPrevObjectPos(pos); }
  public JGoObject getObjectAtPos(JGoListPosition pos) { return myObjects.getObjectAtPos(pos); }
  public JGoListPosition findObject(JGoObject obj) { return myObjects.findObject(obj); }

  public JGoObject pickObject(Point p, boolean selectableOnly)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoObjList myObjects = new JGoObjList(true);
}
