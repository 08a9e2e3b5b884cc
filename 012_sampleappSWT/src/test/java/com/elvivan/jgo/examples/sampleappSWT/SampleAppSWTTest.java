/*
 * Builds SampleAppSWT's shell by invoking its private createSShell by reflection and reading its
 * private widgets by field name. Each test then acts through UserEvents helpers and menu items and
 * checks documents, selection, scroll position and painted pixels. Nodes and links are added
 * straight to the view's document to set up a test. Native GTK file and message dialogs block the
 * menu call that opens them. They are answered by timer callbacks armed beforehand, which poll
 * until the dialog exists and then emit a response.
 */
package com.elvivan.jgo.examples.sampleappSWT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.elvivan.jgo.UserEvents.answer;
import static com.elvivan.jgo.UserEvents.cString;
import static com.elvivan.jgo.UserEvents.click;
import static com.elvivan.jgo.UserEvents.doubleClick;
import static com.elvivan.jgo.UserEvents.drag;
import static com.elvivan.jgo.UserEvents.gtkDialog;
import static com.elvivan.jgo.UserEvents.menu;
import static com.elvivan.jgo.UserEvents.mouse;
import static com.elvivan.jgo.UserEvents.pixel;
import static com.elvivan.jgo.UserEvents.showsDark;
import static com.elvivan.jgo.UserEvents.settle;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.UserEvents;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SampleAppSWT's window as its main builds it, driven by SWT mouse, key and menu events.
 */
class SampleAppSWTTest
{
  private Display display;
  private Shell shell;
  private JGoView view;
  private JGoPalette palette;
  private JGoOverview overview;
  private JGoDocument doc;

  @BeforeEach
  void start() throws Exception
  {
    // Returns the default display, creating it on the calling thread if it does not exist yet;
    // every widget below belongs to that thread.
    display = Display.getDefault();
    CreditsDialogCloser.install();
    SampleAppSWT app = new SampleAppSWT();
    // createSShell is private, so it is looked up with getDeclaredMethod and made accessible
    // before it is invoked.
    Method create = SampleAppSWT.class.getDeclaredMethod("createSShell");
    create.setAccessible(true);
    create.invoke(app);
    // The strings must match SampleAppSWT's private field names exactly; if a field is renamed,
    // this lookup throws NoSuchFieldException.
    shell = (Shell)field(app, "sShell");
    // The shell is opened before the tests measure or paint anything in its controls.
    shell.open();
    view = (JGoView)field(app, "jGoView");
    palette = (JGoPalette)field(app, "jGoPalette");
    overview = (JGoOverview)field(app, "jGoOverview");
    doc = view.getDocument();
    settle();
  }

  @AfterEach
  void close()
  {
    shell.dispose();
    settle();
  }

  @Test
  void opensWithOverviewPaletteAndView()
  {
    assertTrue(overview.isVisible() && palette.isVisible() && view.isVisible());
    assertSame(view, overview.getObserved());
    ArrayList items = nodes(palette.getDocument());
    String[] texts = { "Blue Node", "Red Node", "Green Node" };
    assertEquals(3, items.size());
    for (int i = 0; i < 3; i++) {
      assertEquals(texts[i], ((SampleNode)items.get(i)).getText());
      assertEquals(i+1, ((SampleNode)items.get(i)).getIntVal());
    }
  }

  @Test
  void paletteNodeDroppedInViewAndDoubleClicks()
  {
    // Index 1 is the Red Node, because the palette holds Blue, Red and Green in that order.
    SampleNode red = (SampleNode)nodes(palette.getDocument()).get(1);
    Point from = palette.docToViewCoords(red.getSpotLocation(JGoObject.Center, null));
    // The drop point is (120,100) in the view, mapped through display coordinates into the
    // palette's coordinates, because the drag is sent to the palette.
    drag(palette, from, palette.toControl(view.toDisplay(120, 100)), 0);
    SampleNode dropped = (SampleNode)nodes(doc).get(0);
    assertEquals(2, dropped.getIntVal());
    // The dropped copy's location lands exactly on the drop point, and the palette's own node
    // keeps its place.
    assertEquals(new Point(120, 100), view.docToViewCoords(dropped.getLocation()));
    assertEquals(red.getLocation(), ((SampleNode)nodes(palette.getDocument()).get(1)).getLocation());

    assertEquals("Red Node 2", message(() -> doubleClick(view, at(dropped))));
    assertEquals("Double-clicked on background", message(() -> doubleClick(view, new Point(300, 250))));
  }

