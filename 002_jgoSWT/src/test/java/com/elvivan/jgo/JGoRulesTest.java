/*
 * Checks, on a bare document that has an undo manager but no view, how undo and redo of a
 * transaction restore an area's bounds, and which changes get recorded at all.
 */
package com.elvivan.jgo;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

/** Rules of the model the SWT programs rest on: what undo records and how it restores it. */
class JGoRulesTest
{
  @Test
  void undoRestoresFittedBoundsSkipsForPartsAndKeepsApplicationHints()
  {
    JGoDocument doc = new JGoDocument();
    doc.setUndoManager(new JGoUndoManager());
    JGoArea area = new JGoArea();
    JGoRectangle a = new JGoRectangle(new Rectangle(0, 0, 10, 10));
    JGoRectangle b = new JGoRectangle(new Rectangle(20, 0, 10, 10));
    area.addObjectAtTail(a);
    area.addObjectAtTail(b);
    doc.addObjectAtTail(area);
    doc.startTransaction();
    b.setTopLeft(40, 20);
    doc.endTransaction("move");
    doc.undo();  // the area fits itself back without rescaling its parts
    // Before the move the area spans a at 0 and b ending at 30, so fitting back gives 30 by 10;
    // after redo, b's far corner at 50,30 widens it to 50 by 30.
    assertEquals(new Rectangle(0, 0, 30, 10), area.getBoundingRect());
    assertEquals(new Rectangle(0, 0, 10, 10), a.getBoundingRect());
    doc.redo();
    assertEquals(new Rectangle(0, 0, 50, 30), area.getBoundingRect());
    assertEquals(new Rectangle(0, 0, 10, 10), a.getBoundingRect());

    doc.discardAllEdits();
    // Once the area skips the undo manager, moving its part a leaves nothing to undo.
    area.setSkipsUndoManager(true);
    doc.startTransaction();
    a.setTopLeft(5, 5);
    doc.endTransaction("move");
    assertFalse(doc.canUndo());

    doc.startTransaction();
    doc.fireUpdate(65536, 0, null, 0, null);
    doc.endTransaction("application");
    assertTrue(doc.canUndo());
  }
}
