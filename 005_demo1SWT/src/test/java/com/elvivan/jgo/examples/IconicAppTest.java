/*
 * Tests IconicApp's window by building it the way main does and then driving it with mouse, key
 * and scroll-bar events sent through UserEvents. Each test gets a fresh shell from start and loses
 * it in close. The app's private widgets are read by reflection through field. The helpers
 * objects, label and at list the document's top-level objects other than links, read a node's
 * label text and find a node's icon centre in view coordinates. The assertions check document
 * contents, the selection, the status bar and the pixels on the screen.
 */
package com.elvivan.jgo.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.elvivan.jgo.UserEvents.answer;
import static com.elvivan.jgo.UserEvents.click;
import static com.elvivan.jgo.UserEvents.drag;
import static com.elvivan.jgo.UserEvents.key;
import static com.elvivan.jgo.UserEvents.mouse;
import static com.elvivan.jgo.UserEvents.pixel;
import static com.elvivan.jgo.UserEvents.rightClick;
import static com.elvivan.jgo.UserEvents.settle;
import static com.elvivan.jgo.UserEvents.showsDark;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoIconicNode;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.UserEvents;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * IconicApp's window as its main builds it, driven by SWT mouse and key events.
 */
class IconicAppTest
{
  private Shell shell;
  private IconicApp app;
  /**
   * Read from IconicApp's private fields once init has run; doc is the view's own document, so
   * objects(doc) sees every edit the view makes.
   */
  private JGoView view;
  private JGoPalette palette;
  private JGoDocument doc;
  private Button insertMode;
  private Label status;

  @BeforeEach
  void start() throws Exception
  {
    // main's steps, without its event loop
    CreditsDialogCloser.install();
    shell = new Shell(Display.getDefault());
    // IconicApp keeps its shell in a static field that main fills, so the test fills it too; set
    // takes null as the receiver because the field is static.
    Field myShell = IconicApp.class.getDeclaredField("myShell");
    myShell.setAccessible(true);
    myShell.set(null, shell);
    shell.setText("Basic JGo Application");
    shell.setLayout(new FormLayout());
    app = new IconicApp(shell);
    app.init();
    shell.open();
    view = (JGoView)field(app, "myView");
    palette = (JGoPalette)field(app, "myPalette");
    doc = view.getDocument();
    insertMode = (Button)field(app, "myInsertModeCheckBox");
    status = (Label)field(app, "myStatusBarLabel");
    settle();
  }

  @AfterEach
  void close()
  {
    // Disposing the shell also disposes the view and palette, so no widgets carry over into the
    // next test.
    shell.dispose();
    settle();
  }

  @Test
  void opensWithCheckBoxesPaletteViewAndStatusBar()
  {
    // Both mode check boxes start checked except Linking Mode, and the palette holds two 32 by 32
    // icons, the second of them selected.
    assertEquals("Insert Mode", insertMode.getText());
    assertTrue(insertMode.getSelection() && app.myPointToSelectModeCheckBox.getSelection());
    assertFalse(app.myLinkModeCheckBox.getSelection());
    assertEquals("Linking Mode", app.myLinkModeCheckBox.getText());
    ArrayList icons = objects(palette.getDocument());
    assertEquals(2, icons.size());
    for (Object icon : icons) {
      Rectangle r = ((JGoImage)icon).getBoundingRect();
      assertEquals(32, r.width);
      assertEquals(32, r.height);
    }
    assertSame(icons.get(1), palette.getSelection().getPrimarySelection());
    assertTrue(view.isVisible() && palette.isVisible() && status.isVisible());
  }