  @Test
  void paletteDragEndingElsewhereDropsNothing()
  {
    SampleNode blue = (SampleNode)nodes(palette.getDocument()).get(0);
    Point at = blue.getLocation();
    // The drag starts on the label's centre instead of the port, so it tries to move the node
    // rather than draw a link.
    Point from = palette.docToViewCoords(blue.getLabel().getSpotLocation(JGoObject.Center, null));
    // the overview takes no drops, and a drag inside the palette moves nothing there
    drag(palette, from, palette.toControl(overview.toDisplay(20, 20)), 0);
    // The second drag moves 30 right and 40 down within the palette itself.
    drag(palette, from, new Point(from.x + 30, from.y + 40), 0);
    assertEquals(0, nodes(doc).size());
    assertEquals(at, blue.getLocation());
  }

  @Test
  void linkDrawnBetweenPortsHasArrowheadAtItsEnd()
  {
    SampleNode a = node("A", 1, 20, 20);
    SampleNode b = node("B", 2, 200, 120);
    // Dragging from port centre to port centre draws a link from a to b.
    drag(view, view.docToViewCoords(a.getPort().getSpotLocation(JGoObject.Center, null)),
         view.docToViewCoords(b.getPort().getSpotLocation(JGoObject.Center, null)), 0);
    JGoLink link = a.getPort().getLinkAtPos(a.getPort().getFirstLinkPos());
    assertSame(b.getPort(), link.getToPort());
    assertTrue(link.hasArrowAtEnd());
  }

  @Test
  void copyCutPasteDeleteUndoRedo()
  {
    SampleNode a = node("A", 1, 20, 20);
    click(view, at(a), 0);
    menu(shell, "Copy");
    menu(shell, "Paste");
    assertEquals(2, nodes(doc).size());
    // The pasted copy, second in the document, keeps the original's int value of 1.
    assertEquals(1, ((SampleNode)nodes(doc).get(1)).getIntVal());
    menu(shell, "Cut");
    assertEquals(1, nodes(doc).size());
    menu(shell, "Undo");
    assertEquals(2, nodes(doc).size());
    menu(shell, "Redo");
    assertEquals(1, nodes(doc).size());
    click(view, at(a), 0);
    // Delete is sent as an SWT KeyDown event straight to the view's listeners; Undo afterwards
    // brings the node back.
    Event del = new Event();
    del.keyCode = SWT.DEL;
    view.notifyListeners(SWT.KeyDown, del);
    assertEquals(0, nodes(doc).size());
    menu(shell, "Undo");
    assertEquals(1, nodes(doc).size());
  }

  @Test
  void layoutPutsLinkedNodesInLayers()
  {
    SampleNode[] n = { node("Node", 1, 300, 200), node("Node", 2, 40, 20), node("Node", 3, 150, 300) };
    doc.addObjectAtTail(new JGoLink(n[0].getPort(), n[1].getPort()));
    doc.addObjectAtTail(new JGoLink(n[1].getPort(), n[2].getPort()));
    menu(shell, "Layout");
    // For example, a node 60 wide gives a step of 70, from its width plus the 10-pixel layout
    // spacing.
    int step = n[0].getWidth() + 10;
    assertEquals(step, n[1].getLeft() - n[0].getLeft());
    assertEquals(step, n[2].getLeft() - n[1].getLeft());
  }

  @Test
  void savedSvgOpensWithIntValsAndCancelChangesNothing(@TempDir File dir)
  {
    SampleNode node = node("Red Node", 7, 40, 50);
    File file = new File(dir, "nodes.svg");
    // A null file makes the dialog answer Cancel, so Save writes nothing and the file does not
    // exist.
    answerFileDialog(null, true);
    menu(shell, "Save...");
    assertFalse(file.exists());
    answerFileDialog(file, true);
    menu(shell, "Save...");
    assertTrue(file.length() > 0);
    doc.removeObject(node);
    // A cancelled Open leaves the emptied document as it was.
    answerFileDialog(null, false);
    menu(shell, "Open...");
    assertEquals(0, nodes(doc).size());
    answerFileDialog(file, false);
    menu(shell, "Open...");
    SampleNode read = (SampleNode)nodes(doc).get(0);
    assertEquals(7, read.getIntVal());
    assertEquals("Red Node", read.getText());
    // The node read back has exactly the saved node's bounding rectangle.
    assertEquals(node.getBoundingRect(), read.getBoundingRect());
  }

