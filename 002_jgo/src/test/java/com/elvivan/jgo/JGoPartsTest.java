/*
 * Drives views through their own mouse and drop entry points instead of real input. Every test
 * body runs on the event dispatch thread through onEDT, which hands failures back to the JUnit
 * thread. Each test builds a fresh view with newView and feeds it gestures with drag. It then
 * checks positions, layers and undo results in document coordinates.
 */
package com.elvivan.jgo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The parts (text, nodes, labeled links, groups, images, palette, overview) used through a JGoView.
 */
public class JGoPartsTest
{
  /**
   * This modifier mask marks each simulated gesture as a left-button gesture.
   */
  static final int LEFT = InputEvent.BUTTON1_MASK;

  /**
   * Runs before any test, so the watcher is already running when the first newView call constructs
   * a view.
   */
  @BeforeAll
  static void closeCredits()
  {
    CreditsDialogCloser.install();
  }

  /**
   * Unlike Runnable, this lets a test body throw checked exceptions such as the IOException from
   * building a URL.
   */
  interface Body { void run() throws Exception; }

  /**
   * invokeAndWait blocks until the body has run on the event thread. Exceptions and Errors are
   * caught inside and kept in one-element arrays, because the lambda may only capture effectively
   * final locals. They are then rethrown here, so a failed assertion fails the test with its own
   * exception rather than one wrapped by invokeAndWait.
   */
  static void onEDT(Body body) throws Exception
  {
    Exception[] failure = new Exception[1];
    Error[] error = new Error[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        body.run();
      } catch (Exception e) {
        failure[0] = e;
      } catch (Error e) {
        error[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
    if (error[0] != null) throw error[0];
  }

  /**
   * The view is sized to 400 by 400 and laid out directly, without being placed in a window.
   */
  static JGoView newView()
  {
    JGoView view = new JGoView();
    view.setSize(400, 400);
    view.doLayout();
    return view;
  }

  /** Press at from, drag to to and let go, in document coordinates (the view is unscrolled at scale 1). */
  static void drag(JGoView view, Point from, Point to)
  {
    // The same point is passed as both view and document coordinates; the second is a copy, so the
    // two arguments are separate objects.
    view.doMouseDown(LEFT, from, new Point(from));
    view.doMouseMove(LEFT, to, new Point(to));
    view.doMouseUp(LEFT, to, new Point(to));
  }

  /**
   * Uses the Center spot, so this works for any object, whatever its size.
   */
  static Point center(JGoObject obj)
  {
    return obj.getSpotLocation(JGoObject.Center);
  }

  /**
   * Node a sits at (100, 100) and b at (200, 100), with a link from a's port to b's. Dragging b by
   * its label moves the whole node, and the link's end must follow the port.
   */
  @Test
  void movingABasicNodeMovesTheEndOfItsLink() throws Exception
  {
    onEDT(() -> {
      JGoView view = newView();
      JGoDocument doc = view.getDocument();
      JGoBasicNode a = new JGoBasicNode("first");
      a.setLocation(new Point(100, 100));
      JGoBasicNode b = new JGoBasicNode("second");
      b.setLocation(new Point(200, 100));
      doc.addObjectAtTail(a);
      doc.addObjectAtTail(b);
      JGoLink link = new JGoLink(a.getPort(), b.getPort());
      doc.addObjectAtTail(link);
      // The end is recorded before the drag, so the test can later show that it moved.
      Point end = new Point(link.getEndX(), link.getEndY());

      // drag the second node by its label
      drag(view, center(b.getLabel()), new Point(center(b.getLabel()).x + 50, center(b.getLabel()).y + 80));

      // The expected location is the old (200, 100) plus the drag of (50, 80).
      assertEquals(new Point(250, 180), b.getLocation());
      // The port is grown by one pixel on each side, which allows a one-pixel rounding slack
      // around the link's end.
      Rectangle port = new Rectangle(b.getPort().getBoundingRect());
      port.grow(1, 1);
      assertTrue(port.contains(link.getEndX(), link.getEndY()));
      assertFalse(port.contains(end));
    });
  }

  @Test
  void aTextNodeFitsItsBackgroundToItsLabelAndKeepsItsPortsOnTheEdges() throws Exception
  {
    onEDT(() -> {
      JGoView view = newView();
      JGoTextNode node = new JGoTextNode("x");
      node.setTopLeft(50, 50);
      view.getDocument().addObjectAtTail(node);
      // The width is measured with the one-letter text, so the growth after the longer text can be
      // checked.
      int before = node.getBackground().getWidth();

      node.setText("a much longer label");

      Rectangle back = node.getBackground().getBoundingRect();
      Rectangle label = node.getLabel().getBoundingRect();
      assertTrue(back.width > before);
      // The background must be the label padded by 4 on the left and right and by 2 on the top and
      // bottom, hence the width plus 8 and the height plus 4.
      assertEquals(new Rectangle(label.x - 4, label.y - 2, label.width + 8, label.height + 4), back);
      assertEquals(node.getBackground().getSpotLocation(JGoObject.TopCenter), center(node.getTopPort()));
      assertEquals(node.getBackground().getSpotLocation(JGoObject.RightCenter), center(node.getRightPort()));
      assertEquals(node.getBackground().getSpotLocation(JGoObject.BottomCenter), center(node.getBottomPort()));
      assertEquals(node.getBackground().getSpotLocation(JGoObject.LeftCenter), center(node.getLeftPort()));
    });
  }

  @Test
  void clickingAnEditableTextEditsItAndUndoRestoresIt() throws Exception
  {
    onEDT(() -> {
      JGoView view = newView();
      JGoDocument doc = view.getDocument();
      // Without an undo manager, the later doc.undo would have nothing to revert.
      doc.setUndoManager(new JGoUndoManager());
      JGoTextNode node = new JGoTextNode("old");
      node.setTopLeft(50, 50);
      node.getLabel().setEditable(true);
      node.getLabel().setEditOnSingleClick(true);
      doc.addObjectAtTail(node);

      // the label is no selectable part: the click picks the node, which hands it to the label
      Point p = center(node.getLabel());
      view.doMouseDown(LEFT, p, p);
      view.doMouseUp(LEFT, p, p);
      // A non-null edit control shows that the single click started an edit.
      JGoTextEdit edit = view.getEditControl();
      assertNotNull(edit);
      JTextField field = (JTextField)edit.getComponent(view);
      field.replaceSelection("Bob");  // typing over the selected text
      field.postActionEvent();        // Enter

      // Pressing Enter both ends the edit and commits the typed text.
      assertNull(view.getEditControl());
      assertEquals("Bob", node.getText());
      // One undo brings back the text as it was before the edit.
      doc.undo();
      assertEquals("old", node.getText());
      // a text that is not editable stays as it is
      node.getLabel().setEditable(false);
      // The same click is repeated, now on a label that is no longer editable.
      view.doMouseDown(LEFT, p, p);
      view.doMouseUp(LEFT, p, p);
      assertNull(view.getEditControl());
    });
  }

  @Test
  void aLabeledLinkKeepsItsMidLabelAtItsMiddle() throws Exception
  {
    onEDT(() -> {
      JGoView view = newView();
      JGoDocument doc = view.getDocument();
      JGoBasicNode a = new JGoBasicNode("a");
      a.setLocation(new Point(50, 50));
      JGoBasicNode b = new JGoBasicNode("b");
      b.setLocation(new Point(250, 50));
      doc.addObjectAtTail(a);
      doc.addObjectAtTail(b);
      JGoLabeledLink link = new JGoLabeledLink(a.getPort(), b.getPort());
      JGoLinkLabel label = new JGoLinkLabel("12");
      label.setAlignment(JGoText.ALIGN_CENTER);
      link.setMidLabel(label);
      doc.addObjectAtTail(link);
      // Adding only the link is enough to put its mid label into the document's default layer.
      assertSame(doc.getDefaultLayer(), label.getLayer());

      // b moves by (40, 120), which changes the link's end and so its middle.
      drag(view, center(b.getLabel()), new Point(center(b.getLabel()).x + 40, center(b.getLabel()).y + 120));

      // Integer division gives the midpoint, and the equality is exact, so the label's centre must
      // round the same way.
      Point mid = new Point((link.getStartX() + link.getEndX())/2, (link.getStartY() + link.getEndY())/2);
      assertEquals(mid, center(label));
      // a click there picks the link (the label is no selectable object), which hands it to the label
      label.setSelectable(false);
      label.setEditable(true);
      label.setEditOnSingleClick(true);
      view.doMouseDown(LEFT, mid, mid);
      view.doMouseUp(LEFT, mid, mid);
      assertNotNull(view.getEditControl());
      // The edit is closed before the link is removed.
      view.doEndEdit();
      // the label leaves the document with its link
      doc.removeObject(link);
      // A null layer shows that the label is no longer in the document.
      assertNull(label.getLayer());
    });
  }

  @Test
  void aLabelMovedToAnotherPlaceOfItsLinkStaysInTheDocumentAndUndoPutsItBack() throws Exception
  {
    onEDT(() -> {
      JGoDocument doc = newView().getDocument();
      doc.setUndoManager(new JGoUndoManager());
      JGoBasicNode a = new JGoBasicNode("a");
      JGoBasicNode b = new JGoBasicNode("b");
      b.setLocation(new Point(200, 0));
      doc.addObjectAtTail(a);
      doc.addObjectAtTail(b);
      JGoLabeledLink link = new JGoLabeledLink(a.getPort(), b.getPort());
      JGoPort port = new JGoPort();
      port.setStyle(JGoPort.StyleHidden);
      link.setMidLabel(port);
      doc.addObjectAtHead(link);
      // Neither node c nor this link is added to any document. The link exists only so that the
      // port has a link whose survival across the move can be checked.
      JGoLink child = new JGoLink(port, new JGoBasicNode("c").getPort());

      // Wrapping the move in one transaction lets a single undo revert every change it causes.
      doc.startTransaction();
      link.setFromLabel(port);
      doc.endTransaction("Move Label");
      assertNull(link.getMidLabel());
      assertSame(port, link.getFromLabel());
      assertSame(doc.getDefaultLayer(), port.getLayer());
      // The port keeps its own link after it is moved to another label place.
      assertSame(child, port.getLinkAtPos(port.getFirstLinkPos()));
      // the end label sits just inside the link's start
      assertTrue(center(port).distance(link.getStartX(), link.getStartY()) < 10);

      // Undo must put the port back as the mid label and leave it in the default layer.
      doc.undo();
      assertSame(port, link.getMidLabel());
      assertNull(link.getFromLabel());
      assertSame(doc.getDefaultLayer(), port.getLayer());
    });
  }

  @Test
  void aCentredTextKeepsItsCentreAndTellsItsLinkOfNewText() throws Exception
  {
    onEDT(() -> {
      Object[] heard = new Object[2];
      // This anonymous link records only ChangedText notices: the partner that changed goes in
      // heard[0] and the old text in heard[1].
      JGoLabeledLink link = new JGoLabeledLink() {
        protected void partnerUpdate(JGoObject partner, int hint, int flag, Object oldVal) {
          if (hint == JGoText.ChangedText) { heard[0] = partner; heard[1] = oldVal; }
        }
      };
      JGoLinkLabel label = new JGoLinkLabel("1.0");
      label.setAlignment(JGoText.ALIGN_CENTER);
      link.setMidLabel(label);
      label.setTopLeft(100, 100);
      // The centre is taken before any text change alters the label's width.
      Point c = center(label);

      label.setText("a much longer text");
      // The first setText runs while partner updates are off, so nothing is heard.
      assertNull(heard[0]);  // only a label that updates its partner tells it
      label.setUpdatePartner(true);
      label.setText("2.5");
      assertSame(label, heard[0]);
      // The old value reported is the previous text, not the text from construction.
      assertEquals("a much longer text", heard[1]);
      // The x centre may differ by one pixel, since halving an odd width rounds, while y must
      // match exactly.
      assertTrue(Math.abs(center(label).x - c.x) <= 1);
      assertEquals(c.y, center(label).y);
    });
  }

  @Test
  void aSubGraphTakesObjectsInMovesThemWithItAndLetsThemBeDeletedAlone() throws Exception
  {
    onEDT(() -> {
      JGoView view = newView();
      JGoDocument doc = view.getDocument();
      JGoSubGraphBase sg = new JGoSubGraphBase();
      // The border covers (50, 50) to (250, 200). Because it is not selectable, a press on it
      // picks the subgraph.
      JGoRectangle border = new JGoRectangle(new Rectangle(50, 50, 200, 150));
      border.setSelectable(false);
      sg.addObjectAtTail(border);
      doc.addObjectAtTail(sg);
      JGoBasicNode node = new JGoBasicNode("inside");
      node.setLocation(new Point(100, 100));
      doc.addObjectAtTail(node);

      view.getSelection().selectObject(node);
      // Moving the selection into the group is checked through the node's new parent.
      sg.addCollection(view.getSelection(), true, doc.getDefaultLayer());
      assertSame(sg, node.getParent());

      // drag the group by its border: the node goes along
      drag(view, new Point(60, 190), new Point(90, 210));
      assertEquals(new Point(130, 120), node.getLocation());
      assertEquals(new Rectangle(80, 70, 200, 150), border.getBoundingRect());

      // a node inside is deleted on its own: the group stays
      view.getSelection().selectObject(node);
      view.deleteSelection();
      assertNull(node.getDocument());
      // Deleting the node leaves the subgraph in the document.
      assertSame(doc, sg.getDocument());
    });
  }

  @Test
  void anImagePaintsThePictureItLoaded() throws Exception
  {
    // An 8 by 6 solid red PNG is written to a temporary file for the image to load.
    File file = File.createTempFile("red", ".png");
    file.deleteOnExit();
    BufferedImage red = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
    Graphics2D rg = red.createGraphics();
    rg.setColor(Color.red);
    rg.fillRect(0, 0, 8, 6);
    rg.dispose();
    ImageIO.write(red, "png", file);
    onEDT(() -> {
      JGoView view = newView();
      // The 50 by 50 size given here is replaced by the loaded picture's size, as the bounds check
      // shows.
      JGoImage image = new JGoImage(new Point(300, 300), new java.awt.Dimension(50, 50));
      image.loadImage(file.toURI().toURL(), true);
      view.getDocument().addObjectAtTail(image);
      assertEquals(new Rectangle(300, 300, 8, 6), image.getBoundingRect());

      BufferedImage out = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = out.createGraphics();
      view.paintView(g, new Rectangle(0, 0, 400, 400));
      g.dispose();
      // Pixel (304, 303) lies inside the image, which spans x 300 to 307 and y 300 to 305.
      assertEquals(Color.red.getRGB(), out.getRGB(304, 303));
      // x 310 lies past the image's right edge, so the view's background shows there.
      assertEquals(Color.white.getRGB(), out.getRGB(310, 303));
    });
  }

  /** A drop of the given data at the point; the drop's outcome is recorded. */
  static class Drop extends DropTargetDropEvent
  {
    Drop(Transferable data, Point at)
    {
      super(new DropTarget().getDropTargetContext(), at, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE);
      myData = data;
    }
    public Transferable getTransferable() { return myData; }
    public DataFlavor[] getCurrentDataFlavors() { return myData.getTransferDataFlavors(); }
    public boolean isDataFlavorSupported(DataFlavor f) { return myData.isDataFlavorSupported(f); }
    public void acceptDrop(int action) { accepted = true; }
    public void rejectDrop() { accepted = false; }
    /**
     * Completion is ignored, since the test checks only acceptance and the document.
     */
    public void dropComplete(boolean success) { }
    Transferable myData;
    boolean accepted = false;
  }

  @Test
  void draggingAPaletteItemIntoAViewAddsACopy() throws Exception
  {
    onEDT(() -> {
      JGoPalette palette = new JGoPalette();
      JGoBasicNode item = new JGoBasicNode("item");
      palette.getDocument().addObjectAtTail(item);
      JGoBasicNode second = new JGoBasicNode("second");
      palette.getDocument().addObjectAtTail(second);
      // the palette puts its items one under the other
      assertTrue(second.getTop() >= item.getTop() + item.getHeight());
      JGoView view = newView();
      // Drag-and-drop handling is set up before the drop is handed to the view's canvas.
      view.initializeDragDropHandling();

      // a press and drag on the item selects it; the drag carries the palette's selection
      Point p = center(item.getLabel());
      // The press selects the item, and the 30-pixel move in the palette must leave it in place.
      palette.doMouseDown(LEFT, p, p);
      palette.doMouseMove(LEFT, new Point(p.x + 30, p.y), new Point(p.x + 30, p.y));
      assertEquals(p, center(item.getLabel()));  // nothing moves in the palette
      // The palette's selection is used directly as the dropped data, at document point (150,
      // 120).
      Drop drop = new Drop(palette.getSelection(), new Point(150, 120));
      view.getCanvas().drop(drop);

      assertTrue(drop.accepted);
      // The first object of the view's document is the dropped copy.
      JGoObject copy = view.getDocument().getObjectAtPos(view.getDocument().getFirstObjectPos());
      assertTrue(copy instanceof JGoBasicNode);
      assertNotSame(item, copy);
      assertEquals("item", ((JGoBasicNode)copy).getText());
      // The copy's location is the drop point.
      assertEquals(new Point(150, 120), copy.getLocation());
      // The original stays in the palette's document.
      assertSame(palette.getDocument(), item.getDocument());
    });
  }

  @Test
  void anOverviewShowsTheObservedAreaAndDraggingItScrollsTheView() throws Exception
  {
    onEDT(() -> {
      JGoView view = newView();
      // A rectangle far off at (1000, 800) makes the document extend well beyond the 400 by 400
      // view.
      view.getDocument().addObjectAtTail(new JGoRectangle(new Rectangle(1000, 800, 100, 100)));
      JGoOverview overview = new JGoOverview();
      overview.setSize(150, 150);
      overview.doLayout();
      overview.setObserved(view);

      Rectangle shown = overview.getViewRect();
      assertTrue(shown.contains(new Rectangle(1000, 800, 100, 100)));
      assertTrue(shown.contains(view.getViewRect()));
      // The overview's outline rectangle must match the area the view shows.
      assertEquals(view.getViewRect(), overview.getOverviewRect());

      // An unadded JGoRectangle is used only to find the centre of the view's rectangle, where the
      // press starts inside the outline.
      Point inBox = center(new JGoRectangle(view.getViewRect()));
      // Dragging the outline by (300, 200) must scroll the view to (300, 200).
      drag(overview, inBox, new Point(inBox.x + 300, inBox.y + 200));
      assertEquals(new Point(300, 200), view.getViewPosition());
      assertEquals(view.getViewRect(), overview.getOverviewRect());
      // a press outside the outline scrolls nothing
      drag(overview, new Point(1050, 850), new Point(1080, 870));
      assertEquals(new Point(300, 200), view.getViewPosition());
    });
  }

  @Test
  void changingAPenABrushOrATextIsUndone() throws Exception
  {
    onEDT(() -> {
      JGoView view = newView();
      JGoDocument doc = view.getDocument();
      doc.setUndoManager(new JGoUndoManager());
      JGoTextNode node = new JGoTextNode("old");
      doc.addObjectAtTail(node);
      JGoDrawable back = (JGoDrawable)node.getBackground();
      JGoPen pen = back.getPen();
      JGoBrush brush = back.getBrush();
      // The bounds are copied so the later comparison uses the values at this moment.
      Rectangle bounds = new Rectangle(back.getBoundingRect());

      // Three separately named transactions make three undo steps, which undo reverts newest
      // first.
      doc.startTransaction();
      node.setPen(JGoPen.make(1, 3, Color.red));
      doc.endTransaction("Pen");
      doc.startTransaction();
      node.setBrush(JGoBrush.red);
      doc.endTransaction("Brush");
      doc.startTransaction();
      node.setText("a new text");
      doc.endTransaction("Text");

      doc.undo();
      assertEquals("old", node.getText());
      // Undoing the text change also brings the background back to the bounds it had before the
      // longer text resized it.
      assertEquals(bounds, back.getBoundingRect());
      doc.undo();
      assertSame(brush, back.getBrush());
      doc.undo();
      // The same pen object comes back, not just an equal one.
      assertSame(pen, back.getPen());
      // Three redos reapply the pen, brush and text in their original order.
      doc.redo();
      doc.redo();
      doc.redo();
      assertEquals("a new text", node.getText());
      assertSame(JGoBrush.red, back.getBrush());
    });
  }
}
