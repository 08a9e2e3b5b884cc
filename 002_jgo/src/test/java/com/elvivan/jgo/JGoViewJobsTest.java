/*
 * Drives one shared JGoView in a visible frame with simulated mouse calls and dispatched AWT mouse
 * events, then checks the document and the selection. openView builds the frame once for the
 * class, closeView disposes of it, and newDocument gives each test a fresh document and resets
 * scale and origin. Every call that touches the view goes through invokeAndWait, so each step has
 * finished on the event thread before the test asserts. The box and node helpers are also used by
 * JGoRulesTest.
 */
package com.elvivan.jgo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the core classes, driven through a JGoView the way a user's mouse drives it. */
public class JGoViewJobsTest
{
  /**
   * Shared by all tests here and by JGoRulesTest, which opens and closes it on its own.
   */
  static JFrame frame;
  static JGoView view;
  /**
   * Replaced before each test, so objects and undo records never carry over from one test to the
   * next.
   */
  JGoDocument doc;

  /**
   * Left button modifier for the view's mouse methods; the shift and control masks are or-ed onto
   * it for toggle clicks.
   */
  static final int B1 = InputEvent.BUTTON1_MASK;

  @BeforeAll
  static void openView() throws Exception
  {
    CreditsDialogCloser.install();
    SwingUtilities.invokeAndWait(() -> {
      view = new JGoView();
      frame = new JFrame();
      frame.getContentPane().add(view);
      // The 500 by 400 size matches the area painted in objectsPaintLayerByLayer.
      frame.setSize(500, 400);
      frame.setVisible(true);
    });
  }

  @AfterAll
  static void closeView() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  @BeforeEach
  void newDocument() throws Exception
  {
    doc = new JGoDocument();
    SwingUtilities.invokeAndWait(() -> {
      view.setDocument(doc);
      view.setScale(1.0);
      // Resets what viewPositionAndScaleMapClicks changes, because the same view outlives each
      // test.
      view.setViewPosition(0, 0);
    });
  }

  static JGoRectangle box(int x, int y, int w, int h, JGoBrush brush)
  {
    JGoRectangle r = new JGoRectangle(new Rectangle(x, y, w, h));
    r.setBrush(brush);
    return r;
  }