  @Test
  void scrollingMovesOverviewBoxAndDraggingItScrolls()
  {
    // The node far down and to the right enlarges the document, so the view can scroll and the
    // overview has to shrink to show it.
    SampleNode far = node("Far", 1, 1500, 1200);
    settle();
    // the overview paints the whole document, and the whole of its box
    assertTrue(showsDark(overview, overview.docToViewCoords(far.getBoundingRect())));
    Rectangle whole = overview.docToViewCoords(view.getViewRect());
    // The box's bottom edge is expected one pixel above its lower bound, at the middle of its
    // width.
    assertTrue(boxEdgeAt(whole.x + whole.width/2, whole.y + whole.height - 1));
    ScrollBar bar = view.getVerticalBar();
    // setSelection sends no event, so the Selection event is raised by hand to make the view
    // scroll.
    bar.setSelection(300);
    bar.notifyListeners(SWT.Selection, new Event());
    settle();
    assertEquals(300, view.getViewPosition().y);
    Rectangle box = overview.docToViewCoords(view.getViewRect());
    // After scrolling 300 pixels, the box's top edge has moved down with the view.
    assertTrue(boxEdgeAt(box.x + box.width/2, box.y));

    double scale = overview.getScale();
    // The grip is the box's centre; the mouse then moves 120 right and 20 down in overview pixels.
    Point grip = new Point(box.x + box.width/2, box.y + box.height/2);
    Point to = new Point(grip.x + 120, grip.y + 20);
    mouse(overview, SWT.MouseDown, grip, 0, 1);
    mouse(overview, SWT.MouseMove, to, SWT.BUTTON1, 0);
    // while dragging, the overview keeps its scale and position, so the box follows the mouse
    assertEquals(scale, overview.getScale());
    Rectangle moved = overview.docToViewCoords(view.getViewRect());
    // The box's new rectangle must be within one pixel of the mouse offset.
    assertTrue(Math.abs(moved.x - box.x - 120) <= 1 && Math.abs(moved.y - box.y - 20) <= 1);
    Point during = new Point(view.getViewPosition().x, view.getViewPosition().y);
    mouse(overview, SWT.MouseUp, to, SWT.BUTTON1, 1);
    // Releasing the mouse does not scroll the view further, and the horizontal scrollbar already
    // matches the new position.
    assertEquals(during, view.getViewPosition());
    assertEquals(during.x, view.getHorizontalBar().getSelection());
    // the box now reaches past the document, and the overview fits both again
    assertTrue(overview.getScale() < scale);
  }

  @Test
  void clickSelectsShiftClickAddsCtrlClickToggles()
  {
    SampleNode a = node("A", 1, 20, 20);
    SampleNode b = node("B", 2, 200, 120);
    Point pa = at(a);
    Point pb = at(b);
    click(view, pa, 0);
    // Shift-click adds b, Ctrl-click on a removes only a, and a plain click on a replaces the
    // selection, leaving one object.
    click(view, pb, SWT.SHIFT);
    assertTrue(view.getSelection().isSelected(a) && view.getSelection().isSelected(b));
    click(view, pa, SWT.CTRL);
    assertFalse(view.getSelection().isSelected(a));
    assertSame(b, view.getSelection().getPrimarySelection());
    click(view, pa, 0);
    assertEquals(1, view.getSelection().getNumObjects());
  }

  @Test
  void rubberBandSelectsEnclosedNodes()
  {
    SampleNode a = node("A", 1, 20, 20);
    SampleNode b = node("B", 2, 150, 100);
    SampleNode c = node("C", 3, 20, 220);
    // The band from (10,10) to (260,130) covers a at 20,20 and b at 150,100, but not c, which
    // starts at y 220.
    drag(view, view.docToViewCoords(new Point(10, 10)), view.docToViewCoords(new Point(260, 130)), 0);
    assertTrue(view.getSelection().isSelected(a) && view.getSelection().isSelected(b));
    assertFalse(view.getSelection().isSelected(c));
  }

  @Test
  void dragMovesNodeAndUndoRedoMove()
  {
    SampleNode a = node("A", 1, 20, 20);
    Point p = at(a);
    // A drag of 40 right and 30 down moves the node from (20,20) to (60,50); Undo and Redo toggle
    // between the two.
    drag(view, p, new Point(p.x + 40, p.y + 30), 0);
    assertEquals(new Point(60, 50), a.getLocation());
    menu(shell, "Undo");
    assertEquals(new Point(20, 20), a.getLocation());
    menu(shell, "Redo");
    assertEquals(new Point(60, 50), a.getLocation());
  }

  @Test
  void ctrlDragCopiesNode()
  {
    SampleNode a = node("A", 4, 20, 20);
    Point p = at(a);
    // A Ctrl-drag leaves the original at (20,20) and places a selected copy at (60,80) with the
    // same int value.
    drag(view, p, new Point(p.x + 40, p.y + 60), SWT.CTRL);
    assertEquals(new Point(20, 20), a.getLocation());
    SampleNode copy = (SampleNode)view.getSelection().getPrimarySelection();
    assertNotSame(a, copy);
    assertEquals(new Point(60, 80), copy.getLocation());
    assertEquals(4, copy.getIntVal());
    assertEquals(2, nodes(doc).size());
  }

