package com.elvivan.jgo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * The objects selected in a JGoView, with their handles.
 */
public class JGoSelection implements JGoObjectSimpleCollection, Transferable
{
  public JGoSelection(JGoView view)
  {
    myView = view;
  }

  public JGoView getView() { return myView; }

  public JGoObject getPrimarySelection() { return (JGoObject)myObjects.getObjectAtPos(myObjects.getFirstObjectPos()); }

  public JGoObject selectObject(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject extendSelection(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject toggleSelection(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void clearSelection()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void clearSelection(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void addCollection(JGoObjectSimpleCollection coll)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isSelected(JGoObject obj)
  {
    return myObjects.findObject(obj) != null;
  }

  public boolean isInSelection(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- handles

  public int getNumHandles(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoHandle createResizeHandle(JGoObject obj, int x, int y, int handleType, boolean filled)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoHandle createBoundingHandle(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void deleteHandles(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void clearSelectionHandles(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void restoreSelectionHandles(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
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

  // ---------------------------------------------------------------- Transferable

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

  private JGoView myView;
  private JGoObjList myObjects = new JGoObjList(false);
}
