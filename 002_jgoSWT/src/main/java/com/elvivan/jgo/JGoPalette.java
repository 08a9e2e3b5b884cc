package com.elvivan.jgo;

import org.eclipse.swt.widgets.Composite;

/**
 * A view that shows a document of sample objects to drag into other views.
 * The items stay where the palette puts them, one under the other: its document cannot be
 * modified through the palette, and a drag only carries copies of the items away.
 */
public class JGoPalette extends JGoView
{
  public JGoPalette(Composite parent, int style)
  {
    super(parent, style);
  }

  /** The palette's document: items are added by the program, not moved or edited by the user. */
  public JGoDocument createDefaultModel()
  {
    JGoDocument doc = new JGoDocument();
    doc.setModifiable(false);
    return doc;
  }

  /** Lay the items out again whenever a top-level item comes or goes. */
  public void documentChanged(JGoDocumentEvent evt)
  {
    super.documentChanged(evt);
    if (!evt.isBeforeChanging() &&
        (evt.getHint() == JGoDocumentEvent.INSERTED || evt.getHint() == JGoDocumentEvent.REMOVED) &&
        evt.getJGoObject() != null && evt.getJGoObject().isTopLevel())
      layoutItems();
  }

  /** Put the top-level items in one column, centred on a common line, 10 apart. */
  public void layoutItems()
  {
    JGoDocument doc = getDocument();
    int maxWidth = 0;
    for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos))
      maxWidth = Math.max(maxWidth, doc.getObjectAtPos(pos).getWidth());
    int x = ourMargin + maxWidth/2;
    int y = ourMargin;
    for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos)) {
      JGoObject obj = doc.getObjectAtPos(pos);
      obj.setSpotLocation(JGoObject.TopCenter, x, y);
      y += obj.getHeight() + ourMargin;
    }
  }

  private static final int ourMargin = 10;
}
