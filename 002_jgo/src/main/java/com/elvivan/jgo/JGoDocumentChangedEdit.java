package com.elvivan.jgo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo record of one change to a JGoDocument or to one of its objects:
 * the hint and flag of the change, its object, and its old and new values.
 * The new value is taken when the record is made, through the object's
 * copyNewValueForRedo; undo and redo go through its changeValue.
 * For an insertion, removal or re-ordering, the old value is the collection
 * (layer or area) that held the object.
 */
public class JGoDocumentChangedEdit extends AbstractUndoableEdit
{
  public JGoDocumentChangedEdit(JGoDocumentEvent e)
  {
    myDocument = e.getDocument();
    myHint = e.getHint();
    myFlags = e.getFlags();
    myObject = e.getObject();
    myOldValueInt = e.getPreviousValueInt();
    myOldValue = e.getPreviousValue();
    myOldNext = e.myNext;
    if (isPlacement()) {
      JGoListPosition pos = ((JGoObject)myObject).getObjectPos();
      myNewNext = (pos == null || pos.next == null ? null : pos.next.obj);
    } else if (myObject instanceof JGoObject) {
      ((JGoObject)myObject).copyNewValueForRedo(this);
    } else if (myObject == null) {
      myDocument.copyNewValueForRedo(this);
    }
  }

  private boolean isPlacement()
  {
    return myHint == JGoDocumentEvent.INSERTED || myHint == JGoDocumentEvent.REMOVED ||
           (myHint == JGoDocumentEvent.CHANGED && myFlags == JGoObject.ChangedZOrder);
  }

  public int getHint() { return myHint; }
  public int getFlags() { return myFlags; }
  public Object getObject() { return myObject; }

  public Object getValue(boolean undo) { return undo ? myOldValue : myNewValue; }
  public int getValueInt(boolean undo) { return undo ? myOldValueInt : myNewValueInt; }
  public boolean getValueBoolean(boolean undo) { return getValueInt(undo) != 0; }

  /** The old value is a Double given to update as its old value; the new one is set by setNewValueDouble. */
  public double getValueDouble(boolean undo)
  {
    if (undo)
      return (myOldValue instanceof Number) ? ((Number)myOldValue).doubleValue() : myOldValueInt;
    return myNewValueDouble;
  }

  public void setNewValue(Object v) { myNewValue = v; }
  public void setNewValueInt(int v) { myNewValueInt = v; }
  public void setNewValueBoolean(boolean v) { myNewValueInt = v ? 1 : 0; }
  public void setNewValueDouble(double v) { myNewValueDouble = v; }

  public void undo()
  {
    super.undo();
    apply(true);
  }

  public void redo()
  {
    super.redo();
    apply(false);
  }

  private void apply(boolean undo)
  {
    if (myHint == JGoDocumentEvent.INSERTED) {
      if (undo) remove(); else place(myNewNext);
    } else if (myHint == JGoDocumentEvent.REMOVED) {
      if (undo) place(myOldNext); else remove();
    } else if (isPlacement()) {
      place(undo ? myOldNext : myNewNext);
    } else if (myObject instanceof JGoObject) {
      // the parent neither lays out nor fits itself again: what it did after this change has records of its own
      JGoArea parent = ((JGoObject)myObject).getParent();
      boolean moving = (parent != null && parent.myMovingChildren);
      if (parent != null) parent.myMovingChildren = true;
      ((JGoObject)myObject).changeValue(this, undo);
      if (parent != null) parent.myMovingChildren = moving;
    } else if (myObject == null) {
      myDocument.changeValue(this, undo);
    }
  }

  /** Taken out again, the object stays in the document: the links that left with it come and go by records of their own. */
  private void remove()
  {
    JGoDocument.moveOut((JGoObjectCollection)myOldValue, (JGoObject)myObject, myDocument);
  }

  /** Put the object back into its collection, before next when next is still there. */
  private void place(JGoObject next)
  {
    JGoObjectCollection owner = (JGoObjectCollection)myOldValue;
    JGoListPosition pos = (next == null ? null : owner.findObject(next));
    owner.insertObjectBefore(pos, (JGoObject)myObject);
  }

  private JGoDocument myDocument;
  private int myHint;
  private int myFlags;
  private Object myObject;
  private int myOldValueInt;
  private Object myOldValue;
  private int myNewValueInt;
  private double myNewValueDouble;
  private Object myNewValue;
  private JGoObject myOldNext;
  private JGoObject myNewNext;
}
