package com.elvivan.jgo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo record of one change to a JGoDocument or to one of its objects:
 * the hint and flag of the change, its object, and the old and new values.
 */
public class JGoDocumentChangedEdit extends AbstractUndoableEdit
{
  public JGoDocumentChangedEdit(JGoDocumentEvent e)
  {
    myHint = e.getHint();
    myFlags = e.getFlags();
    myObject = e.getObject();
    myOldValueInt = e.getPreviousValueInt();
    myOldValue = e.getPreviousValue();
  }

  public int getHint() { return myHint; }
  public int getFlags() { return myFlags; }
  public Object getObject() { return myObject; }

  public Object getValue(boolean undo) { return undo ? myOldValue : myNewValue; }
  public int getValueInt(boolean undo) { return undo ? myOldValueInt : myNewValueInt; }
  public boolean getValueBoolean(boolean undo) { return getValueInt(undo) != 0; }

  public double getValueDouble(boolean undo)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setNewValue(Object v) { myNewValue = v; }
  public void setNewValueInt(int v) { myNewValueInt = v; }
  public void setNewValueBoolean(boolean v) { myNewValueInt = v ? 1 : 0; }

  public void setNewValueDouble(double v)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void undo()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void redo()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private int myHint;
  private int myFlags;
  private Object myObject;
  private int myOldValueInt;
  private Object myOldValue;
  private int myNewValueInt;
  private Object myNewValue;
}
