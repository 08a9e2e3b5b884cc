package com.elvivan.jgo;

import java.awt.AlphaComposite;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A layer of a JGoDocument: an ordered list of top-level objects, painted
 * in order, with its own visibility, modifiability and transparency.
 */
public class JGoLayer implements JGoObjectCollection, Serializable
{
  JGoLayer(JGoDocument doc)
  {
    myDocument = doc;
  }

  public JGoDocument getDocument() { return myDocument; }

  public JGoLayer getNextLayer() { return myNextLayer; }
  public JGoLayer getPrevLayer() { return myPrevLayer; }

  public boolean isVisible() { return myVisible; }
  public void setVisible(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isModifiable() { return myModifiable; }
  public void setModifiable(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public Object getIdentifier() { return myIdentifier; }
  public void setIdentifier(Object id) { myIdentifier = id; }

  public int getCompositeRule() { return myCompositeRule; }
  public float getTransparency() { return myTransparency; }
  public void setTransparency(float f)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObjectSimpleCollection addCollection(JGoObjectSimpleCollection coll, boolean reparentLinks, JGoLayer linksLayer)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public ArrayList pickObjects(Point p, boolean selectableOnly, ArrayList coll, int max)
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
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    if (obj instanceof JGoArea && !((JGoArea)obj).isEmpty())
      return ((JGoArea)obj).getFirstObjectPos();
    while (pos.next == null) {
      JGoArea parent = obj.getParent();
      if (parent == null) break;
      pos = parent.getObjectPos();
      obj = parent;
    }
    return pos.next;
  }

  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos)
  {
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    while (obj.getParent() != null) {
      pos = obj.getParent().getObjectPos();
      obj = obj.getParent();
    }
    return pos.next;
  }

  public JGoListPosition getPrevObjectPos(JGoListPosition pos) { return myObjects.getPrevObjectPos(pos); }
  public JGoObject getObjectAtPos(JGoListPosition pos) { return myObjects.getObjectAtPos(pos); }
  public JGoListPosition findObject(JGoObject obj) { return myObjects.findObject(obj); }

  public JGoObject pickObject(Point p, boolean selectableOnly)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoDocument myDocument;
  JGoLayer myNextLayer;
  JGoLayer myPrevLayer;
  private boolean myVisible = true;
  private boolean myModifiable = true;
  private Object myIdentifier;
  private int myCompositeRule = AlphaComposite.SRC_OVER;
  private float myTransparency = 1.0f;
  private JGoObjList myObjects = new JGoObjList(true);
}