  /**
   * Sends down, a move to the midpoint, a move to the end and up in one event-thread task, e.g.
   * 70,70 to 100,90 passes through 85,80. Both point arguments get the same point, so the helper
   * relies on the scale of 1 and origin of 0,0 set by newDocument.
   */
  static void drag(int mods, int x1, int y1, int x2, int y2) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      view.doMouseDown(mods, new Point(x1, y1), new Point(x1, y1));
      view.doMouseMove(mods, new Point((x1+x2)/2, (y1+y2)/2), new Point((x1+x2)/2, (y1+y2)/2));
      view.doMouseMove(mods, new Point(x2, y2), new Point(x2, y2));
      view.doMouseUp(mods, new Point(x2, y2), new Point(x2, y2));
    });
  }

  /**
   * A press and a release at the same point with no move in between.
   */
  static void click(int mods, int x, int y) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      view.doMouseDown(mods, new Point(x, y), new Point(x, y));
      view.doMouseUp(mods, new Point(x, y), new Point(x, y));
    });
  }

  static void onEdt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  @Test
  void objectsPaintLayerByLayer() throws Exception
  {
    JGoLayer top = doc.addLayerAfter(doc.getFirstLayer());
    // the top layer's object is added first, yet paints over the other one
    top.addObjectAtTail(box(290, 230, 60, 60, JGoBrush.blue));
    doc.getFirstLayer().addObjectAtTail(box(260, 200, 60, 60, JGoBrush.red));
    BufferedImage img = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
    onEdt(() -> view.paintView(img.createGraphics(), new Rectangle(0, 0, 500, 400)));
    // 300,240 lies in both boxes, blue covering 290..350 and red 260..320, so blue there proves
    // the layer order; 270,210 lies only in red and 450,350 in neither, which shows the white
    // background.
    assertEquals(Color.blue.getRGB(), img.getRGB(300, 240));
    assertEquals(Color.red.getRGB(), img.getRGB(270, 210));
    assertEquals(Color.white.getRGB(), img.getRGB(450, 350));
  }

  @Test
  void clickToggleRubberBandAndSelectAll() throws Exception
  {
    JGoRectangle a = box(50, 50, 40, 40, null);
    JGoRectangle b = box(150, 50, 40, 40, null);
    doc.addObjectAtTail(a);
    doc.addObjectAtTail(b);
    JGoSelection sel = view.getSelection();
    click(B1, 70, 70);
    assertTrue(sel.isSelected(a));
    // After the click the view holds 8 objects, the same number as the handles of the selected
    // box.
    assertEquals(8, sel.getNumHandles(a));
    assertEquals(8, view.getNumObjects());
    // Shift adds b to the selection; control on the already selected b then removes it.
    click(B1 | InputEvent.SHIFT_MASK, 170, 70);
    assertEquals(2, sel.getNumObjects());
    click(B1 | InputEvent.CTRL_MASK, 170, 70);
    assertFalse(sel.isSelected(b));
    // The band from 20,20 to 120,120 covers a at 50..90 but misses b at 150..190, and it replaces
    // the earlier selection.
    drag(B1, 20, 20, 120, 120);
    assertTrue(sel.isSelected(a) && !sel.isSelected(b) && sel.getNumObjects() == 1);
    onEdt(() -> view.selectAll());
    assertEquals(2, sel.getNumObjects());
  }

  @Test
  void dragMovesAndUndoRedo() throws Exception
  {
    doc.setUndoManager(new JGoUndoManager());
    JGoRectangle a = box(50, 50, 40, 40, null);
    doc.addObjectAtTail(a);
    // Grabbed at 70,70 and let go at 100,90, the box moves by 30,20, so its top left goes from
    // 50,50 to 80,70; undo and redo each treat the drag as one step.
    drag(B1, 70, 70, 100, 90);
    assertEquals(new Point(80, 70), a.getTopLeft());
    onEdt(() -> doc.undo());
    assertEquals(new Point(50, 50), a.getTopLeft());
    onEdt(() -> doc.redo());
    assertEquals(new Point(80, 70), a.getTopLeft());
  }

  @Test
  void canvasMouseEventsDragByThePressedPoint() throws Exception
  {
    JGoRectangle a = box(50, 50, 40, 40, null);
    doc.addObjectAtTail(a);
    int[][] events = { {MouseEvent.MOUSE_PRESSED, 70, 70}, {MouseEvent.MOUSE_DRAGGED, 80, 75},
                       {MouseEvent.MOUSE_DRAGGED, 100, 90}, {MouseEvent.MOUSE_RELEASED, 100, 90} };
    onEdt(() -> {
      JGoView.JGoViewCanvas canvas = view.getCanvas();
      view.setDragDropEnabled(false);  // each drag event is a mouse move
      for (int[] e : events)
        canvas.dispatchEvent(new MouseEvent(canvas, e[0], 0, B1, e[1], e[2], 1, false, MouseEvent.BUTTON1));
      // Set back to true for the later tests that share this view.
      view.setDragDropEnabled(true);
    });
    // The offset is measured from the press at 70,70, not from the first drag event at 80,75, so
    // the box moves by 30,20 in all.
    assertEquals(new Point(80, 70), a.getTopLeft());
  }

  @Test
  void dragHandleResizes() throws Exception
  {
    JGoRectangle a = box(50, 50, 40, 40, null);
    doc.addObjectAtTail(a);
    click(B1, 70, 70);
    // After the click selects a, its bottom-right corner is at 90,90; dragging it to 120,110 grows
    // the box by 30 and 20 to 70 by 60 while the top left stays at 50,50.
    drag(B1, 90, 90, 120, 110);
    assertEquals(new Rectangle(50, 50, 70, 60), a.getBoundingRect());
    // After the resize the box again has 8 handles.
    assertEquals(8, view.getSelection().getNumHandles(a));
  }

  /**
   * An area holding a 40 by 40 box with a 10 by 10 port inside it, from x+15 to x+25 and y+15 to
   * y+25; returns the port, whose parent is the area.
   */
  static JGoPort node(JGoDocument doc, int x, int y)
  {
    JGoArea node = new JGoArea();
    node.addObjectAtTail(box(x, y, 40, 40, null));
    JGoPort port = new JGoPort();
    port.setBoundingRect(x + 15, y + 15, 10, 10);
    node.addObjectAtTail(port);
    doc.addObjectAtTail(node);
    return port;
  }

  @Test
  void drawLinkBetweenPorts() throws Exception
  {
    JGoPort p1 = node(doc, 50, 50);
    JGoPort p2 = node(doc, 250, 150);
    // The press at 70,70 hits the first port (65..75 both ways) and the release at 268,172 hits
    // the second (265..275, 165..175), so a link is drawn instead of the node being moved.
    drag(B1, 70, 70, 268, 172);
    JGoListPosition pos = p1.getFirstLinkPos();
    assertNotNull(pos);
    JGoLink link = p1.getLinkAtPos(pos);
    assertSame(p2, link.getToPort());
    assertSame(doc.getDefaultLayer(), link.getLayer());
    assertEquals(1, p1.getNumLinks());
  }

  @Test
  void dragLinkEndToAnotherPortAndUndo() throws Exception
  {
    doc.setUndoManager(new JGoUndoManager());
    JGoPort p1 = node(doc, 50, 50), p2 = node(doc, 250, 150), p3 = node(doc, 400, 50);
    drag(B1, 70, 70, 268, 172);
    JGoLink link = p1.getLinkAtPos(p1.getFirstLinkPos());
    onEdt(() -> view.selectObject(link));
    drag(B1, link.getEndX(), link.getEndY(), 450, 350);  // no port there: the link stays
    assertSame(p2, link.getToPort());
    assertSame(doc.getDefaultLayer(), link.getLayer());
    onEdt(() -> view.selectObject(link));
    // 420,70 lies on p3, which spans 415..425 and 65..75, so the link's end is reconnected there.
    drag(B1, link.getEndX(), link.getEndY(), 420, 70);
    assertSame(p3, link.getToPort());
    assertEquals(0, p2.getNumLinks());
    // One undo reverts the reconnection: the link returns to p2 and p3 is left with no links.
    onEdt(() -> doc.undo());
    assertSame(p2, link.getToPort());
    assertEquals(0, p3.getNumLinks());
    assertEquals(1, p2.getNumLinks());
  }

  @Test
  void copyPasteCutAndDelete() throws Exception
  {
    JGoRectangle a = box(50, 50, 40, 40, null);
    JGoRectangle b = box(150, 50, 40, 40, null);
    doc.addObjectAtTail(a);
    doc.addObjectAtTail(b);
    // Copy and paste add a second rectangle at the tail with the same bounds as the original.
    onEdt(() -> { view.selectObject(a); view.copy(); view.paste(); });
    assertEquals(3, doc.getNumObjects());
    JGoObject copy = doc.getObjectAtPos(doc.getLastObjectPos());
    assertTrue(copy instanceof JGoRectangle && copy != a);
    assertEquals(a.getBoundingRect(), copy.getBoundingRect());
    onEdt(() -> { view.selectObject(a); view.cut(); });
    assertNull(a.getDocument());
    assertEquals(2, doc.getNumObjects());
    onEdt(() -> { view.selectObject(b); view.deleteSelection(); });
    assertEquals(1, doc.getNumObjects());
    assertTrue(view.getSelection().isEmpty());
  }

  @Test
  void viewPositionAndScaleMapClicks() throws Exception
  {
    JGoRectangle a = box(150, 100, 40, 40, null);
    doc.addObjectAtTail(box(600, 600, 10, 10, null));
    doc.addObjectAtTail(a);
    // At scale 2 with origin 100,50, document point 160,110 maps to ((160-100)*2, (110-50)*2) =
    // 120,120.
    onEdt(() -> { view.setViewPosition(100, 50); view.setScale(2.0); });
    Point vp = view.docToViewCoords(new Point(160, 110));
    assertEquals(new Point(120, 120), vp);
    onEdt(() -> {
      JGoView.JGoViewCanvas canvas = view.getCanvas();
      long t = System.currentTimeMillis();
      // The events carry view coordinates, so the click selects a only if the canvas maps them
      // back through the same scale and origin.
      canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, B1, vp.x, vp.y, 1, false, MouseEvent.BUTTON1));
      canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t, B1, vp.x, vp.y, 1, false, MouseEvent.BUTTON1));
    });
    assertTrue(view.getSelection().isSelected(a));
  }

  @Test
  void toolTipOfObjectOrItsParent() throws Exception
  {
    JGoArea group = new JGoArea() {
      public String getToolTipText() { return "group"; }
    };
    JGoRectangle part = new JGoRectangle(new Rectangle(50, 50, 40, 40)) {
      public String getToolTipText() { return getLeft() > 100 ? "part" : null; }
    };
    group.addObjectAtTail(part);
    doc.addObjectAtTail(group);
    MouseEvent e = new MouseEvent(view.getCanvas(), MouseEvent.MOUSE_MOVED, 0, 0, 60, 60, 0, false);
    // At 60,60 the part returns null, so the text of its parent group is shown instead.
    assertEquals("group", view.getToolTipText(e));
    part.setLeft(150);
    // Once the part has moved to 150 and is hit at 160,60, its own text wins over the group's.
    assertEquals("part", view.getToolTipText(new MouseEvent(view.getCanvas(), MouseEvent.MOUSE_MOVED, 0, 0, 160, 60, 0, false)));
  }
}