  @Test
  void backgroundClickAndInsertKeyInsertNodesCtrlZAndCtrlYTakeBackAndRepeat()
  {
    // In insert mode a click on the background adds a node labelled with its count, "1" then "2",
    // whose location is the click point in document coordinates.
    click(view, new Point(100, 80), 0);
    click(view, new Point(300, 200), 0);
    ArrayList nodes = objects(doc);
    assertEquals("1", label(nodes.get(0)));
    assertEquals(view.viewToDocCoords(new Point(100, 80)), ((JGoObject)nodes.get(0)).getLocation());
    assertEquals("2", label(nodes.get(1)));
    assertEquals(32, ((JGoIconicNode)nodes.get(1)).getIcon().getWidth());
    // each is painted at once, away from the document's origin too
    for (Object node : nodes)
      assertTrue(showsDark(view, view.docToViewCoords(((JGoIconicNode)node).getLabel().getBoundingRect())));
    // Insert adds node "3" at the centre of the view rect; with a view rect of (0, 0, 400, 300)
    // that is (200, 150).
    key(view, SWT.INSERT, '\0', 0);
    Rectangle vr = view.getViewRect();
    JGoIconicNode centred = (JGoIconicNode)objects(doc).get(2);
    assertEquals("3", label(centred));
    assertEquals(new Point(vr.x + vr.width/2, vr.y + vr.height/2), centred.getLocation());
    // With Ctrl held, key events carry control characters: Ctrl+Z is 26 and Ctrl+Y is 25, the
    // letters' places in the alphabet. Redo brings back the very same node object.
    key(view, 0, (char)26, SWT.CTRL);
    assertEquals(2, objects(doc).size());
    key(view, 0, (char)25, SWT.CTRL);
    assertSame(centred, objects(doc).get(2));

    // Button.setSelection sends no Selection event, so this only changes what the app reads at the
    // next click, and that click adds nothing.
    insertMode.setSelection(false);
    click(view, new Point(200, 300), 0);
    assertEquals(3, objects(doc).size());
  }

  @Test
  void pointingAtNodeSelectsItAndShowsItsLabel()
  {
    app.insertNode(new Point(100, 100));
    JGoIconicNode node = (JGoIconicNode)objects(doc).get(0);
    // Moving the pointer over a node selects it and shows its label in the status bar; moving it
    // to empty space clears a single selection.
    mouse(view, SWT.MouseMove, at(node), 0, 0);
    assertSame(node, view.getSelection().getPrimarySelection());
    assertEquals("node 1", status.getText());
    mouse(view, SWT.MouseMove, new Point(400, 300), 0, 0);
    assertTrue(view.getSelection().isEmpty());
    // pointing neither replaces nor clears a selection of several
    app.insertNode(new Point(250, 100));
    view.selectAll();
    mouse(view, SWT.MouseMove, at(node), 0, 0);
    mouse(view, SWT.MouseMove, new Point(400, 300), 0, 0);
    assertEquals(2, view.getSelection().getNumObjects());
  }

  @Test
  void linkingModeShowsPortsAndDrawsBlueArrowedLink()
  {
    app.insertNode(new Point(50, 50));
    app.insertNode(new Point(250, 150));
    ArrayList nodes = objects(doc);
    JGoIconicNode a = (JGoIconicNode)nodes.get(0);
    JGoIconicNode b = (JGoIconicNode)nodes.get(1);
    assertFalse(a.getPort().isVisible());
    app.myLinkModeCheckBox.setSelection(true);
    // The event is sent by hand because setSelection alone does not notify the check box's
    // listeners, and those are what show the ports.
    app.myLinkModeCheckBox.notifyListeners(SWT.Selection, new Event());
    assertTrue(a.getPort().isVisible() && b.getPort().isVisible());

    // The drag goes from icon centre to icon centre; the new link is found as the first link on
    // a's port.
    drag(view, at(a), at(b), 0);
    JGoLink link = a.getPort().getLinkAtPos(a.getPort().getFirstLinkPos());
    assertSame(b.getPort(), link.getToPort());
    assertEquals(JGoBrush.ColorBlue, link.getPen().getColor());
    assertEquals(2, link.getPen().getWidth());
    assertTrue(link.hasArrowAtEnd());
    // The link runs straight between the two ports, so the midpoint of the icon centres lies on it
    // and a click there picks the link.
    Point mid = new Point((at(a).x + at(b).x)/2, (at(a).y + at(b).y)/2);
    click(view, mid, 0);
    assertSame(link, view.getSelection().getPrimarySelection());
    assertEquals("link from 1 to 2", status.getText());
  }

  @Test
  void rightClickAsksBeforeDeletingAndDeleteKeyDeletes()
  {
    app.insertNode(new Point(100, 100));
    JGoIconicNode node = (JGoIconicNode)objects(doc).get(0);
    // The confirmation is answered No first, and the node stays; answered Yes the second time, it
    // deletes the node.
    assertTrue(answer("GtkMessageDialog", SWT.NO, () -> rightClick(view, at(node))));
    assertEquals("Delete selection?", UserEvents.message());
    assertSame(node, objects(doc).get(0));
    answer("GtkMessageDialog", SWT.YES, () -> rightClick(view, at(node)));
    assertTrue(objects(doc).isEmpty());

    app.insertNode(new Point(100, 100));
    view.selectObject((JGoObject)objects(doc).get(0));
    key(view, SWT.DEL, '\0', 0);
    assertTrue(objects(doc).isEmpty());
  }

