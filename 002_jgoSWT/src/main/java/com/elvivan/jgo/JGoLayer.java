/*
 * Keeps a document's top-level objects in a JGoObjList, in the order they are painted. Inserting
 * and removing notify the document before and after the list changes. They also set the object's
 * layer and tell the object its owner changed, in a fixed order. The document links the layers
 * through the package-level next and previous fields. Changing visibility or modifiability sends
 * LAYER_CHANGED.
 */
package com.elvivan.jgo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;

/**
 * A layer of a JGoDocument: an ordered list of top-level objects, painted
 * in order, with its own visibility, modifiability and transparency.
 */
public class JGoLayer implements JGoObjectCollection, Serializable
{
  /**
   * Package-private, so layers are made inside the package with their document.
   */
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
    if (myVisible != b) {
      myVisible = b;
      // An event is sent only when the value actually changes; visibility and modifiability send
      // the same LAYER_CHANGED hint for this layer.
      myDocument.fireUpdate(JGoDocumentEvent.LAYER_CHANGED, 0, this, b ? 0 : 1, null);
    }
  }

  /** Any object the application names this layer by. */
  public Object getIdentifier() { return myIdentifier; }
  public void setIdentifier(Object id) { myIdentifier = id; }

  public boolean isModifiable() { return myModifiable; }
  public void setModifiable(boolean b)
  {
    if (myModifiable != b) {
      myModifiable = b;
      myDocument.fireUpdate(JGoDocumentEvent.LAYER_CHANGED, 0, this, b ? 0 : 1, null);
    }
  }

  /**
   * Move the top-level objects of the collection from where they are into this layer; links go
   * into linksLayer (if not null) unless reparentLinks. Returns the objects that were moved.
   */
  public ArrayList addCollection(JGoObjectSimpleCollection coll, boolean reparentLinks, JGoLayer linksLayer)
  {
    ArrayList objs = new ArrayList();
    // getNextObjectPosAtTop skips parts, so only top-level objects are gathered.
    for (JGoListPosition pos = coll.getFirstObjectPos(); pos != null; pos = coll.getNextObjectPosAtTop(pos))
      objs.add(coll.getObjectAtPos(pos));
    return addCollection(objs, reparentLinks, linksLayer);
  }

  public ArrayList addCollection(Collection coll, boolean reparentLinks, JGoLayer linksLayer)
  {
    ArrayList moved = new ArrayList();
    for (Iterator it = coll.iterator(); it.hasNext(); ) {
      JGoObject obj = (JGoObject)it.next();
      // Duplicates are skipped. Objects already in their destination are still put in the returned
      // list, even though they are not moved.
      if (moved.contains(obj))
        continue;
      moved.add(obj);
      // For example, with reparentLinks false and a linksLayer given, a JGoLink goes to linksLayer
      // while every other object comes here.
      JGoLayer dest = (obj instanceof JGoLink && !reparentLinks && linksLayer != null) ? linksLayer : this;
      JGoObjectCollection owner = obj.getOwner();
      if (owner == dest)
        continue;
      if (owner != null)
        JGoDocument.moveOut(owner, obj, myDocument);
      dest.addObjectAtTail(obj);
    }
    return moved;
  }

  // ---------------------------------------------------------------- the collection

  public int getNumObjects() { return myObjects.getNumObjects(); }
  public boolean isEmpty() { return myObjects.isEmpty(); }

  public JGoListPosition addObjectAtHead(JGoObject obj)
  {
    // Head and tail both pass a null position and differ only in the before flag that insert hands
    // to JGoObjList.
    return insertObjectAfter(null, obj);
  }

  public JGoListPosition addObjectAtTail(JGoObject obj)
  {
    return insertObjectBefore(null, obj);
  }

  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj)
  {
    return insert(pos, obj, true);
  }

  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj)
  {
    return insert(pos, obj, false);
  }

  /**
   * Add a loose top-level object, or re-order one of this layer's objects; an object
   * in another layer of the same document is moved to this one.
   */
  private JGoListPosition insert(JGoListPosition pos, JGoObject obj, boolean before)
  {
    // Parts with a parent and objects in a view are refused with null.
    if (obj == null || obj.getParent() != null || obj.getView() != null)
      return null;
    JGoLayer oldLayer = obj.getLayer();
    // Objects from a layer of another document are refused.
    if (oldLayer != null && oldLayer.getDocument() != myDocument)
      return null;
    if (oldLayer == this) {
      // An object already at the given position stays put and keeps that position.
      if (pos != null && pos.obj == obj)
        return pos;
      // Re-ordering within this layer is reported as a reorder, not as a removal and an insertion.
      myDocument.fireReorder(obj, this, myObjects.moveObject(pos, obj, before));
      return obj.getObjectPos();
    }
    if (oldLayer != null)
      JGoDocument.moveOut(oldLayer, obj, myDocument);
    // The notice goes out before the list changes. The layer is set and ownerChange called before
    // fireInsertion, so listeners find the object already in this layer.
    myDocument.fireForedateUpdate(JGoDocumentEvent.INSERTED, 0, obj);
    JGoListPosition p = myObjects.insertObject(pos, obj, before);
    obj.setLayer(this);
    obj.ownerChange(null, myDocument, obj);
    myDocument.fireInsertion(obj, this);
    obj.ownerAttached(true);
    return p;
  }

  public void bringObjectToFront(JGoObject obj)
  {
    // The last object is painted last, so it ends up in front.
    addObjectAtTail(obj);
  }

  public void sendObjectToBack(JGoObject obj)
  {
    addObjectAtHead(obj);
  }

  /** Remove the object from this layer; a part of one of its objects is removed from its parent. */
  public void removeObject(JGoObject obj)
  {
    if (obj == null || obj.getLayer() != this) return;
    // A part is removed by its parent, not by the layer list.
    if (obj.getParent() != null)
      obj.getParent().removeObject(obj);
    else
      removeObjectAtPos(obj.getObjectPos());
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    // A null position, a part, or an object of another layer gives null.
    if (pos == null || pos.obj.getParent() != null || pos.obj.getLayer() != this)
      return null;
    JGoObject obj = pos.obj;
    myDocument.fireForedateUpdate(JGoDocumentEvent.REMOVED, 0, obj);
    // The following object is saved before unlinking and passed to fireRemoval.
    JGoObject next = (pos.next == null ? null : pos.next.obj);
    myObjects.removeObjectAtPos(pos);
    obj.setLayer(null);
    obj.ownerChange(myDocument, null, obj);
    myDocument.fireRemoval(obj, this, next);
    obj.ownerAttached(false);
    return obj;
  }

  public JGoListPosition getFirstObjectPos() { return myObjects.getFirstObjectPos(); }
  public JGoListPosition getLastObjectPos() { return myObjects.getLastObjectPos(); }

  public JGoListPosition getNextObjectPos(JGoListPosition pos)
  {
    return JGoArea.getNextObjectPos(pos, null);
  }

  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos)
  {
    // From a part, this climbs to its top-level ancestor and returns the position after that
    // ancestor; a null position gives null.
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
    // The search starts from the last, frontmost object.
    return JGoArea.pickObject(getLastObjectPos(), p, selectableOnly);
  }

  private JGoDocument myDocument;
  JGoLayer myNextLayer;
  JGoLayer myPrevLayer;
  private boolean myVisible = true;
  private boolean myModifiable = true;
  private Object myIdentifier;
  private JGoObjList myObjects = new JGoObjList(true);
}
