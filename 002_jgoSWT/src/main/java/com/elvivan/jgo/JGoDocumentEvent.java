/*
 * Carries one change of a JGoDocument to its listeners. The document is the EventObject source. A
 * hint constant names the kind of change, and flags narrow it down. The changed object comes with
 * a previous int and a previous object value, so a listener can compare or restore. A flag that
 * only this package sets tells whether the event comes before the change.
 */
package com.elvivan.jgo;

import java.util.EventObject;

/**
 * A change of a JGoDocument, told to its JGoDocumentListeners before and after it happens.
 */
public class JGoDocumentEvent extends EventObject
{
  public static final int UPDATE_ALL = 1;
  /** An object was added. */
  public static final int INSERTED = 202;
  /** An object's properties changed; the flags say which. */
  public static final int CHANGED = 105;
  public static final int REMOVED = 4;
  public static final int DOCUMENT_SIZE_CHANGED = 5;
  public static final int PAPER_COLOR_CHANGED = 6;
  public static final int STARTED_TRANSACTION = 7;
  public static final int FINISHED_TRANSACTION = 8;
  public static final int DOCUMENT_TOP_LEFT_CHANGED = 9;
  public static final int LAYER_INSERTED = 10;
  public static final int LAYER_CHANGED = 13;
  public static final int MODIFIED_CHANGED = 14;
  public static final int UNDONE = 15;
  public static final int REDONE = 16;
  public static final int ABORTED_TRANSACTION = 17;
  public static final int MODIFIABLE_CHANGED = 18;

  /**
   * Callers fill only the previous slot their change needs; JGoDrawable.setPen, for example,
   * passes 0 and the old pen through update.
   */
  public JGoDocumentEvent(JGoDocument doc, int hint, int flags, Object obj, int prevInt, Object prevVal)
  {
    super(doc);
    myHint = hint;
    myFlags = flags;
    myObject = obj;
    myPrevInt = prevInt;
    myPrevVal = prevVal;
  }

  public JGoDocument getDocument() { return (JGoDocument)getSource(); }
  public int getHint() { return myHint; }
  public int getFlags() { return myFlags; }
  public Object getObject() { return myObject; }
  /**
   * This returns null when the object is not a JGoObject, such as a JGoLayer.
   */
  public JGoObject getJGoObject() { return (myObject instanceof JGoObject) ? (JGoObject)myObject : null; }
  public int getPreviousValueInt() { return myPrevInt; }
  public Object getPreviousValue() { return myPrevVal; }
  public boolean isBeforeChanging() { return myBeforeChanging; }
  /**
   * It is package-private, so only the package's own code can mark an event as coming before the
   * change.
   */
  void setBeforeChanging(boolean b) { myBeforeChanging = b; }

  private int myHint;
  private int myFlags;
  private Object myObject;
  private int myPrevInt;
  private Object myPrevVal;
  /**
   * It stays false unless the package sets it.
   */
  private boolean myBeforeChanging = false;
  // for insertions, removals and re-orderings: the object that followed the changed one
  transient JGoObject myNext;
}
