package com.elvivan.jgo;

import java.util.Vector;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The undo manager of a JGoDocument. The document gives it every change as a
 * JGoDocumentChangedEdit; the changes of one (outermost) transaction become one
 * undoable step, named by endTransaction. A change made outside a transaction is
 * a step of its own.
 */
public class JGoUndoManager extends UndoManager implements JGoDocumentListener
{
  public JGoUndoManager()
  {
    super();
  }

  /** Record a change, unless it is the notice sent before it or it comes from undoing or redoing. */
  public void documentChanged(JGoDocumentEvent evt)
  {
    if (evt.isBeforeChanging() || myUndoing || myRedoing)
      return;
    JGoDocumentChangedEdit edit = new JGoDocumentChangedEdit(evt);
    if (isInTransaction())
      myEdits.addElement(edit);
    else
      addEdit(edit);
  }

  /** Open a (possibly nested) transaction; returns true for the outermost one. */
  public boolean startTransaction()
  {
    myMarks.addElement(Integer.valueOf(myEdits.size()));
    return myMarks.size() == 1;
  }

  public boolean isInTransaction()
  {
    return myMarks.size() > 0;
  }

  /** Close the innermost transaction; when it is the outermost one, its changes become one step. */
  public void endTransaction(String presentationName)
  {
    if (!isInTransaction())
      return;
    myMarks.removeElementAt(myMarks.size()-1);
    if (isInTransaction() || myEdits.isEmpty())
      return;
    final String name = (presentationName == null ? "" : presentationName);
    CompoundEdit step = new CompoundEdit() {
      public String getPresentationName() { return name; }
    };
    for (int i = 0; i < myEdits.size(); i++)
      step.addEdit((JGoDocumentChangedEdit)myEdits.elementAt(i));
    step.end();
    myEdits.removeAllElements();
    addEdit(step);
  }

  /** Close the innermost transaction; when commit is false, first undo the changes made since it started. */
  public void endTransaction(boolean commit)
  {
    if (commit) {
      endTransaction((String)null);
      return;
    }
    if (!isInTransaction())
      return;
    int mark = ((Integer)myMarks.lastElement()).intValue();
    myUndoing = true;
    try {
      for (int i = myEdits.size()-1; i >= mark; i--) {
        ((JGoDocumentChangedEdit)myEdits.elementAt(i)).undo();
        myEdits.removeElementAt(i);
      }
    } finally {
      myUndoing = false;
    }
    endTransaction((String)null);
  }

  public synchronized void undo()
  {
    myUndoing = true;
    try {
      super.undo();
    } finally {
      myUndoing = false;
    }
  }

  public synchronized void redo()
  {
    myRedoing = true;
    try {
      super.redo();
    } finally {
      myRedoing = false;
    }
  }

  /** The name of the undoable step of a JGoView action (1 move, 2 copy by dragging, 3 resize, ...). */
  public String getViewEditPresentationName(int action)
  {
    if (action < 0 || action >= myViewEditNames.length)
      return null;
    return myViewEditNames[action];
  }

  private static final String[] myViewEditNames = {
    null, "Move Selection", "Copy Selection", "Resize", "New Link", "Relink", "Drop",
    null, "Copy", "Cut", "Paste", "Delete Selection"
  };

  private Vector myEdits = new Vector();
  private Vector myMarks = new Vector();
  private boolean myUndoing = false;
  private boolean myRedoing = false;
}
