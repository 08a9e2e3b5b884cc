package com.elvivan.jgo;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * JGoDocument holds the objects shown by JGoViews, in layers. It tells its
 * listeners about every change, before and after it happens, and records the
 * changes made inside transactions, so that they can be rolled back or undone.
 */
public class JGoDocument implements JGoObjectCollection, Serializable
{
  public JGoDocument()
  {
    myFirstLayer = new JGoLayer(this);
    myLastLayer = myFirstLayer;
    myDefaultLayer = myFirstLayer;
    myLinksLayer = myFirstLayer;
  }

  // ---------------------------------------------------------------- properties

  public RGB getPaperColor() { return myPaperColor; }
  public void setPaperColor(RGB c)
  {
    RGB old = myPaperColor;
    if (!old.equals(c)) {
      myPaperColor = c;
      fireUpdate(JGoDocumentEvent.PAPER_COLOR_CHANGED, 0, null, 0, old);
    }
  }

  public boolean isModifiable() { return myModifiable; }
  public void setModifiable(boolean b)
  {
    if (myModifiable != b) {
      myModifiable = b;
      fireUpdate(JGoDocumentEvent.MODIFIABLE_CHANGED, 0, null, b ? 0 : 1, null);
    }
  }

  public void setModified(boolean b)
  {
    if (myModified != b) {
      myModified = b;
      fireUpdate(JGoDocumentEvent.MODIFIED_CHANGED, 0, null, b ? 0 : 1, null);
    }
  }

  /** While updates are suspended, no events are sent and no changes recorded; resuming repaints everything. */
  public void setSuspendUpdates(boolean b)
  {
    if (mySuspendUpdates != b) {
      mySuspendUpdates = b;
      if (!b) {
        for (JGoLayer layer = myFirstLayer; layer != null; layer = layer.getNextLayer())
          for (JGoListPosition pos = layer.getFirstObjectPos(); pos != null; pos = pos.next)
            updateDocumentSize(pos.obj);
        fireUpdate(JGoDocumentEvent.UPDATE_ALL, 0, null, 0, null);
      }
    }
  }

  /** Repaint the views of this document. */
  public void update()
  {
    fireUpdate(JGoDocumentEvent.UPDATE_ALL, 0, null, 0, null);
  }

  public boolean isMaintainsPartID() { return myMaintainsPartID; }
  public void setMaintainsPartID(boolean b) { myMaintainsPartID = b; }

  public boolean isSkipsUndoManager() { return mySkipsUndoManager; }
  public void setSkipsUndoManager(boolean b) { mySkipsUndoManager = b; }

  public void copyPropertiesFrom(JGoDocument other)
  {
    myPaperColor = other.getPaperColor();
  }

