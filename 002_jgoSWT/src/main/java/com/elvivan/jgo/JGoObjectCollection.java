/*
 * Declares the operations that change a collection of JGoObjects, on top of the read-only walk of
 * JGoObjectSimpleCollection: adding at either end or beside a position, moving to front or back,
 * removing, finding and picking at a point.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;

/**
 * A modifiable collection of JGoObjects: a document, a layer, an area, or a view.
 */
public interface JGoObjectCollection extends JGoObjectSimpleCollection
{
  public JGoListPosition addObjectAtHead(JGoObject obj);
  public JGoListPosition addObjectAtTail(JGoObject obj);
  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj);
  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj);
  public void bringObjectToFront(JGoObject obj);
  public void sendObjectToBack(JGoObject obj);
  public void removeObject(JGoObject obj);
  public JGoObject removeObjectAtPos(JGoListPosition pos);
  public JGoListPosition findObject(JGoObject obj);
  public JGoObject pickObject(Point p, boolean selectableOnly);
}
