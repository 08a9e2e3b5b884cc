package com.elvivan.jgo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A small view that shows all of another view's document, and which part of it that view shows.
 * The overview is scaled so that the document and the observed view's area fit in it; the
 * observed area is outlined, and dragging that outline scrolls the observed view.
 */
public class JGoOverview extends JGoView
{
  public JGoOverview()
  {
    super();
    setHidingDisabledScrollbars(true);
  }

  public JGoView getObserved() { return myObserved; }
  public void setObserved(JGoView view)
  {
    JGoView old = myObserved;
    if (old == view) return;
    if (old != null) {
      old.removeViewListener(myListener);
      old.getCanvas().removeComponentListener(myListener);
    }
    myObserved = view;
    if (view != null) {
      view.addViewListener(myListener);
      view.getCanvas().addComponentListener(myListener);
      setDocument(view.getDocument());
    }
    updateOverview();
  }

  /** The observed view's area, in document coordinates, or null without an observed view. */
  Rectangle getOverviewRect()
  {
    return (myObserved == null) ? null : myObserved.getViewRect();
  }

  /** Scale and scroll so that the document and the observed area fit, unless the outline is being
   *  dragged, so that it stays under the mouse; then repaint. */
  void updateOverview()
  {
    if (myObserved != null && myDragOffset == null) {
      Rectangle r = new Rectangle(myObserved.getDocumentTopLeft(), myObserved.getDocumentSize());
      r.add(myObserved.getViewRect());
      int w = getCanvas().getWidth();
      int h = getCanvas().getHeight();
      if (w > 0 && h > 0 && r.width > 0 && r.height > 0)
        setScale(Math.min((double)w/r.width, (double)h/r.height));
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
      g.setColor(Color.magenta);
      g.setStroke(new BasicStroke((float)(2/getScale())));
      g.drawRect(box.x, box.y, box.width, box.height);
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
    myDragOffset = null;
    updateOverview();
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
  private class Listener extends ComponentAdapter implements JGoViewListener
  {
    public void viewChanged(JGoViewEvent e)
    {
      if (e.getHint() == 1 && myObserved != null)
        setDocument(myObserved.getDocument());
      if (e.getHint() == 1 || e.getHint() == 7 || e.getHint() == 8)
        updateOverview();
    }

    public void componentResized(ComponentEvent e)
    {
      updateOverview();
    }
  }

  private JGoView myObserved;
  private transient Point myDragOffset = null;
  private transient Listener myListener = new Listener();
}
