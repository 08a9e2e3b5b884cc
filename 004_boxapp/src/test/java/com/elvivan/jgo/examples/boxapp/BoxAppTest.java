/*
 * Drives the Box application end to end. Before each test, start runs BoxApp.main, finds the
 * showing frame by its title, and takes that frame's BoxView, status label and document. Mouse
 * gestures are passed straight to the view's doMouseDown, doMouseMove and doMouseUp on the Swing
 * event thread. Keys are dispatched as KeyEvents, and what the view shows is read by painting it
 * into an image. Tests check parents, layers, bounds, link ends, status text and undo and redo
 * results against the document model, and the frame is disposed after every test.
 */
package com.elvivan.jgo.examples.boxapp;

import static org.junit.jupiter.api.Assertions.*;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Box application's jobs, through the frame that BoxApp.main opens. */
class BoxAppTest
{
  /**
   * Each test gets fresh values from start. If no showing JFrame titled Box Application exists,
   * frame stays null and the finds below fail.
   */
  private JFrame frame;
  private BoxView view;
  private JGoDocument doc;
  private JLabel status;

  @BeforeEach
  void start() throws Exception
  {
    // Installed before BoxApp.main runs; install returns at once after its first call, so the
    // closer is shared by all tests in the JVM.
    CreditsDialogCloser.install();
    // the clipboard is set up first: on X11, Ctrl+C's first use of it on the event thread can
    // deadlock with BoxApp.start's drop-target thread
    Toolkit.getDefaultToolkit().getSystemClipboard();
    BoxApp.main(new String[0]);
    // Scans every window, so when several match, the last one in the list wins.
    for (Window w : Window.getWindows())
      if (w instanceof JFrame && w.isShowing() && "Box Application".equals(((JFrame)w).getTitle()))
        frame = (JFrame)w;
    // These are the first BoxView and the first JLabel met in a depth-first walk of the frame, so
    // status is whichever JLabel comes first in that walk.
    view = (BoxView)find(frame, BoxView.class);
    status = (JLabel)find(frame, JLabel.class);
    doc = view.getDocument();
  }

  @AfterEach
  void close() throws Exception
  {
    // Disposed on the event thread and waited for, so the next test's start finds only its own
    // frame showing.
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  @Test
  void startShowsTwoNodesAndTwoBoxes() throws Exception
  {
    // Start-up contents are found by the text of top-level objects. The colour checks sample the
    // painted image at each drawable's centre, so they test colours as drawn, not just as set.
    JGoBasicNode first = node("first"), second = node("second");
    assertEquals(BoxArea.class, box("Box 1").getClass());
    assertEquals(TestSubGraph.class, box("Box 2").getClass());
    BufferedImage img = shown();
    assertEquals(Color.blue.getRGB(), pixel(img, first.getDrawable()));
    assertEquals(Color.magenta.getRGB(), pixel(img, second.getDrawable()));
  }

  @Test
  void droppingANodeOnABoxPutsItInside() throws Exception
  {
    JGoBasicNode first = node("first"), second = node("second");
    BoxArea box = box("Box 1");
    // Dragging from port centre to port centre draws a link from first to second before the node
    // is moved.
    drag(center(first.getPort()), center(second.getPort()));
    JGoLink link = first.getPort().getLinkAtPos(first.getPort().getFirstLinkPos());
    Point drop = new Point(150, 301);  // near the border's bottom, so the node sticks out
    mouse(0, new Point(134, 115));  // the label, below the link
    // Pressing on the label and moving by way of 140,200 to the drop point highlights the box
    // while hovering, before any release.
    mouse(1, new Point(140, 200));
    mouse(1, drop);
    assertTrue(box.isHighlit());
    // The release completes the drop: the node becomes the box's child, the border grows to hold
    // it, and the link keeps both of its ends.
    mouse(2, drop);
    assertSame(box, first.getParent());
    assertTrue(box.getBorder().getBoundingRect().contains(first.getBoundingRect()));
    assertEquals("added to Box 1", status.getText());
    assertLinked(link, first, second);
    mouse(1, new Point(400, 60));  // moving on takes the highlight off
    assertFalse(box.isHighlit());
    // Ctrl+Z undoes the drop as one step, so the node is top-level again and still linked.
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z);
    assertNull(first.getParent());
    assertLinked(link, first, second);
  }

