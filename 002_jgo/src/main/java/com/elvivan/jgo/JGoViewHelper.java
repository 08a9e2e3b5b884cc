/*
 * Plays two roles. Built with the view alone, it is a listener that passes scrollbar changes to
 * onScrollEvent and any mouse press to doEndEdit. Built with one of the other constructors, it is
 * a Runnable holding one deferred action for run to perform.
 */
package com.elvivan.jgo;

import java.awt.Cursor;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.SwingUtilities;

/**
 * Listens to a JGoView's scrollbars and its own mouse events, and runs the view's
 * work (setting the cursor, completing a drop) on the event thread.
 */
class JGoViewHelper implements MouseListener, AdjustmentListener, Runnable
{
  JGoViewHelper(JGoView view)
  {
    myView = view;
  }

  JGoViewHelper(JGoView view, Runnable inner)
  {
    myView = view;
    myInner = inner;
  }

  JGoViewHelper(JGoView view, JGoView target, Cursor c)
  {
    myView = view;
    myTarget = target;
    myCursor = c;
  }

  JGoViewHelper(JGoView view, DropTargetDropEvent evt, boolean success)
  {
    myView = view;
    myDropEvent = evt;
    mySuccess = success;
  }

  /**
   * Which action runs depends on which field a constructor set, checked in this order. The inner
   * runnable is not run here but queued once more with invokeLater, so it runs on a later turn of
   * the event thread. A helper made with the view alone does nothing here.
   */
  public void run()
  {
    if (myInner != null)
      SwingUtilities.invokeLater(myInner);
    else if (myTarget != null)
      myTarget.setCursorImmediately(myCursor);
    else if (myDropEvent != null)
      myDropEvent.dropComplete(mySuccess);
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    myView.onScrollEvent(e);
  }

  public void mousePressed(MouseEvent e)
  {
    myView.doEndEdit();
  }

  public void mouseClicked(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  private JGoView myView;
  private Runnable myInner;
  private JGoView myTarget;
  private Cursor myCursor;
  private DropTargetDropEvent myDropEvent;
  private boolean mySuccess;
}
