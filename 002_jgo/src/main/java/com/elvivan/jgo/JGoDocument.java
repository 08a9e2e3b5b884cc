package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * JGoDocument holds the objects shown by JGoViews, in layers. It tells its
 * listeners about every change, and records changes for undo.
 */
public class JGoDocument implements JGoObjectCollection, Transferable, Serializable
{
  public JGoDocument()
  {
    myFirstLayer = new JGoLayer(this);
    myLastLayer = myFirstLayer;
    myDefaultLayer = myFirstLayer;
    myLinksLayer = myFirstLayer;
  }

  // ---------------------------------------------------------------- the clipboard flavor

  public static DataFlavor getStandardDataFlavor()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- properties

  public Color getPaperColor() { return myPaperColor; }
  public void setPaperColor(Color c)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isModifiable() { return myModifiable; }
  public void setModifiable(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isModified() { return myModified; }
  public void setModified(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isSuspendUpdates() { return mySuspendUpdates; }
  public void setSuspendUpdates(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isSkipsUndoManager() { return mySkipsUndoManager; }
  public void setSkipsUndoManager(boolean b) { mySkipsUndoManager = b; }

  public void copyPropertiesFrom(JGoDocument other)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- extent

  public Dimension getDocumentSize()
  {
    return new Dimension(myDocSize);
  }

  public Point getDocumentTopLeft()
  {
    return new Point(myDocTopLeft);
  }

  public Rectangle computeBounds()
  {
    throw new UnsupportedOperationException("skeleton");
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

  /** Tell the listeners (and the undo manager) about a change. */
  public void fireUpdate(int hint, int flags, Object object, int prevInt, Object prevVal)
  {
    if (mySuspendUpdates) return;
    JGoDocumentEvent evt = new JGoDocumentEvent(this, hint, flags, object, prevInt, prevVal);
    Object[] listeners = myListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
      ((JGoDocumentListener)listeners[i]).documentChanged(evt);
  }

  public void fireForedateUpdate(int hint, int flags, Object object)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void updateDocumentSize(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- undo

  public JGoUndoManager getUndoManager() { return myUndoManager; }
  public void setUndoManager(JGoUndoManager mgr)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean startTransaction()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void endTransaction(boolean commit)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void endTransaction(String presentationName)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean canUndo() { return myUndoManager != null && myUndoManager.canUndo(); }
  public boolean canRedo() { return myUndoManager != null && myUndoManager.canRedo(); }

  public void undo()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void redo()
  {
    throw new UnsupportedOperationException("skeleton");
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

  public JGoCopyEnvironment copyFromCollection(JGoObjectSimpleCollection coll)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void copyFromCollection(JGoObjectSimpleCollection coll, Point offset, JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject addCopy(JGoObject obj, Point loc)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- layers

  public JGoLayer getFirstLayer() { return myFirstLayer; }
  public JGoLayer getLastLayer() { return myLastLayer; }
  public JGoLayer getDefaultLayer() { return myDefaultLayer; }
  public void setDefaultLayer(JGoLayer layer) { myDefaultLayer = layer; }
  public JGoLayer getLinksLayer() { return myLinksLayer; }
  public void setLinksLayer(JGoLayer layer) { myLinksLayer = layer; }
  public JGoLayer getNextLayer(JGoLayer layer) { return layer.getNextLayer(); }
  public JGoLayer getPrevLayer(JGoLayer layer) { return layer.getPrevLayer(); }

  public JGoLayer addLayerAfter(JGoLayer dest)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoLayer addLayerBefore(JGoLayer dest)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- the collection

  public JGoListPosition add(JGoObject obj)
  {
    return addObjectAtTail(obj);
  }

  public void deleteContents()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int getNumObjects()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isEmpty()
  {
    throw new UnsupportedOperationException("skeleton");
  }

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
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoListPosition getNextObjectPos(JGoListPosition pos)
  {
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    JGoLayer layer = obj.getTopLevelObject().getLayer();
    JGoListPosition next = (layer == null ? null : layer.getNextObjectPos(pos));
    while (next == null && layer != null) {
      layer = layer.getNextLayer();
      if (layer != null) next = layer.getFirstObjectPos();
    }
    return next;
  }

  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos)
  {
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    JGoLayer layer = obj.getTopLevelObject().getLayer();
    JGoListPosition next = (layer == null ? null : layer.getNextObjectPosAtTop(pos));
    while (next == null && layer != null) {
      layer = layer.getNextLayer();
      if (layer != null) next = layer.getFirstObjectPos();
    }
    return next;
  }

  public JGoListPosition getPrevObjectPos(JGoListPosition pos)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject getObjectAtPos(JGoListPosition pos)
  {
    return pos == null ? null : pos.obj;
  }

  public JGoListPosition findObject(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject pickObject(Point p, boolean selectableOnly)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoLayer myFirstLayer;
  private JGoLayer myLastLayer;
  private JGoLayer myDefaultLayer;
  private JGoLayer myLinksLayer;
  private Color myPaperColor = Color.white;
  private boolean myModifiable = true;
  private boolean myModified = false;
  private boolean mySuspendUpdates = false;
  private boolean mySkipsUndoManager = false;
  private transient JGoUndoManager myUndoManager;
  private Dimension myDocSize = new Dimension();
  private Point myDocTopLeft = new Point();
  private transient ArrayList myListeners = new ArrayList();
}
