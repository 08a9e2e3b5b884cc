/*
 * Checks rules of the document's change tracking and the view's event hints, using 40 by 40 boxes
 * and the port-carrying nodes built by JGoViewJobsTest.node. Nested transactions are rolled back
 * with no undo manager, a deleted node and its link are restored by undo, a subclass records its
 * own property through update and two edit callbacks, and a view listener collects hint codes from
 * simulated mouse calls. The view test borrows the shared frame of JGoViewJobsTest through
 * openView and closeView, so it closes the frame in finally.
 */
package com.elvivan.jgo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Rules of the core classes that are easy to break: transactions, undo records, events and hints. */
public class JGoRulesTest
{
  /**
   * The box is 40 by 40 at the given top-left corner, so a point 10 pixels in from that corner
   * lies inside it.
   */
  static JGoRectangle box(int x, int y)
  {
    return new JGoRectangle(new Rectangle(x, y, 40, 40));
  }

  @Test
  void nestedTransactionsRollBackOnlyTheirOwnChanges()
  {
    JGoDocument doc = new JGoDocument();  // no undo manager: rolling back must work anyway
    JGoRectangle a = box(0, 0);
    doc.addObjectAtTail(a);
    doc.startTransaction();
    a.setLeft(10);
    doc.startTransaction();
    a.setLeft(20);
    JGoRectangle b = box(50, 50);
    doc.addObjectAtTail(b);
    // Rolling back the inner transaction reverts only what followed the second start: left goes
    // from 20 back to 10 and box b leaves the document, while the outer change to 10 stays.
    doc.endTransaction(false);
    assertEquals(10, a.getLeft());
    assertNull(b.getDocument());
    doc.startTransaction();
    doc.removeObject(a);
    doc.endTransaction("inner");
    // The removal was ended as a named inner step, yet the outer rollback still returns a to the
    // document with its left of 0, so an outer rollback also reverts inner transactions that were
    // ended normally.
    doc.endTransaction(false);
    assertSame(doc, a.getDocument());
    assertEquals(0, a.getLeft());
  }

  @Test
  void undoOfDeleteBringsBackNodeInPlaceWithItsLink()
  {
    JGoDocument doc = new JGoDocument();
    doc.setUndoManager(new JGoUndoManager());
    JGoPort p1 = JGoViewJobsTest.node(doc, 0, 0);
    JGoPort p2 = JGoViewJobsTest.node(doc, 200, 0);
    JGoRectangle last = box(400, 0);
    doc.addObjectAtTail(last);
    JGoLink link = new JGoLink(p1, p2);
    doc.addObjectAtTail(link);
    JGoObject node1 = p1.getParent();
    doc.startTransaction();
    // Removing the node also takes its link out of the document and off the other port, as the
    // next two asserts check.
    doc.removeObject(node1);
    doc.endTransaction("Delete");
    assertNull(link.getDocument());
    assertTrue(p2.hasNoLinks());
    doc.undo();
    // Undo puts the node back first in the document, where it was before, not at the tail after
    // the last box.
    assertSame(node1, doc.getObjectAtPos(doc.getFirstObjectPos()));
    assertSame(doc, link.getDocument());
    assertSame(link, p2.getLinkAtPos(p2.getFirstLinkPos()));
    // The redo name is Redo followed by the name given to endTransaction.
    assertEquals("Redo Delete", doc.getUndoManager().getRedoPresentationName());
    doc.redo();
    assertNull(node1.getDocument());
  }

