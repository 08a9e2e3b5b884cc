package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The objects selected in a JGoView, and their handles, which are view objects
 * of that view. The first selected object is the primary selection.
 * The view's own selection tells the view's listeners when an object gains
 * (SELECTION_GAINED) or loses (SELECTION_LOST) the selection.
 */
public class JGoSelection implements JGoObjectSimpleCollection, Transferable
{
  public JGoSelection(JGoView view)
  {
    myView = view;
  }

  public JGoView getView() { return myView; }

  public JGoObject getPrimarySelection() { return myObjects.getObjectAtPos(myObjects.getFirstObjectPos()); }

  /** The object that takes the selection for obj: where it redirects it, or an ancestor that grabs it. */
  private JGoObject getSelectedFor(JGoObject obj)
  {
    if (obj == null) return null;
    JGoObject sel = obj.redirectSelection();
    if (sel == null) return null;
    for (JGoObject p = sel.getParent(); p != null; p = p.getParent()) {
      if (p.isGrabChildSelection())
        sel = p;
    }
    return sel;
  }

  /** Make the object (or the object that takes its selection) the only selected one; null clears the selection. */
  public JGoObject selectObject(JGoObject obj)
  {
    JGoObject sel = getSelectedFor(obj);
    if (sel != null && getNumObjects() == 1 && isSelected(sel))
      return sel;
    clearSelection();
    return extendSelection(sel);
  }

  /** Add the object (or the object that takes its selection) to the selection. */
  public JGoObject extendSelection(JGoObject obj)
  {
    JGoObject sel = getSelectedFor(obj);
    if (sel == null) return null;
    if (!isSelected(sel)) {
      myObjects.addObjectAtTail(sel);
      sel.gainedSelection(this);
      fireUpdate(JGoViewEvent.SELECTION_GAINED, sel);
    }
    return sel;
  }

  /** Add the object if it is not selected, remove it if it is; returns the object concerned. */
  public JGoObject toggleSelection(JGoObject obj)
  {
    JGoObject sel = getSelectedFor(obj);
    if (sel == null) return null;
    if (isSelected(sel))
      clearSelection(sel);
    else
      extendSelection(sel);
    return sel;
  }

  public void clearSelection()
  {
    while (!isEmpty())
      clearSelection(getPrimarySelection());
  }

  public void clearSelection(JGoObject obj)
  {
    JGoListPosition pos = myObjects.findObject(obj);
    if (pos == null) return;
    JGoObject oldPrimary = getPrimarySelection();
    myObjects.removeObjectAtPos(pos);
    obj.lostSelection(this);
    deleteHandles(obj);
    fireUpdate(JGoViewEvent.SELECTION_LOST, obj);
    // the next object becomes primary and takes the primary colour
    if (obj == oldPrimary && !isEmpty())
      restoreSelectionHandles(getPrimarySelection());
  }

  /** Add every object of the collection to the selection. */
  public void addCollection(JGoObjectSimpleCollection coll)
  {
    for (JGoListPosition pos = coll.getFirstObjectPos(); pos != null; pos = coll.getNextObjectPosAtTop(pos))
      extendSelection(coll.getObjectAtPos(pos));
  }

  public boolean isSelected(JGoObject obj)
  {
    return myObjects.findObject(obj) != null;
  }

  /** Whether the object, the object taking its selection, or one of its ancestors is selected. */
  public boolean isInSelection(JGoObject obj)
  {
    if (obj == null) return false;
    if (isSelected(getSelectedFor(obj))) return true;
    for (JGoObject p = obj; p != null; p = p.getParent()) {
      if (isSelected(p)) return true;
    }
    return false;
  }

  private void fireUpdate(int hint, JGoObject obj)
  {
    if (myView.getSelection() == this)
      myView.fireUpdate(hint, 0, obj);
  }

  // ---------------------------------------------------------------- handles

  public int getNumHandles(JGoObject obj)
  {
    ArrayList handles = (ArrayList)myHandles.get(obj);
    return handles == null ? 0 : handles.size();
  }