  /** Record the paper colour as it is now, for redo. */
  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    if (e.getHint() == JGoDocumentEvent.PAPER_COLOR_CHANGED)
      e.setNewValue(getPaperColor());
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    if (e.getHint() == JGoDocumentEvent.PAPER_COLOR_CHANGED)
      setPaperColor((RGB)e.getValue(undo));
  }

  // ---------------------------------------------------------------- extent

  /** The size of the area the objects have taken up, from getDocumentTopLeft on. */
  public Dimension getDocumentSize()
  {
    return new Dimension(myDocSize.width, myDocSize.height);
  }

  /** The top-left of the area the objects have taken up; (0,0) unless an object lay further up or left. */
  public Point getDocumentTopLeft()
  {
    return new Point(myDocTopLeft.x, myDocTopLeft.y);
  }

  /** The union of the bounds of all objects, or an empty rectangle at (0,0) when there are none. */
  public Rectangle computeBounds()
  {
    Rectangle result = null;
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos)) {
      Rectangle r = JGoObject.copyRect(pos.obj.getBoundingRect());
      pos.obj.expandRectByPenWidth(r);
      if (result == null) result = r; else result.add(r);
    }
    return (result == null ? new Rectangle(0, 0, 0, 0) : result);
  }

  /** Grow the document's extent to hold the object. */
  public void updateDocumentSize(JGoObject obj)
  {
    Rectangle r = JGoObject.copyRect(obj.getBoundingRect());
    obj.expandRectByPenWidth(r);
    int right = Math.max(myDocTopLeft.x + myDocSize.width, r.x + r.width);
    int bottom = Math.max(myDocTopLeft.y + myDocSize.height, r.y + r.height);
    if (r.x < myDocTopLeft.x || r.y < myDocTopLeft.y) {
      Point old = new Point(myDocTopLeft.x, myDocTopLeft.y);
      myDocTopLeft.x = Math.min(myDocTopLeft.x, r.x);
      myDocTopLeft.y = Math.min(myDocTopLeft.y, r.y);
      myDocSize.width = right - myDocTopLeft.x;
      myDocSize.height = bottom - myDocTopLeft.y;
      fireUpdate(JGoDocumentEvent.DOCUMENT_TOP_LEFT_CHANGED, 0, null, 0, old);
    } else if (right > myDocTopLeft.x + myDocSize.width || bottom > myDocTopLeft.y + myDocSize.height) {
      Dimension old = new Dimension(myDocSize.width, myDocSize.height);
      myDocSize.width = right - myDocTopLeft.x;
      myDocSize.height = bottom - myDocTopLeft.y;
      fireUpdate(JGoDocumentEvent.DOCUMENT_SIZE_CHANGED, 0, null, 0, old);
    }
  }

  // ---------------------------------------------------------------- listeners and changes

  public void addDocumentListener(JGoDocumentListener l)
  {
    if (!myListeners.contains(l))
      myListeners.add(l);
  }

  public void removeDocumentListener(JGoDocumentListener l)
  {
    myListeners.remove(l);
  }

  /**
   * Tell the listeners that a change happened; changes of objects, insertions and
   * removals are recorded for undo as well. prevInt and prevVal are the old value.
   */
  public void fireUpdate(int hint, int flags, Object object, int prevInt, Object prevVal)
  {
    fire(new JGoDocumentEvent(this, hint, flags, object, prevInt, prevVal));
  }

  /** Tell the listeners that a change is about to happen. */
  public void fireForedateUpdate(int hint, int flags, Object object)
  {
    if (mySuspendUpdates) return;
    JGoDocumentEvent evt = new JGoDocumentEvent(this, hint, flags, object, 0, null);
    evt.setBeforeChanging(true);
    Object[] listeners = myListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
      ((JGoDocumentListener)listeners[i]).documentChanged(evt);
  }

  private void fire(JGoDocumentEvent evt)
  {
    if (mySuspendUpdates) return;
    int hint = evt.getHint();
    if (hint == JGoDocumentEvent.INSERTED || hint == JGoDocumentEvent.REMOVED || hint == JGoDocumentEvent.CHANGED
        || hint == JGoDocumentEvent.PAPER_COLOR_CHANGED || hint > JGoDocumentEvent.MODIFIABLE_CHANGED) {
      if (hint == JGoDocumentEvent.CHANGED && evt.getFlags() == JGoObject.ChangedGeometry)
        updateDocumentSize((JGoObject)evt.getObject());
      JGoUndoManager recorder = getRecorder();
      if (recorder != null && !mySkipsUndoManager &&
          !(evt.getObject() instanceof JGoObject && ((JGoObject)evt.getObject()).skipsUndoManager()))
        recorder.documentChanged(evt);
      setModified(true);
    }
    Object[] listeners = myListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
      ((JGoDocumentListener)listeners[i]).documentChanged(evt);
  }

  /** An object was added to owner (a layer or an area of this document). */
  void fireInsertion(JGoObject obj, JGoObjectCollection owner)
  {
    updateDocumentSize(obj);
    fire(new JGoDocumentEvent(this, JGoDocumentEvent.INSERTED, 0, obj, 0, owner));
  }

  /** An object was removed from owner; next is the object that followed it there. */
  void fireRemoval(JGoObject obj, JGoObjectCollection owner, JGoObject next)
  {
    JGoDocumentEvent evt = new JGoDocumentEvent(this, JGoDocumentEvent.REMOVED, 0, obj, 0, owner);
    evt.myNext = next;
    fire(evt);
  }

  /** An object changed its place in owner; oldNext is the object that followed it before. */
  void fireReorder(JGoObject obj, JGoObjectCollection owner, JGoObject oldNext)
  {
    JGoDocumentEvent evt = new JGoDocumentEvent(this, JGoDocumentEvent.CHANGED, JGoObject.ChangedZOrder, obj, 0, owner);
    evt.myNext = oldNext;
    fire(evt);
  }

  // ---------------------------------------------------------------- transactions and undo

  public JGoUndoManager getUndoManager() { return myUndoManager; }
  public void setUndoManager(JGoUndoManager mgr)
  {
    myUndoManager = mgr;
  }

  /** What records the changes: the undo manager, or else, inside a transaction, a private one used for rolling back. */
  private JGoUndoManager getRecorder()
  {
    if (myUndoManager != null)
      return myUndoManager;
    if (myRollback != null && myRollback.isInTransaction())
      return myRollback;
    return null;
  }

  /**
   * Start a transaction. Transactions nest; the outermost one becomes one undoable
   * step when it ends. Returns true when this starts the outermost transaction.
   */
  public boolean startTransaction()
  {
    JGoUndoManager recorder = myUndoManager;
    if (recorder == null) {
      if (myRollback == null)
        myRollback = new JGoUndoManager();
      recorder = myRollback;
    }
    boolean outer = recorder.startTransaction();
    if (outer)
      fireUpdate(JGoDocumentEvent.STARTED_TRANSACTION, 0, null, 0, null);
    return outer;
  }

  /** End the innermost transaction: keep its changes (commit true), or roll them back (false). */
  public void endTransaction(boolean commit)
  {
    if (commit) {
      endTransaction((String)null);
      return;
    }
    JGoUndoManager recorder = getTransactionRecorder();
    if (recorder == null) return;
    recorder.endTransaction(false);
    if (!recorder.isInTransaction())
      fireUpdate(JGoDocumentEvent.ABORTED_TRANSACTION, 0, null, 0, null);
  }

  /** Commit the innermost transaction; the outermost one becomes an undoable step of that name. */
  public void endTransaction(String presentationName)
  {
    JGoUndoManager recorder = getTransactionRecorder();
    if (recorder == null) return;
    recorder.endTransaction(presentationName);
    if (!recorder.isInTransaction()) {
      if (recorder == myRollback)
        myRollback.discardAllEdits();
      fireUpdate(JGoDocumentEvent.FINISHED_TRANSACTION, 0, null, 0, presentationName);
    }
  }

  private JGoUndoManager getTransactionRecorder()
  {
    if (myUndoManager != null && myUndoManager.isInTransaction())
      return myUndoManager;
    if (myRollback != null && myRollback.isInTransaction())
      return myRollback;
    return null;
  }

  public boolean canUndo() { return myUndoManager != null && myUndoManager.canUndo(); }
  public boolean canRedo() { return myUndoManager != null && myUndoManager.canRedo(); }

  public void undo()
  {
    if (canUndo()) {
      myUndoManager.undo();
      fireUpdate(JGoDocumentEvent.UNDONE, 0, null, 0, null);
    }
  }

  public void redo()
  {
    if (canRedo()) {
      myUndoManager.redo();
      fireUpdate(JGoDocumentEvent.REDONE, 0, null, 0, null);
    }
  }

  public void discardAllEdits()
  {
    if (myUndoManager != null) myUndoManager.discardAllEdits();
  }

  // ---------------------------------------------------------------- copying

  public JGoCopyEnvironment createDefaultCopyEnvironment()
  {
    return new JGoCopyEnvironment();
  }

  /** Copy the objects of the collection into this document, unshifted; returns the map from originals to copies. */
  public JGoCopyEnvironment copyFromCollection(JGoObjectSimpleCollection coll)
  {
    JGoCopyEnvironment env = createDefaultCopyEnvironment();
    copyFromCollection(coll, new Point(0, 0), env);
    return env;
  }

  /**
   * Copy the top-level objects of the collection (the whole top-level object of a part)
   * into this document's default layer, shifted by offset. Links are copied after the
   * other objects, so that they connect the copies of their ports.
   */
  public void copyFromCollection(JGoObjectSimpleCollection coll, Point offset, JGoCopyEnvironment env)
  {
    if (env == null) env = createDefaultCopyEnvironment();
    JGoObjList tops = new JGoObjList();
    for (JGoListPosition pos = coll.getFirstObjectPos(); pos != null; pos = coll.getNextObjectPosAtTop(pos)) {
      JGoObject top = coll.getObjectAtPos(pos).getTopLevelObject();
      if (tops.findObject(top) == null)
        tops.addObjectAtTail(top);
    }
    JGoObjList copies = JGoArea.copyObjects(tops.getFirstObjectPos(), env);
    for (JGoListPosition pos = copies.getFirstObjectPos(); pos != null; pos = pos.next) {
      JGoObject copy = pos.obj;
      if (offset.x != 0 || offset.y != 0)
        copy.setTopLeft(copy.getLeft() + offset.x, copy.getTop() + offset.y);
      getDefaultLayer().addObjectAtTail(copy);
    }
  }

  // ---------------------------------------------------------------- layers

  public JGoLayer getFirstLayer() { return myFirstLayer; }
  public JGoLayer getLastLayer() { return myLastLayer; }
  public JGoLayer getDefaultLayer() { return myDefaultLayer; }
  /** The layer that addObjectAtHead/Tail put links in. */
  public JGoLayer getLinksLayer() { return myLinksLayer; }
  public void setLinksLayer(JGoLayer layer) { myLinksLayer = layer; }

  /** Add a new layer just below dest (painted before it). */
  public JGoLayer addLayerBefore(JGoLayer dest)
  {
    JGoLayer layer = new JGoLayer(this);
    layer.myNextLayer = dest;
    layer.myPrevLayer = dest.myPrevLayer;
    if (dest.myPrevLayer == null) myFirstLayer = layer; else dest.myPrevLayer.myNextLayer = layer;
    dest.myPrevLayer = layer;
    fireUpdate(JGoDocumentEvent.LAYER_INSERTED, 0, layer, 0, null);
    return layer;
  }

  /** Add a new layer just above dest (painted after it). */
  public JGoLayer addLayerAfter(JGoLayer dest)
  {
    JGoLayer layer = new JGoLayer(this);
    layer.myPrevLayer = dest;
    layer.myNextLayer = dest.myNextLayer;
    if (dest.myNextLayer == null) myLastLayer = layer; else dest.myNextLayer.myPrevLayer = layer;
    dest.myNextLayer = layer;
    fireUpdate(JGoDocumentEvent.LAYER_INSERTED, 0, layer, 0, null);
    return layer;
  }

  // ---------------------------------------------------------------- the collection

  public JGoListPosition add(JGoObject obj)
  {
    return addObjectAtTail(obj);
  }

  public int getNumObjects()
  {
    int n = 0;
    for (JGoLayer layer = myFirstLayer; layer != null; layer = layer.getNextLayer())
      n += layer.getNumObjects();
    return n;
  }

  public boolean isEmpty()
  {
    return getFirstObjectPos() == null;
  }

  private JGoLayer getLayerFor(JGoObject obj)
  {
    return (obj instanceof JGoLink) ? getLinksLayer() : getDefaultLayer();
  }

  public JGoListPosition addObjectAtHead(JGoObject obj)
  {
    return getLayerFor(obj).addObjectAtHead(obj);
  }

  public JGoListPosition addObjectAtTail(JGoObject obj)
  {
    return getLayerFor(obj).addObjectAtTail(obj);
  }

  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj)
  {
    if (pos == null) return addObjectAtTail(obj);
    return pos.obj.getLayer().insertObjectBefore(pos, obj);
  }

  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj)
  {
    if (pos == null) return addObjectAtHead(obj);
    return pos.obj.getLayer().insertObjectAfter(pos, obj);
  }

  public void bringObjectToFront(JGoObject obj)
  {
    if (obj.getDocument() == this) obj.getLayer().bringObjectToFront(obj);
  }

  public void sendObjectToBack(JGoObject obj)
  {
    if (obj.getDocument() == this) obj.getLayer().sendObjectToBack(obj);
  }

  /** Remove the object from this document; a part is removed from its parent. */
  public void removeObject(JGoObject obj)
  {
    if (obj == null || obj.getDocument() != this) return;
    if (obj.getParent() != null)
      obj.getParent().removeObject(obj);
    else
      obj.getLayer().removeObject(obj);
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    if (pos == null || pos.obj.getDocument() != this) return null;
    JGoObject obj = pos.obj;
    removeObject(obj);
    return obj;
  }

  /**
   * Take obj out of owner on its way to another owner in dest. When dest is obj's own document,
   * obj does not leave it, and its ports keep their links.
   */
  static void moveOut(JGoObjectCollection owner, JGoObject obj, JGoDocument dest)
  {
    JGoDocument doc = obj.getDocument();
    if (doc == null || doc != dest) {
      owner.removeObject(obj);
      return;
    }
    boolean moving = doc.myMoving;
    doc.myMoving = true;
    try {
      owner.removeObject(obj);
    } finally {
      doc.myMoving = moving;
    }
  }

  public JGoListPosition getFirstObjectPos()
  {
    for (JGoLayer layer = myFirstLayer; layer != null; layer = layer.getNextLayer()) {
      JGoListPosition pos = layer.getFirstObjectPos();
      if (pos != null) return pos;
    }
    return null;
  }

  public JGoListPosition getLastObjectPos()
  {
    for (JGoLayer layer = myLastLayer; layer != null; layer = layer.getPrevLayer()) {
      JGoListPosition pos = layer.getLastObjectPos();
      if (pos != null) return pos;
    }
    return null;
  }

  /** The next position of a depth-first walk through all layers, first to last. */
  public JGoListPosition getNextObjectPos(JGoListPosition pos)
  {
    if (pos == null) return null;
    JGoLayer layer = pos.obj.getLayer();
    return nextInLayers(layer, layer.getNextObjectPos(pos));
  }

  /** The next top-level position, going on into the next layers. */
  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos)
  {
    if (pos == null) return null;
    JGoLayer layer = pos.obj.getLayer();
    return nextInLayers(layer, layer.getNextObjectPosAtTop(pos));
  }

  private JGoListPosition nextInLayers(JGoLayer layer, JGoListPosition next)
  {
    while (next == null && layer != null) {
      layer = layer.getNextLayer();
      if (layer != null) next = layer.getFirstObjectPos();
    }
    return next;
  }

  public JGoListPosition getPrevObjectPos(JGoListPosition pos)
  {
    if (pos == null) return null;
    JGoLayer layer = pos.obj.getLayer();
    JGoListPosition prev = layer.getPrevObjectPos(pos);
    while (prev == null && layer != null) {
      layer = layer.getPrevLayer();
      if (layer != null) prev = layer.getLastObjectPos();
    }
    return prev;
  }

  public JGoObject getObjectAtPos(JGoListPosition pos)
  {
    return pos == null ? null : pos.obj;
  }

  public JGoListPosition findObject(JGoObject obj)
  {
    if (obj == null || obj.getDocument() != this) return null;
    return obj.getObjectPos();
  }

  /** The top-most object at the point, in the visible layers. */
  public JGoObject pickObject(Point p, boolean selectableOnly)
  {
    for (JGoLayer layer = myLastLayer; layer != null; layer = layer.getPrevLayer()) {
      if (layer.isVisible()) {
        JGoObject obj = layer.pickObject(p, selectableOnly);
        if (obj != null) return obj;
      }
    }
    return null;
  }

  private JGoLayer myFirstLayer;
  private JGoLayer myLastLayer;
  private JGoLayer myDefaultLayer;
  private JGoLayer myLinksLayer;
  private RGB myPaperColor = JGoBrush.ColorWhite;
  private boolean myModifiable = true;
  private boolean myModified = false;
  private boolean mySuspendUpdates = false;
  private boolean mySkipsUndoManager = false;
  private boolean myMaintainsPartID = false;
  private Dimension myDocSize = new Dimension(0, 0);
  private Point myDocTopLeft = new Point(0, 0);
  private transient JGoUndoManager myUndoManager;
  private transient JGoUndoManager myRollback;
  transient boolean myMoving = false;
  private transient ArrayList myListeners = new ArrayList();
}