  /** A property of a subclass, recorded the way the programs' parts record theirs. */
  static class Counter extends JGoRectangle
  {
    /**
     * Flag that marks this property's edits; both callbacks below branch on it and pass any other
     * flag to the superclass.
     */
    static final int ChangedCount = 70001;
    int count;
    void setCount(int n)
    {
      int old = count;
      if (old != n) {
        count = n;
        // An edit is recorded only when the count really changes, so setting the same value
        // records nothing.
        update(ChangedCount, old, null);
      }
    }
    public void copyNewValueForRedo(JGoDocumentChangedEdit e)
    {
      // Stores the current count as the edit's new value so that redo has it.
      if (e.getFlags() == ChangedCount) e.setNewValueInt(count); else super.copyNewValueForRedo(e);
    }
    public void changeValue(JGoDocumentChangedEdit e, boolean undo)
    {
      // Sets the count to the edit's old or new value, as chosen by undo.
      if (e.getFlags() == ChangedCount) setCount(e.getValueInt(undo)); else super.changeValue(e, undo);
    }
  }

  @Test
  void subclassPropertyUndoRedoAndEventsBeforeAndAfter()
  {
    JGoDocument doc = new JGoDocument();
    doc.setUndoManager(new JGoUndoManager());
    Counter c = new Counter();
    doc.addObjectAtTail(c);
    ArrayList seen = new ArrayList();
    // Each event is recorded as hint/flags, with "before " in front when the event is sent ahead
    // of the change.
    doc.addDocumentListener(e -> seen.add((e.isBeforeChanging() ? "before " : "") + e.getHint() + "/" + e.getFlags()));
    doc.startTransaction();
    c.setCount(3);
    c.setCount(5);
    c.setLeft(30);
    doc.endTransaction("Count");
    assertTrue(seen.contains("3/" + Counter.ChangedCount));
    assertTrue(seen.indexOf("before 3/1") < seen.indexOf("3/1") && seen.contains("before 3/1"));
    // One undo reverts the whole Count transaction: count returns to 0, its value before the first
    // setCount, not 3, and the left returns to 0.
    doc.undo();
    assertEquals(0, c.count);
    assertEquals(0, c.getLeft());
    doc.redo();
    assertEquals(5, c.count);
    assertEquals(30, c.getLeft());
    // With the undo manager skipped the count still becomes 9, but no edit is recorded for it.
    doc.setSkipsUndoManager(true);
    c.setCount(9);
    doc.setSkipsUndoManager(false);
    doc.undo();  // the skipped change is no step of its own
    assertEquals(0, c.count);
  }

  @Test
  void viewHintsForSelectionClickAndDoubleClick() throws Exception
  {
    ArrayList hints = new ArrayList();
    // Uses the shared frame and view of JGoViewJobsTest; the finally disposes of the frame even if
    // a mouse call throws.
    JGoViewJobsTest.openView();
    try {
      JGoDocument doc = new JGoDocument();
      JGoRectangle a = box(50, 50);
      doc.addObjectAtTail(a);
      // invokeAndWait runs the calls on the event thread and waits, so every hint is in the list
      // before the asserts read it.
      SwingUtilities.invokeAndWait(() -> {
        JGoView view = JGoViewJobsTest.view;
        view.setDocument(doc);
        view.addViewListener(e -> hints.add(Integer.valueOf(e.getHint())));
        int b1 = InputEvent.BUTTON1_MASK;
        Point p = new Point(60, 60);
        view.doMouseDown(b1, p, p);
        view.doMouseUp(b1, p, p);
        view.doMouseDblClick(b1, p, p);
        view.doMouseDown(b1 | InputEvent.SHIFT_MASK, p, p);
        view.doMouseUp(b1 | InputEvent.SHIFT_MASK, p, p);
      });
    } finally {
      JGoViewJobsTest.closeView();
    }
    assertTrue(hints.containsAll(java.util.Arrays.asList(new Integer[] {
      Integer.valueOf(JGoViewEvent.SELECTION_GAINED), Integer.valueOf(JGoViewEvent.CLICKED), Integer.valueOf(JGoViewEvent.DOUBLE_CLICKED), Integer.valueOf(JGoViewEvent.SELECTION_LOST) })));
    assertTrue(hints.indexOf(Integer.valueOf(20)) < hints.indexOf(Integer.valueOf(22)));
    assertFalse(hints.contains(Integer.valueOf(10)) || hints.contains(Integer.valueOf(11)));
  }
}