  @Test
  void aCopyDraggedOntoABoxLandsInsideIt() throws Exception
  {
    JGoBasicNode first = node("first");
    BoxArea box = box("Box 1");
    mouse(0, center(first.getLabel()));
    // COPY holds Ctrl with the left button through the move and release, so the drop puts a new
    // copy in the box and leaves first without a parent.
    mouse(1, new Point(140, 200), COPY);
    mouse(1, new Point(150, 230), COPY);
    mouse(2, new Point(150, 230), COPY);
    JGoObject copy = view.getSelection().getPrimarySelection();
    assertNotSame(first, copy);
    assertSame(box, copy.getParent());
    assertNull(first.getParent());
  }

  @Test
  void aNodeDraggedOutOfItsBoxIsTopLevelAgain() throws Exception
  {
    JGoBasicNode first = node("first");
    BoxArea box = box("Box 1");
    drag(center(first.getLabel()), new Point(150, 230));
    assertSame(box, first.getParent());
    // A copy of the border's bounds before the node leaves; dragging the node out must neither
    // shrink nor move the border.
    Rectangle border = new Rectangle(box.getBorder().getBoundingRect());
    drag(center(first.getLabel()), new Point(400, 60));
    assertNull(first.getParent());
    assertSame(doc.getDefaultLayer(), first.getLayer());
    assertEquals(border, box.getBorder().getBoundingRect());
    assertEquals("moved to top-level", status.getText());
  }

  @Test
  void aNewLinkHasAnArrowheadAtItsToEnd() throws Exception
  {
    JGoBasicNode first = node("first"), second = node("second");
    drag(center(first.getPort()), center(second.getPort()));
    JGoLink link = first.getPort().getLinkAtPos(first.getPort().getFirstLinkPos());
    assertSame(second.getPort(), link.getToPort());
    assertTrue(link.hasArrowAtEnd());
  }