  @Test
  void homeAndEndScrollToDocumentCorners()
  {
    // One node at negative coordinates and one far away make the document bounds reach past both
    // sides of the view.
    app.insertNode(new Point(-300, -200));
    app.insertNode(new Point(1500, 1200));
    Rectangle bounds = doc.computeBounds();
    key(view, SWT.END, '\0', 0);
    Rectangle vr = view.getViewRect();
    assertEquals(bounds.x + bounds.width, vr.x + vr.width);
    assertEquals(bounds.y + bounds.height, vr.y + vr.height);
    key(view, SWT.HOME, '\0', 0);
    assertEquals(new Point(bounds.x, bounds.y), view.getViewPosition());
    assertTrue(bounds.x <= -300 && bounds.y <= -200);
  }

  @Test
  void pageKeysAndScrollBarsScrollOverNegativeCoordinates()
  {
    click(view, new Point(100, 80), 0);
    JGoIconicNode node = (JGoIconicNode)objects(doc).get(0);
    // Dropping the icon's centre near the view's top-left corner pushes the node's top-left corner
    // below zero in document coordinates.
    drag(view, at(node), new Point(4, 4), 0);
    assertTrue(node.getLeft() < 0 && node.getTop() < 0);
    key(view, SWT.HOME, '\0', 0);
    Point home = new Point(view.getViewPosition().x, view.getViewPosition().y);
    // the document fits: Page Down has nowhere to go, and the node stays in sight
    key(view, SWT.PAGE_DOWN, '\0', 0);
    assertEquals(home, view.getViewPosition());
    assertTrue(showsDark(view, view.docToViewCoords(node.getLabel().getBoundingRect())));

    app.insertNode(new Point(1500, 1200));
    JGoIconicNode far = (JGoIconicNode)objects(doc).get(1);
    key(view, SWT.HOME, '\0', 0);
    key(view, SWT.PAGE_DOWN, '\0', 0);
    assertEquals(home.x, view.getViewPosition().x);
    assertTrue(view.getViewPosition().y > home.y);
    // the horizontal thumb dragged to its end shows the far node, the view as low as before
    ScrollBar h = view.getHorizontalBar();
    int y = view.getViewPosition().y;
    // Maximum minus thumb is the farthest the thumb can go; notifyListeners is needed because
    // setSelection does not scroll the view by itself. The right edge is compared within 20
    // pixels.
    h.setSelection(h.getMaximum() - h.getThumb());
    h.notifyListeners(SWT.Selection, new Event());
    settle();
    assertEquals(y, view.getViewPosition().y);
    assertEquals(far.getLeft() + far.getWidth(), view.getViewRect().x + view.getViewRect().width, 20);
    key(view, SWT.END, '\0', 0);
    assertEquals(h.getMaximum(), h.getSelection() + h.getThumb(), 10);
    assertTrue(showsDark(view, view.docToViewCoords(far.getLabel().getBoundingRect())));
  }

  @Test
  void ctrlASelectsAllCtrlCCtrlVPastesCopiesCtrlXCuts()
  {
    app.insertNode(new Point(50, 50));
    app.insertNode(new Point(200, 50));
    ArrayList originals = objects(doc);
    // Ctrl+A, C, V and X arrive as 1, 3, 22 and 24. Pasted copies go at the end and keep the
    // labels "1" and "2".
    key(view, 0, (char)1, SWT.CTRL);
    assertEquals(2, view.getSelection().getNumObjects());
    key(view, 0, (char)3, SWT.CTRL);
    key(view, 0, (char)22, SWT.CTRL);
    ArrayList all = objects(doc);
    assertEquals(4, all.size());
    assertEquals("1", label(all.get(2)));
    assertEquals("2", label(all.get(3)));
    key(view, 0, (char)24, SWT.CTRL);
    ArrayList left = objects(doc);
    assertEquals(2, left.size());
    // The two nodes left over are the pasted copies, so Ctrl+X removed the originals.
    assertFalse(left.contains(originals.get(0)) || left.contains(originals.get(1)));
  }