  @Test
  void handleResizesSelectedObject()
  {
    // The rectangle's bottom-right corner is at (90,70), where its resize handle sits once it is
    // selected.
    JGoRectangle r = new JGoRectangle(new Rectangle(30, 30, 60, 40));
    doc.addObjectAtTail(r);
    // Clicking the centre (60,50) selects the rectangle so its handles appear.
    click(view, view.docToViewCoords(new Point(60, 50)), 0);
    // Dragging the corner handle by 40 and 30 grows the rectangle from 60x40 to 100x70; Undo
    // restores the old size.
    drag(view, view.docToViewCoords(new Point(90, 70)), view.docToViewCoords(new Point(130, 100)), 0);
    assertEquals(new Rectangle(30, 30, 100, 70), r.getBoundingRect());
    menu(shell, "Undo");
    assertEquals(new Rectangle(30, 30, 60, 40), r.getBoundingRect());
  }

  // ---------------------------------------------------------------- helpers

  private SampleNode node(String text, int intVal, int x, int y)
  {
    SampleNode n = new SampleNode(text);
    n.setIntVal(intVal);
    n.setTopLeft(x, y);
    doc.addObjectAtTail(n);
    return n;
  }

  private static ArrayList nodes(JGoDocument d)
  {
    ArrayList list = new ArrayList();
    for (JGoListPosition pos = d.getFirstObjectPos(); pos != null; pos = d.getNextObjectPosAtTop(pos))
      if (d.getObjectAtPos(pos) instanceof SampleNode)
        list.add(d.getObjectAtPos(pos));
    return list;
  }

  /** Where the node's label is in the view: a press there grabs the node, not its port. */
  private Point at(SampleNode n)
  {
    return view.docToViewCoords(n.getLabel().getSpotLocation(JGoObject.Center, null));
  }

  /** Whether the overview shows the magenta edge of its box at x, within a pixel of y. */
  private boolean boxEdgeAt(int x, int y)
  {
    // Checks the rows y-1, y and y+1 for pure magenta (255,0,255) to allow for a one-pixel
    // rounding offset.
    for (int dy = -1; dy <= 1; dy++)
      if (pixel(overview, new Point(x, y + dy)).equals(new RGB(255, 0, 255)))
        return true;
    return false;
  }

  private static Object field(Object o, String name) throws Exception
  {
    // getDeclaredField searches only the object's own class, not its superclasses.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  // The program's message boxes and file dialogs are GTK's own: the tests answer them through GTK.

  /** Runs the action, which opens a message box, and answers the box's message after pressing OK. */
  private String message(Runnable action)
  {
    answer("GtkMessageDialog", GTK.GTK_RESPONSE_OK, action);
    return UserEvents.message();
  }

  /** Chooses the file in the next file dialog (a Save or an Open one), or cancels it when file is null. */
  private void answerFileDialog(File file, boolean save)
  {
    // The timer is armed before the menu click, which blocks until the dialog is answered. The
    // callback re-arms itself every 50 ms until the dialog exists.
    display.timerExec(50, new Runnable() {
      public void run() {
        long dialog = gtkDialog("GtkFileChooserDialog");
        // A zero handle means the dialog has not opened yet.
        if (dialog == 0) {
          display.timerExec(50, this);
          return;
        }
        int response = GTK.GTK_RESPONSE_ACCEPT;
        if (file == null) {
          response = GTK.GTK_RESPONSE_CANCEL;
        } else if (save) {
          // For Save, the full path becomes the dialog's current name.
          GTK.gtk_file_chooser_set_current_name(dialog, Converter.wcsToMbcs(file.getPath(), true));
        } else {
          // an Open dialog selects the file once it has read the file's folder
          String uri = "file://" + file.getPath();
          long chosen = GTK3.gtk_file_chooser_get_uri(dialog);
          // The callback retries until the dialog reports the requested file URI as its choice.
          if (chosen == 0 || !uri.equals(cString(chosen))) {
            GTK3.gtk_file_chooser_set_uri(dialog, Converter.wcsToMbcs(uri, true));
            display.timerExec(50, this);
            return;
          }
        }
        // Emitting "response" with the chosen code closes the dialog as though the matching button
        // had been pressed.
        OS.g_signal_emit_by_name(dialog, Converter.wcsToMbcs("response", true), response);
      }
    });
  }
}
