package com.elvivan.jgo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A small view that shows all of another view's document, and which part of it that view shows.
 * The overview is scaled so that the document and the observed view's area fit in it; the
 * observed area is outlined, and dragging that outline scrolls the observed view.
 */
public class JGoOverview extends JGoView
{
  public JGoOverview(Composite parent, int style)
  {
    super(parent, style);
    setHidingDisabledScrollbars(true);
  }

  public JGoView getObserved() { return myObserved; }
  public void setObserved(JGoView view)
  {
    JGoView old = myObserved;
    if (old == view) return;
    if (old != null) {
      old.removeViewListener(myListener);
      old.removeListener(SWT.Resize, myListener);
    }
    myObserved = view;
    if (view != null) {
      view.addViewListener(myListener);
      view.addListener(SWT.Resize, myListener);
      setDocument(view.getDocument());
    }
    updateOverview();
  }

  /** The observed view's area, in document coordinates, or null without an observed view. */
  Rectangle getOverviewRect()
  {
    return (myObserved == null) ? null : myObserved.getViewRect();
  }

  /**
   * Scale and scroll so that the document and the observed area fit; then repaint.
   * While the outline is dragged the scale and position stay, so the outline follows the mouse;
   * the overview fits again when the drag ends.
   */
  void updateOverview()
  {
    if (myObserved != null && myDragOffset == null) {
      Point tl = myObserved.getDocumentTopLeft();
      Dimension size = myObserved.getDocumentSize();
      Rectangle r = new Rectangle(tl.x, tl.y, size.width, size.height).union(myObserved.getViewRect());
      Rectangle area = getClientArea();
      if (area.width > 0 && area.height > 0 && r.width > 0 && r.height > 0)
        setScale(Math.min((double)area.width/r.width, (double)area.height/r.height));
      setViewPosition(r.x, r.y);
    }
    updateView();
  }

  public void doLayout()
  {
    super.doLayout();
    if (myObserved != null) updateOverview();
  }

  public void documentChanged(JGoDocumentEvent evt)
  {
    super.documentChanged(evt);
    if (!evt.isBeforeChanging() && (evt.getHint() == JGoDocumentEvent.DOCUMENT_SIZE_CHANGED ||
                                    evt.getHint() == JGoDocumentEvent.DOCUMENT_TOP_LEFT_CHANGED))
      updateOverview();
  }

  /** Outline the observed area over everything else. */
  protected void paintViewObjects(Graphics2D g, Rectangle r)
  {
    super.paintViewObjects(g, r);
    Rectangle box = getOverviewRect();
    if (box != null) {
      g.GC.setForeground(new Color(255, 0, 255));
      g.GC.setLineAttributes(new LineAttributes((float)(2/getScale())));
      g.GC.drawRectangle(box.x, box.y, box.width, box.height);
    }
  }

  // ---------------------------------------------------------------- dragging the outline

  /** A press inside the outline starts dragging it; nothing is selected or edited here. */
  public boolean doMouseDown(int modifiers, Point docPoint, Point viewPoint)
  {
    Rectangle box = getOverviewRect();
    if (box != null && box.contains(docPoint))
      myDragOffset = new Point(docPoint.x - box.x, docPoint.y - box.y);
    return true;
  }

  public boolean doMouseMove(int modifiers, Point docPoint, Point viewPoint)
  {
    if (myDragOffset != null && myObserved != null)
      myObserved.setViewPosition(docPoint.x - myDragOffset.x, docPoint.y - myDragOffset.y);
    return true;
  }

  public boolean doMouseUp(int modifiers, Point docPoint, Point viewPoint)
  {
    doMouseMove(modifiers, docPoint, viewPoint);
    if (myDragOffset != null) {
      myDragOffset = null;
      updateOverview();
    }
    return true;
  }

  public boolean doMouseDblClick(int modifiers, Point docPoint, Point viewPoint)
  {
    return false;
  }

  /** Drags in an overview move the outline; they never carry objects away. */
  public void initializeDragDropHandling()
  {
  }

  /** Hears of the observed view scrolling, zooming, changing its document or its size. */
  private class Listener implements JGoViewListener, org.eclipse.swt.widgets.Listener
  {
    public void viewChanged(JGoViewEvent e)
    {
      if (e.getHint() == JGoViewEvent.UPDATE_ALL && myObserved != null) {
        setDocument(myObserved.getDocument());
        updateOverview();
      }
    }

    public void handleEvent(org.eclipse.swt.widgets.Event e)
    {
      updateOverview();
    }
  }

  private JGoView myObserved;
  private Point myDragOffset = null;
  private Listener myListener = new Listener();
}