  // ---------------------------------------------------------------- issue 38

  @Test
  void nodeBeyondTheViewShowsTheScrollBarsWithoutAResize()
  {
    // the shell keeps the size it opened with, as main leaves it
    Rectangle before = view.getClientArea();
    app.insertNode(new Point(1500, 1200));
    settle();
    Rectangle area = view.getClientArea();
    assertTrue(view.getHorizontalBar().getVisible() && view.getVerticalBar().getVisible());
    // Showing the bars takes their width and height from the client area, so both of its sides get
    // shorter than before the insert.
    assertTrue(area.width < before.width && area.height < before.height);
    // the screen shows the bars, not the view's white, in their strips; a window manager may place
    // the window partly off the screen
    if (view.getDisplay().getBounds().contains(view.toDisplay(area.width + 7, area.height + 7))) {
      RGB white = new RGB(255, 255, 255);
      assertNotEquals(white, pixel(shell, shell.toControl(view.toDisplay(area.width + 7, area.height/2))));
      assertNotEquals(white, pixel(shell, shell.toControl(view.toDisplay(area.width/2, area.height + 7))));
    }
  }

  // ---------------------------------------------------------------- issue 51

  @Test
  void clickOnNodeAsksForItsLabelAndShowsTheNewOneCtrlZTakesItBack()
  {
    app.insertNode(new Point(200, 100));
    JGoIconicNode node = (JGoIconicNode)objects(doc).get(0);
    // The longer label stays centred under the icon, so its left edge ends up left of the old one;
    // the strip between the two edges has to be repainted.
    int oldLeft = node.getLabel().getLeft();
    typeLabel("the first node", () -> click(view, at(node), 0));
    assertEquals("the first node", label(node));
    // the screen shows the longer label where the old one was not
    Rectangle now = node.getLabel().getBoundingRect();
    assertTrue(now.x < oldLeft);
    assertTrue(showsDark(view, view.docToViewCoords(new Rectangle(now.x, now.y, oldLeft - now.x, now.height))));
    key(view, 0, (char)26, SWT.CTRL);
    assertEquals("1", label(node));
  }

  // ---------------------------------------------------------------- helpers

  /** Runs the action, which opens a window with a text field; types the label there and presses Enter. */
  private void typeLabel(String text, Runnable action)
  {
    // A timer checks every 50 ms for a visible shell other than the main one whose only child is a
    // Text, fills the field, and sends DefaultSelection as Enter would; until it finds one, it
    // schedules itself again.
    Display display = shell.getDisplay();
    Runnable typist = new Runnable() {
      public void run() {
        for (Shell s : display.getShells())
          if (s != shell && s.isVisible() && s.getChildren().length == 1 && s.getChildren()[0] instanceof Text) {
            Text field = (Text)s.getChildren()[0];
            field.setText(text);
            field.notifyListeners(SWT.DefaultSelection, new Event());
            return;
          }
        display.timerExec(50, this);
      }
    };
    // Scheduled before the action runs, so the typist is already polling when the window opens;
    // timerExec with -1 then cancels any pending run.
    display.timerExec(50, typist);
    action.run();
    settle();
    display.timerExec(-1, typist);
  }

  private static String label(Object node)
  {
    return ((JGoIconicNode)node).getLabel().getText();
  }

  /** Where the node's icon is in the view. */
  private Point at(JGoIconicNode n)
  {
    // Mouse events are aimed at the icon's centre spot, converted from document to view
    // coordinates.
    return view.docToViewCoords(n.getIcon().getSpotLocation(JGoObject.Center, null));
  }

  private static ArrayList objects(JGoDocument d)
  {
    ArrayList list = new ArrayList();
    // Only top-level objects are walked, so nodes are not split into their parts; links are
    // skipped, so list indices count nodes in insertion order.
    for (JGoListPosition pos = d.getFirstObjectPos(); pos != null; pos = d.getNextObjectPosAtTop(pos))
      if (!(d.getObjectAtPos(pos) instanceof JGoLink))
        list.add(d.getObjectAtPos(pos));
    return list;
  }

  private static Object field(Object o, String name) throws Exception
  {
    // getDeclaredField searches only the runtime class itself, so the name must be a field
    // declared in IconicApp rather than inherited.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