  @Test
  void resizingABoxKeepsItsLabelAboveAndItsContentsInside() throws Exception
  {
    JGoBasicNode first = node("first");
    BoxArea box = box("Box 1");
    drag(center(first.getLabel()), new Point(150, 230));
    SwingUtilities.invokeAndWait(() -> view.getSelection().selectObject(box));
    Rectangle r = box.getBoundingRect(), inside = new Rectangle(first.getBoundingRect());
    Rectangle before = new Rectangle(box.getBorder().getBoundingRect());
    // Drags the box's bottom-right corner to 80,180 to shrink it. The border must still contain
    // first and be narrower than 200, and the label must sit 2 pixels above it, aligned with its
    // left edge.
    drag(new Point(r.x + r.width, r.y + r.height), new Point(80, 180));
    Rectangle border = new Rectangle(box.getBorder().getBoundingRect());
    assertTrue(border.contains(first.getBoundingRect()));
    assertTrue(border.width < 200);
    assertEquals(border.y - 2, box.getLabel().getTop() + box.getLabel().getHeight());
    assertEquals(border.x, box.getLabel().getLeft());
    // Undo and redo of the resize restore the border each way, while the node inside keeps the
    // same bounds throughout.
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z);
    assertEquals(before, box.getBorder().getBoundingRect());
    assertEquals(inside, first.getBoundingRect());
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Y);
    assertEquals(border, box.getBorder().getBoundingRect());
    assertEquals(inside, first.getBoundingRect());
  }

  @Test
  void aMovedBoxHoldingLinkedNodesIsRedoneAsTheMoveLeftIt() throws Exception
  {
    BoxArea box = box("Box 1");
    JGoLink link = linkedInBox1();
    // Moves the filled box 300 right and 130 down; its nodes and its link must travel with it.
    drag(new Point(225, 299), new Point(525, 429));
    // Bounds of the box, its border, its label, both nodes and the link are recorded after the
    // move, together with the painted image. Undo followed by redo must give all of them back
    // exactly, pixel for pixel.
    JGoObject[] parts = {box, box.getBorder(), box.getLabel(), link.getFromPort().getParent(), link.getToPort().getParent(), link};
    Rectangle[] moved = bounds(parts);
    BufferedImage shown = shown();
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z);
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Y);
    assertArrayEquals(moved, bounds(parts));
    assertShowsAlike(shown, shown());
  }

  @Test
  void aLinkHeldByItsPortsStaysOnThemWhenItsDragIsUndone() throws Exception
  {
    JGoLink link = linkedInBox1();
    SwingUtilities.invokeAndWait(() -> view.getSelection().clearSelection());
    mouse(1, new Point(400, 60));  // takes the drop's highlight off
    Rectangle[] before = bounds(new JGoObject[]{link});
    Point start = link.getPoint(0), end = link.getPoint(link.getNumPoints() - 1);
    BufferedImage shown = shown();
    // Drags the link 100 right and 80 down. Undo must restore its bounds and both end points on
    // its ports.
    drag(new Point(121, 230), new Point(221, 310));
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z);
    assertArrayEquals(before, bounds(new JGoObject[]{link}));
    assertEquals(start, link.getPoint(0));
    assertEquals(end, link.getPoint(link.getNumPoints() - 1));
    // Cleared again so the image is compared under the same empty selection as the first one.
    SwingUtilities.invokeAndWait(() -> view.getSelection().clearSelection());
    assertShowsAlike(shown, shown());
  }

  @Test
  void keysDeleteSelectAllCutCopyPasteUndoRedo() throws Exception
  {
    int ctrl = InputEvent.CTRL_DOWN_MASK;
    // Ctrl+A selects the four start-up objects. Copy and paste doubles the top-level count to 8,
    // and undo and redo step it between 4 and 8.
    key(ctrl, KeyEvent.VK_A);
    assertEquals(4, view.getSelection().getNumObjects());
    key(ctrl, KeyEvent.VK_C);
    key(ctrl, KeyEvent.VK_V);
    assertEquals(8, count());
    key(ctrl, KeyEvent.VK_Z);
    assertEquals(4, count());
    key(ctrl, KeyEvent.VK_Y);
    assertEquals(8, count());
    key(ctrl, KeyEvent.VK_A);
    // Delete clears everything. After undoing that, Ctrl+X cuts all 8 objects and Ctrl+V brings
    // all 8 back.
    key(0, KeyEvent.VK_DELETE);
    assertEquals(0, count());
    key(ctrl, KeyEvent.VK_Z);
    key(ctrl, KeyEvent.VK_A);
    key(ctrl, KeyEvent.VK_X);
    assertEquals(0, count());
    key(ctrl, KeyEvent.VK_V);
    assertEquals(8, count());
  }

  @Test
  void aBoxThatLostItsBorderStillLaysOutAfterwards()
  {
    // Made without the application. Laying out after the border is removed must still leave the
    // initializing flag off.
    BoxArea area = new BoxArea("Box");
    area.removeObject(area.getBorder());
    area.layoutChildren(null);
    assertFalse(area.isInitializing());
  }

  // helpers

  private static Component find(Container c, Class type)
  {
    // Depth-first: a match at any depth under an earlier child is returned before later siblings
    // are searched; returns null when nothing matches.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return child;
      if (child instanceof Container) {
        Component found = find((Container)child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private JGoObject top(String text)
  {
    // Walks top-level objects only. A node or a box matches by its text, other objects never
    // match, and the first match wins.
    for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos)) {
      JGoObject obj = doc.getObjectAtPos(pos);
      String t = (obj instanceof JGoBasicNode) ? ((JGoBasicNode)obj).getText()
               : (obj instanceof BoxArea) ? ((BoxArea)obj).getText() : null;
      if (text.equals(t)) return obj;
    }
    return null;
  }

  private JGoBasicNode node(String text) { return (JGoBasicNode)top(text); }
  private BoxArea box(String text) { return (BoxArea)top(text); }

  private int count()
  {
    // Counts top-level objects only, so parts inside nodes and boxes are not counted; the count is
    // 4 at start-up.
    int n = 0;
    for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos))
      n++;
    return n;
  }

  private static Point center(JGoObject obj)
  {
    Rectangle r = obj.getBoundingRect();
    // Uses integer halves: a rectangle at 10,10 of size 5 by 5 gives 12,12.
    return new Point(r.x + r.width/2, r.y + r.height/2);
  }

  private static Rectangle[] bounds(JGoObject[] objs)
  {
    Rectangle[] r = new Rectangle[objs.length];
    // Each rectangle is copied, so the array keeps this moment's values even if the objects'
    // rectangles change later.
    for (int i = 0; i < objs.length; i++)
      r[i] = new Rectangle(objs[i].getBoundingRect());
    return r;
  }

  private BufferedImage shown() throws Exception
  {
    // Painting the view into an image of its size, on the event thread, gives what the view shows
    // in view coordinates.
    BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> view.paint(img.getGraphics()));
    return img;
  }

  private static void assertShowsAlike(BufferedImage expected, BufferedImage actual)
  {
    // Compares every pixel and reports the first one that differs as x,y.
    for (int y = 0; y < expected.getHeight(); y++)
      for (int x = 0; x < expected.getWidth(); x++)
        assertEquals(expected.getRGB(x, y), actual.getRGB(x, y), x + "," + y);
  }

  /** "first" and "second" dragged into Box 1 and linked from the one to the other; returns the link. */
  private JGoLink linkedInBox1() throws Exception
  {
    JGoBasicNode first = node("first");
    // Drags first into Box 1 and then second into it; the third drag draws the link from first to
    // second.
    drag(new Point(133, 110), new Point(110, 200));
    drag(new Point(245, 110), new Point(190, 260));
    drag(new Point(87, 200), new Point(155, 260));
    return first.getPort().getLinkAtPos(first.getPort().getFirstLinkPos());
  }

  private int pixel(BufferedImage img, JGoObject obj)
  {
    // The centre is converted from document to view coordinates, because the image is in view
    // coordinates.
    Point p = view.docToViewCoords(center(obj));
    return img.getRGB(p.x, p.y);
  }

  /** The link joins the two nodes' ports, in the document and in both ports' lists. */
  private void assertLinked(JGoLink link, JGoBasicNode from, JGoBasicNode to)
  {
    assertSame(doc, link.getDocument());
    assertSame(from.getPort(), link.getFromPort());
    assertSame(to.getPort(), link.getToPort());
    assertSame(link, from.getPort().getLinkAtPos(from.getPort().getFirstLinkPos()));
    assertSame(link, to.getPort().getLinkAtPos(to.getPort().getFirstLinkPos()));
  }

  /**
   * Left button with Ctrl held, for dragging a copy.
   */
  private static final int COPY = InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK;

  private void mouse(int kind, Point dc) throws Exception
  {
    mouse(kind, dc, InputEvent.BUTTON1_MASK);
  }

  /** kind 0 presses the left button, 1 moves with it down, 2 releases it. */
  private void mouse(int kind, Point dc, int m) throws Exception
  {
    // Calls the view's handlers directly on the event thread with both document and view
    // coordinates, so no real mouse is needed and each step finishes before the next begins.
    SwingUtilities.invokeAndWait(() -> {
      Point vc = view.docToViewCoords(dc);
      if (kind == 0) view.doMouseDown(m, dc, vc);
      else if (kind == 1) view.doMouseMove(m, dc, vc);
      else view.doMouseUp(m, dc, vc);
    });
  }

  private void drag(Point from, Point to) throws Exception
  {
    mouse(0, from);
    // One move to the midpoint and one to the end before the release; a drag from 0,0 to 100,50
    // passes through 50,25.
    mouse(1, new Point((from.x + to.x)/2, (from.y + to.y)/2));
    mouse(1, to);
    mouse(2, to);
  }

  private void key(int modifiers, int code) throws Exception
  {
    // A key press with the given modifiers and no character, dispatched to the view on the event
    // thread and finished before this method returns.
    SwingUtilities.invokeAndWait(() -> view.dispatchEvent(
        new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
  }
}
