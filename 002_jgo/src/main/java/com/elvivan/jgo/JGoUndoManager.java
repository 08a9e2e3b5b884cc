package com.elvivan.jgo;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The undo manager of a JGoDocument: each transaction becomes one compound
 * edit of JGoDocumentChangedEdits.
 */
public class JGoUndoManager extends UndoManager implements JGoDocumentListener
{
  public JGoUndoManager()
  {
    super();
  }

  public void documentChanged(JGoDocumentEvent evt)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean startTransaction()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void endTransaction(String presentationName)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void endTransaction(boolean commit)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public CompoundEdit getCurrentEdit() { return myCurrentEdit; }

  public boolean isUndoing() { return myUndoing; }
  public boolean isRedoing() { return myRedoing; }

  public String getViewEditPresentationName(int action)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private CompoundEdit myCurrentEdit;
  private boolean myUndoing = false;
  private boolean myRedoing = false;
}
