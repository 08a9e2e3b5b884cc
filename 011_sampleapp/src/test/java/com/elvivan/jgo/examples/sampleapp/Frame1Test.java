/*
 * Drives Frame1 end to end on the Swing event thread. Each test starts the app through
 * SampleApp.main, picks the showing Frame1, and uses its package-visible fields to click menu
 * items, feed mouse and key input to the view or overview, and inspect documents. Helpers add
 * nodes and links straight to the view's document and run code on the event thread with
 * invokeAndWait. Modal dialogs are answered from another thread that polls the open windows. A
 * test therefore starts a dialog's poller before the click that opens it, or it triggers the
 * dialog with invokeLater so the test thread stays free.
 */
package com.elvivan.jgo.examples.sampleapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Frame1Test
{
  /**
   * These three fields are reassigned by start before every test.
   */
  private Frame1 frame;
  private JGoView view;
  private JGoDocument doc;

  @BeforeEach
  void start() throws Exception
  {
    CreditsDialogCloser.install();
    // Frame.getFrames also returns frames disposed by earlier tests, so the isShowing check
    // selects this test's frame.
    edt(() -> SampleApp.main(new String[0]));
    for (Frame f : Frame.getFrames())
      if (f instanceof Frame1 && f.isShowing())
        frame = (Frame1)f;
    view = frame.jGoView1;
    doc = view.getDocument();
  }

  @AfterEach
  void close() throws Exception
  {
    // Disposing does not send WINDOW_CLOSING, so Frame1's System.exit branch is not triggered and
    // the test JVM keeps running.
    edt(() -> frame.dispose());
  }

  @Test
  void startsWithViewPaletteAndOverview() throws Exception
  {
    assertTrue(view.isShowing() && frame.jGoPalette1.isShowing() && frame.jGoOverview1.isShowing());
    assertSame(view, frame.jGoOverview1.getObserved());
    ArrayList items = nodes(frame.jGoPalette1.getDocument());
    assertEquals(3, items.size());
    String[] texts = { "Blue Node", "Red Node", "Green Node" };
    for (int i = 0; i < 3; i++) {
      assertEquals(texts[i], ((SampleNode)items.get(i)).getText());
      assertEquals(i+1, ((SampleNode)items.get(i)).getIntVal());
    }
  }

  @Test
  void cutCopyPasteUndoRedo() throws Exception
  {
    // The node is added at 50,50 and then selected, so Copy and Paste have something to work on.
    edt(() -> view.getSelection().selectObject(node("Blue Node", 1, 50, 50)));
    // Copy and Paste run in one event-thread task, so the paste always follows the copy.
    edt(() -> { frame.CopyItem.doClick(); frame.PasteItem.doClick(); });
    // The counts trace the history: 2 after the paste, 1 after the cut, 2 after Undo, and 1 after
    // Redo.
    assertEquals(2, edt(() -> nodes(doc)).size());
    edt(() -> frame.CutItem.doClick());
    assertEquals(1, edt(() -> nodes(doc)).size());
    edt(() -> frame.UndoItem.doClick());
    assertEquals(2, edt(() -> nodes(doc)).size());
    edt(() -> frame.RedoItem.doClick());
    assertEquals(1, edt(() -> nodes(doc)).size());
  }

  @Test
  void layoutPutsLinkedNodesInLayers() throws Exception
  {
    // The nodes start out of order so that the layout has to move them; the positions of the first
    // and last are checked again after Undo.
    SampleNode[] n = edt(() -> new SampleNode[] {
      node("Node", 1, 300, 200), node("Node", 2, 40, 20), node("Node", 3, 150, 300) });
    edt(() -> { link(n[0], n[1]); link(n[1], n[2]); });
    edt(() -> frame.LayoutItem.doClick());
    // With the 10-pixel spacing, for example, a node 60 wide gives a step of 70 between successive
    // left edges.
    int step = n[0].getWidth() + 10;
    assertEquals(step, n[1].getLeft() - n[0].getLeft());
    assertEquals(step, n[2].getLeft() - n[1].getLeft());
    // one Undo puts every node back
    edt(() -> frame.UndoItem.doClick());
    // Both end nodes return to their starting positions after one Undo, which shows the layout was
    // recorded as a single transaction.
    assertEquals(new Point(300, 200), n[0].getTopLeft());
    assertEquals(new Point(150, 300), n[2].getTopLeft());
  }

  @Test
  void drawnLinkGetsArrowheadAndDeleteRemovesSelection() throws Exception
  {
    SampleNode a = edt(() -> node("A", 1, 50, 50));
    SampleNode b = edt(() -> node("B", 2, 250, 50));
    Point from = a.getPort().getSpotLocation(JGoObject.Center);
    Point to = b.getPort().getSpotLocation(JGoObject.Center);
    edt(() -> {
      // Pressing on a's port, moving to b's port and releasing there draws a link. Each call
      // passes the point in both document and view coordinates.
      view.doMouseDown(InputEvent.BUTTON1_MASK, from, view.docToViewCoords(from));
      view.doMouseMove(InputEvent.BUTTON1_MASK, to, view.docToViewCoords(to));
      view.doMouseUp(InputEvent.BUTTON1_MASK, to, view.docToViewCoords(to));
    });
    JGoLink link = a.getPort().getLinkAtPos(a.getPort().getFirstLinkPos());
    assertTrue(link.hasArrowAtEnd());
    edt(() -> {
      view.getSelection().selectObject(a);
      // The event goes straight to the view's key listeners instead of through the event queue, so
      // the view does not need keyboard focus.
      KeyEvent e = new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
      for (KeyListener l : view.getKeyListeners())
        l.keyPressed(e);
    });
    assertFalse(edt(() -> nodes(doc)).contains(a));
  }

  @Test
  void draggingOverviewBoxScrollsViewByDistanceOverScale() throws Exception
  {
    JGoOverview ov = frame.jGoOverview1;
    // the document is a little taller than the view, so the drag carries the view's area past it
    edt(() -> node("Node", 1, 300, 500));
    Point start = edt(() -> new Point(view.getViewPosition()));
    double scale = edt(() -> ov.getScale());
    // The grab point is 20 document pixels inside the view area's top-left corner, converted to
    // overview coordinates.
    Point p = edt(() -> ov.docToViewCoords(new Point(start.x + 20, start.y + 20)));
    // There are seven steps: a press at dy 0, moves at 10 through 50, and a release at 60.
    for (int dy = 0; dy <= 60; dy += 10) {
      Point vp = new Point(p.x, p.y + dy);
      // The value is copied into a local variable so the lambda can capture it.
      int step = dy;
      edt(() -> {
        Point dp = ov.viewToDocCoords(vp);
        if (step == 0) ov.doMouseDown(InputEvent.BUTTON1_MASK, dp, vp);
        else if (step < 60) ov.doMouseMove(InputEvent.BUTTON1_MASK, dp, vp);
        else ov.doMouseUp(InputEvent.BUTTON1_MASK, dp, vp);
      });
    }
    Point end = edt(() -> view.getViewPosition());
    assertEquals(start.x, end.x);
    // A 60-pixel drag in the overview scrolls 60/scale document pixels; at scale 0.25, for
    // example, that is 240. The tolerance of 1 absorbs rounding.
    assertEquals(start.y + 60/scale, end.y, 1);
    // the drag over, the overview fits the document and the view's area again
    assertTrue(edt(() -> ov.getScale()) < scale);
  }

  @Test
  void doubleClickShowsNodeOrBackgroundMessage() throws Exception
  {
    Point p = edt(() -> node("Red Node", 2, 50, 50)).getSpotLocation(JGoObject.Center);
    // The message dialog is modal. With invokeAndWait the test thread would block, so the click is
    // posted and closeMessage dismisses the dialog from the test thread.
    SwingUtilities.invokeLater(() -> view.doMouseDblClick(0, p, view.docToViewCoords(p)));
    assertEquals("Red Node 2", closeMessage());
    // This point is empty space in a document whose only node is at 50,50.
    Point q = new Point(400, 300);
    SwingUtilities.invokeLater(() -> view.doMouseDblClick(0, q, view.docToViewCoords(q)));
    assertEquals("Double-clicked on background", closeMessage());
  }

  @Test
  void savedNodeOpensWithItsIntVal(@TempDir File dir) throws Exception
  {
    SampleNode node = edt(() -> node("Red Node", 7, 40, 50));
    File file = new File(dir, "nodes.svg");
    // The chooser poller must be running before the click. The Save click blocks the event thread
    // in the modal chooser until the poller approves the file.
    choose(file);
    edt(() -> frame.SaveItem.doClick());
    // Removing the node leaves the document empty, so after Open the first object is the node read
    // back.
    edt(() -> doc.removeObject(node));
    choose(file);
    edt(() -> frame.OpenItem.doClick());

    SampleNode read = (SampleNode)doc.getObjectAtPos(doc.getFirstObjectPos());
    assertEquals(7, read.getIntVal());
    assertEquals("Red Node", read.getText());
    // A copy of the original's bounding rectangle is compared with the rectangle of the node read
    // from the file.
    assertEquals(new Rectangle(node.getBoundingRect()), read.getBoundingRect());
  }

  private SampleNode node(String text, int intVal, int x, int y)
  {
    SampleNode n = new SampleNode(text);
    n.setIntVal(intVal);
    n.setTopLeft(x, y);
    doc.addObjectAtTail(n);
    return n;
  }

  private void link(SampleNode from, SampleNode to)
  {
    doc.addObjectAtTail(new JGoLink(from.getPort(), to.getPort()));
  }

  private static ArrayList nodes(JGoDocument d)
  {
    ArrayList list = new ArrayList();
    // getNextObjectPosAtTop visits only top-level objects, so node parts are never counted; the
    // instanceof check leaves links out.
    for (JGoListPosition pos = d.getFirstObjectPos(); pos != null; pos = d.getNextObjectPosAtTop(pos))
      if (d.getObjectAtPos(pos) instanceof SampleNode)
        list.add(d.getObjectAtPos(pos));
    return list;
  }

  private static void edt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  private static <T> T edt(Callable<T> c) throws Exception
  {
    // The one-element array carries the result out of the lambda. A checked exception is wrapped
    // in a RuntimeException, which invokeAndWait then reports as InvocationTargetException.
    Object[] result = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = c.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return (T)result[0];
  }

  /** Closes the message dialog the frame shows and answers its message. */
  private static String closeMessage() throws Exception
  {
    JOptionPane pane = (JOptionPane)awaitDialog(JOptionPane.class);
    // Disposing the dialog's window releases the showMessageDialog call that is blocking the event
    // thread.
    edt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    // The message is an Object, so String.valueOf turns it into the text that is compared.
    return String.valueOf(pane.getMessage());
  }

  /** Chooses the file in the next file chooser that opens, as a user would. */
  private static void choose(File file)
  {
    // The test thread is about to block in invokeAndWait on the click that opens the chooser, so
    // the poll has to run on its own thread. As a daemon thread, it cannot keep the JVM alive.
    Thread t = new Thread(() -> {
      try {
        JFileChooser fc = (JFileChooser)awaitDialog(JFileChooser.class);
        // The chooser is changed on the event thread; approveSelection ends its modal loop with
        // APPROVE_OPTION.
        SwingUtilities.invokeLater(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
      } catch (Exception e) {
      }
    });
    t.setDaemon(true);
    t.start();
  }

  private static Component awaitDialog(Class type) throws Exception
  {
    // 250 tries 20 ms apart give a dialog about five seconds to appear.
    for (int tries = 0; tries < 250; tries++) {
      for (Window w : Window.getWindows()) {
        // Dialogs titled "Credits" are skipped, so only the frame's own message and file dialogs
        // match.
        if (w instanceof JDialog && w.isShowing() && !"Credits".equals(((JDialog)w).getTitle())) {
          Component c = find(((JDialog)w).getContentPane(), type);
          if (c != null)
            return c;
        }
      }
      Thread.sleep(20);
    }
    // fail throws; the return statement after it is only there to satisfy the compiler.
    fail("no dialog with a " + type.getSimpleName());
    return null;
  }

  private static Component find(Container parent, Class type)
  {
    // This is a depth-first search that includes the starting container itself, and it returns the
    // first match in component order.
    if (type.isInstance(parent))
      return parent;
    for (Component c : parent.getComponents()) {
      Component found = c instanceof Container ? find((Container)c, type) : null;
      if (found != null)
        return found;
    }
    return null;
  }
}