  /**
   * Make a handle for resizing the object, centred at (x,y), and show it in the view.
   * It has the primary selection colour for the primary selection, the secondary one for others.
   */
  public JGoHandle createResizeHandle(JGoObject obj, int x, int y, int handleType, boolean filled)
  {
    double scale = myView.getScale();
    int w = (int)Math.ceil(JGoHandle.getDefaultHandleWidth()/scale);
    int h = (int)Math.ceil(JGoHandle.getDefaultHandleHeight()/scale);
    JGoHandle handle = new JGoHandle(new Rectangle(x - w/2, y - h/2, w, h), handleType);
    Color c = getHandleColor(obj);
    handle.setPen(JGoPen.black);
    handle.setBrush(filled ? JGoBrush.makeStockBrush(c) : null);
    if (!filled) handle.setPen(JGoPen.make(JGoPen.SOLID, 1, c));
    addHandle(obj, handle);
    return handle;
  }

  /** Make the outline handle of an object that cannot be resized. */
  public JGoHandle createBoundingHandle(JGoObject obj)
  {
    Rectangle r = new Rectangle(obj.getBoundingRect());
    obj.expandRectByPenWidth(r);
    JGoHandle handle = new JGoHandle(r, NoHandle);
    handle.setPen(JGoPen.make(JGoPen.SOLID, 1, getHandleColor(obj)));
    handle.setSelectable(false);
    addHandle(obj, handle);
    return handle;
  }

  private Color getHandleColor(JGoObject obj)
  {
    if (obj == getPrimarySelection())
      return myView.getPrimarySelectionColor();
    return myView.getSecondarySelectionColor();
  }

  private void addHandle(JGoObject obj, JGoHandle handle)
  {
    handle.setHandleFor(obj);
    handle.setDraggable(false);
    handle.setResizable(false);
    ArrayList handles = (ArrayList)myHandles.get(obj);
    if (handles == null) {
      handles = new ArrayList();
      myHandles.put(obj, handles);
    }
    handles.add(handle);
    myView.addObjectAtTail(handle);
  }

  /** Remove the object's handles from the view. */
  public void deleteHandles(JGoObject obj)
  {
    ArrayList handles = (ArrayList)myHandles.remove(obj);
    if (handles == null) return;
    for (int i = 0; i < handles.size(); i++)
      myView.removeObject((JGoObject)handles.get(i));
  }

  /** Hide the handles of the object, or of all selected objects when null; they stay selected. */
  public void clearSelectionHandles(JGoObject obj)
  {
    if (obj != null) {
      obj.hideSelectionHandles(this);
      return;
    }
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next)
      pos.obj.hideSelectionHandles(this);
  }

  /** Show again the handles of the selected object, or of all selected objects when null. */
  public void restoreSelectionHandles(JGoObject obj)
  {
    if (obj != null) {
      if (isSelected(obj)) {
        deleteHandles(obj);
        if (obj.isVisible())
          obj.gainedSelection(this);
      }
      return;
    }
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next)
      restoreSelectionHandles(pos.obj);
  }

  // ---------------------------------------------------------------- the collection

  public int getNumObjects() { return myObjects.getNumObjects(); }
  public boolean isEmpty() { return myObjects.isEmpty(); }
  public JGoListPosition getFirstObjectPos() { return myObjects.getFirstObjectPos(); }
  public JGoListPosition getLastObjectPos() { return myObjects.getLastObjectPos(); }
  public JGoListPosition getNextObjectPos(JGoListPosition pos) { return myObjects.getNextObjectPos(pos); }
  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) { return myObjects.getNextObjectPos(pos); }
  public JGoListPosition getPrevObjectPos(JGoListPosition pos) { return myObjects.getPrevObjectPos(pos); }
  public JGoObject getObjectAtPos(JGoListPosition pos) { return myObjects.getObjectAtPos(pos); }

  // ---------------------------------------------------------------- Transferable: the dragged objects

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { JGoDocument.getStandardDataFlavor() };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return JGoDocument.getStandardDataFlavor().equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
  {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return this;
  }

  static final int NoHandle = -1;

  private JGoView myView;
  private JGoObjList myObjects = new JGoObjList(false);
  private IdentityHashMap myHandles = new IdentityHashMap();
}
