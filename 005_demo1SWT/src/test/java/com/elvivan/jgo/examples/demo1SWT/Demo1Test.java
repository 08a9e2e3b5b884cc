/*
 * Drives Demo1's SWT window through simulated mouse, key, menu and drag-and-drop events, then
 * checks the JGo document, the screen pixels and the files the program writes. Each test gets a
 * fresh shell and Demo1 from start, and close disposes it afterwards. Object lookups walk the
 * document's top-level list through the helpers at the end, so results depend on document order.
 * Pixel checks convert document points to view coordinates first, so they still hold when a test
 * scrolls or zooms the view. Printing tests need a GTK print dialog and the pdftoppm and pdfinfo
 * tools.
 */
package com.elvivan.jgo.examples.demo1SWT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.elvivan.jgo.UserEvents.answer;
import static com.elvivan.jgo.UserEvents.click;
import static com.elvivan.jgo.UserEvents.drag;
import static com.elvivan.jgo.UserEvents.key;
import static com.elvivan.jgo.UserEvents.menu;
import static com.elvivan.jgo.UserEvents.pixel;
import static com.elvivan.jgo.UserEvents.press;
import static com.elvivan.jgo.UserEvents.settle;
import static com.elvivan.jgo.UserEvents.showsDark;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoLinkLabel;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoNode;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoObjectSimpleCollection;
import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoStroke;
import com.elvivan.jgo.JGoSubGraph;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.UserEvents;
import com.elvivan.jgo.examples.Comment;
import com.elvivan.jgo.examples.GeneralNode;
import com.elvivan.jgo.examples.ListArea;
import com.elvivan.jgo.examples.MultiPortNode;
import com.elvivan.jgo.examples.MultiPortNodePort;
import com.elvivan.jgo.examples.MultiTextNode;
import com.elvivan.jgo.examples.RecordNode;
import com.elvivan.jgo.svg.DefaultDocument;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Demo1's window as its main builds it, driven by SWT mouse, key and menu events.
 */
class Demo1Test
{
  /**
   * Rebuilt by start before every test; the remaining fields are taken from the Demo1 built on it.
   */
  private Shell shell;
  /**
   * The application under test, created on shell; its view, palette and list are read from public
   * fields.
   */
  private Demo1 app;
  /**
   * The main canvas, which receives most clicks, drags and keys, and whose pixels the tests read.
   */
  private Demo1View view;
  /**
   * The view's document, read once in start; tests that empty it or add objects do so through this
   * reference.
   */
  private JGoDocument doc;

  @BeforeEach
  void start()
  {
    // Installed before the shell and the app are built, so it is in place for anything Demo1's
    // constructor opens.
    CreditsDialogCloser.install();
    shell = new Shell(Display.getDefault());
    shell.setText("Demo1");
    shell.setLayout(new FillLayout());
    // The app is built before shell.open, so the window first appears with Demo1's controls
    // already laid out in the FillLayout.
    app = new Demo1(shell);
    shell.open();
    view = app.myView;
    doc = view.getDocument();
    // Called after open so the first assertion runs against the shown window and not one still
    // waiting for its events.
    settle();
  }

  @AfterEach
  void close()
  {
    // The exit test disposes the shell itself through File > Exit, and disposing it a second time
    // would throw, so the check comes first.
    if (!shell.isDisposed())
      shell.dispose();
    settle();
  }

  // ---------------------------------------------------------------- issue 21

  @Test
  void startsWithEveryObjectOnYellowGridAndPaletteWithoutLinks()
  {
    // classes gives a sorted set of simple names, so this checks which kinds are present, not how
    // many of each.
    Set<String> canvas = classes(doc);
    assertTrue(canvas.containsAll(Arrays.asList(("JGoRectangle JGoEllipse MultiPortNode SimpleNode JGoIconicNode"
        + " TestIconicNode JGoBasicNode JGoRoundRect JGoNode GeneralNode JGoTextNode JGoLink JGoLabeledLink JGoText"
        + " JGoImage TestSubGraph TestSubGraph2 MultiTextNode JGoStroke JGoPolygon Diamond JGo3DRect Comment ListArea"
        + " RecordNode JGoSubGraph").split(" "))), canvas.toString());
    // At least one top-level link must have its private cubic flag set; the flag is read by
    // reflection because it has no getter here.
    assertTrue(top(doc).stream().anyMatch(o -> o instanceof JGoLink && (boolean)field(o, JGoLink.class, "myCubic")));
    // Links exist only on the canvas, so they are removed from the canvas set before it must equal
    // the palette's set exactly.
    canvas.removeAll(Arrays.asList("JGoLink", "JGoLabeledLink", "JGoLinkLabel"));
    assertEquals(canvas, classes(app.myPalette.getDocument()));
    // an empty grid cell shows the background inside, the grid at its corner
    assertEquals(new RGB(0xff, 0xff, 0xdd), pixel(view, new Point(610, 30)));
    assertNotEquals(new RGB(0xff, 0xff, 0xdd), pixel(view, new Point(600, 40)));
  }

  @Test
  void drawnLinksGetArrowsRoutesLoopLabelAndHighlight()
  {
    // Both source nodes are found by their label text; basicNode throws if no plain JGoBasicNode
    // has that label.
    JGoPort from = basicNode("1").getPort();
    JGoPort loop = basicNode("self loop").getPort();
    JGoLink plain = drawLink(from, loop);
    assertTrue(plain.hasArrowAtEnd());
    // A link between two basic nodes has no highlight pen, while the link to a MultiPortNode gets
    // a red one below.
    assertNull(field(plain, JGoStroke.class, "myHighlight"));
    JGoLink toMulti = drawLink(from, part(first(MultiPortNode.class), MultiPortNodePort.class));
    assertTrue(toMulti.hasArrowAtEnd());
    assertEquals(new RGB(0xff, 0, 0), ((JGoPen)field(toMulti, JGoStroke.class, "myHighlight")).getColor());
    // The multi-spot area is recognised by Demo1's flag bit and not by its class, since the test
    // keys on that flag.
    JGoArea spots = (JGoArea)top(doc).stream().filter(o -> (o.getFlags() & Demo1.flagMultiSpotNode) != 0).findFirst().get();
    JGoLink toSpot = drawLink(from, part(spots, JGoPort.class));
    // A link drawn to the multi-spot area must be orthogonal, avoid nodes and jump over other
    // links all at once, and each flag's name is the failure message.
    for (String f : new String[] { "myOrthogonal", "myAvoidsNodes", "myJumpsOver" })
      assertTrue((boolean)field(toSpot, JGoLink.class, f), f);
    JGoLink toText = drawLink(from, part(first(MultiTextNode.class), JGoPort.class));
    assertTrue((boolean)field(toText, JGoLink.class, "myOrthogonal") && toText.hasArrowAtEnd());

    // Built in code rather than drawn: a labelled link whose two ends are the same port.
    JGoLabeledLink self = new JGoLabeledLink(loop, loop);
    self.setFromLabel(new JGoLinkLabel("from"));
    self.setMidLabel(new JGoLinkLabel("mid"));
    self.setToLabel(new JGoLinkLabel("to"));
    doc.addObjectAtTail(self);
    // After the add, the test expects the self-link to keep only a mid label, whose text has
    // become "loop", with the from and to labels gone.
    assertEquals("loop", ((JGoText)self.getMidLabel()).getText());
    assertTrue(self.getFromLabel() == null && self.getToLabel() == null);
  }

  @Test
  void subgraphCollapsesAndExpandsScrollBarsScrollAndItemStartsLink()
  {
    TestSubGraph sub = first(TestSubGraph.class);
    // The first click on the handle collapses the subgraph and shows its collapsed object; the
    // second restores it.
    click(view, center(sub.getHandle()), 0);
    assertTrue(!sub.isExpanded() && sub.getCollapsedObject().isVisible());
    click(view, center(sub.getHandle()), 0);
    assertTrue(sub.isExpanded());

    RecordNode record = first(RecordNode.class);
    // RecordNode is used as a ListArea here, so the same scroll-bar check runs on a plain list and
    // on the record.
    for (ListArea area : new ListArea[] { first(ListArea.class), record }) {
      int index = area.getFirstVisibleIndex();
      Rectangle bar = area.getScrollBar().getBoundingRect();
      // The click lands 3 units above the bottom of the scroll bar's rectangle, in document
      // coordinates converted to view pixels, and is expected to move the first visible item down
      // by exactly one.
      click(view, view.docToViewCoords(new Point(bar.x + bar.width/2, bar.y + bar.height - 3)), 0);
      assertEquals(index + 1, area.getFirstVisibleIndex());
    }

    // The record is scrolled to index 10 before its "start a link" item is looked up and dragged
    // from.
    record.setFirstVisibleIndex(10);
    JGoObject start = parts(record).filter(o -> o instanceof JGoText && ((JGoText)o).getText().equals("start a link")).findFirst().get();
    int links = count(JGoLink.class);
    drag(view, center(start), center(basicNode("1").getPort()), 0);
    // Dragging from the item's text onto node "1"'s port adds one top-level link.
    assertEquals(links + 1, count(JGoLink.class));
  }

  @Test
  void editableTextEditsInPlace()
  {
    JGoText hello = (JGoText)top(doc).stream().filter(o -> o instanceof JGoText && ((JGoText)o).getText().startsWith("Hello!"))
        .findFirst().get();
    click(view, center(hello), 0);
    // Clicking the editable text opens an SWT Text editor as the view's first child control.
    Text field = (Text)view.getChildren()[0];
    // the whole text is selected, and the Delete key deletes it in the editor, not the object from the view
    shell.forceActive();
    press(SWT.DEL);
    // With the whole text selected, DEL leaves the editor empty while the JGoText still exists.
    assertEquals("", field.getText());
    field.insert("Typed");
    // A DefaultSelection event, which an Enter in the field would send, commits the typed text
    // back to the JGoText.
    field.notifyListeners(SWT.DefaultSelection, new Event());
    settle();
    assertEquals("Typed", hello.getText());
    // After the commit, the view has no edit control left.
    assertNull(view.getEditControl());
  }

  @Test
  void paletteDragCopiesAndListDropInsertsText() throws Exception
  {
    JGoObject comment = top(app.myPalette.getDocument()).stream().filter(o -> o instanceof Comment).findFirst().get();
    int comments = count(Comment.class);
    // The target point (300,200) in the view is turned into display coordinates and then into the
    // palette's own coordinates, because drag moves the mouse relative to the palette's control.
    drag(app.myPalette, app.myPalette.docToViewCoords(comment.getLocation()), app.myPalette.toControl(view.toDisplay(300, 200)), 0);
    assertEquals(comments + 1, count(Comment.class));
    // The copy is expected to land with its location exactly at the drop point, measured in the
    // view's coordinates.
    assertEquals(new Point(300, 200), view.docToViewCoords(last(Comment.class).getLocation()));

    // the list's drag and the view's drop, as SWT's native drag and drop delivers them
    ((DropTarget)view.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, listDrop(1, 200, 150));
    // List item 1 reads "two", and the drop adds it as the last top-level JGoText placed at the
    // drop point.
    assertEquals("two", last(JGoText.class).getText());
    assertEquals(new Point(200, 150), view.docToViewCoords(last(JGoText.class).getLocation()));
  }

  // ---------------------------------------------------------------- issue 22

  @Test
  void saveSvgWritesOutputSvgThatReadsBack() throws Exception
  {
    // output.svg is a relative path, so it resolves against the working directory the tests run
    // in.
    File file = new File("output.svg");
    // Deleted first, so a file left by an earlier run cannot make the read succeed when Save SVG
    // writes nothing.
    file.delete();
    menu(shell, "Save SVG");
    JGoDocument read = new JGoDocument();
    try (FileInputStream in = new FileInputStream(file)) {
      // The file is read into a new, empty document with the same SVG support the program uses,
      // and is deleted in finally even if reading throws.
      new DefaultDocument().SVGReadDoc(in, read);
    } finally {
      file.delete();
    }
    // describe keeps each top-level object's class and bounds in order, so the saved copy must
    // match the original's kinds, order and sizes.
    assertEquals(describe(doc), describe(read));
  }

  @Test
  void printCancelsAndExitEndsTheProgram()
  {
    // answer closes the GTK print dialog with Cancel and its result must be true, first for the
    // menu item and then for Ctrl with character 16.
    assertTrue(answer("GtkPrintUnixDialog", GTK.GTK_RESPONSE_CANCEL, () -> menu(shell, "Print")));
    assertTrue(answer("GtkPrintUnixDialog", GTK.GTK_RESPONSE_CANCEL, () -> key(view, 0, (char)16, SWT.CTRL)));
    // Cancelling printing must leave the window open.
    assertFalse(shell.isDisposed());

    // System.exit is caught by a security manager where this Java still allows one
    int[] exit = { -1 };
    SecurityManager old = System.getSecurityManager();
    try {
      // Allows every permission except exit: checkExit records the status and throws, so the JVM
      // keeps running the tests.
      System.setSecurityManager(new SecurityManager() {
        public void checkPermission(Permission p) {}
        public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
      });
    } catch (UnsupportedOperationException e) {
      Assumptions.abort("no security manager to catch System.exit");
    }
    try {
      // Ctrl with character 17 must reach System.exit, and the exit shows up here as the
      // SecurityException thrown by checkExit.
      assertThrows(SecurityException.class, () -> key(view, 0, (char)17, SWT.CTRL));
    } finally {
      // The old manager is restored even if the assertion fails, so the tests that follow are not
      // affected.
      System.setSecurityManager(old);
    }
    assertEquals(0, exit[0]);
    // Exit from the menu disposes the shell without calling System.exit, since no manager is
    // installed any more.
    menu(shell, "Exit");
    assertTrue(shell.isDisposed());
  }

  @Test
  void cutCopyPasteDeleteAndUndoRedoByMenuAndKeys()
  {
    // Two basic nodes found by label are selected before every action.
    JGoObject[] two = { basicNode("1"), basicNode("basic node\ncenter label") };
    String[][] menus = { { "Copy", "Paste" }, { "Cut" }, { "Delete" }, { "Undo" }, { "Redo" } };
    // Each entry matches menus at the same index. A positive value v is sent as character v with
    // Ctrl, and a negative value -k is sent as key code k with no character and no modifier. For
    // example, 3 gives keyCode 0, char 3 and CTRL, while -SWT.DEL gives keyCode SWT.DEL and char
    // 0.
    int[][] keys = { { 3, 22 }, { 24 }, { -SWT.DEL }, { 26 }, { 25 } };
    // The top-level count change for Copy+Paste, Cut and Delete on the two nodes: +2, -2 and -2.
    int[] change = { 2, -2, -2 };
    for (int byKey = 0; byKey < 2; byKey++)
      for (int s = 0; s < change.length; s++) {
        int n = top(doc).size();
        select(two);
        // After action s come Undo, Redo and Undo. So the count is n + change[s] after the action
        // and after Redo, and back to n after each Undo.
        for (int step : new int[] { s, 3, 4, 3 }) {
          for (int i = 0; i < menus[step].length; i++)
            if (byKey == 0)
              menu(shell, menus[step][i]);
            else
              key(view, Math.max(0, -keys[step][i]), (char)Math.max(0, keys[step][i]), keys[step][i] > 0 ? SWT.CTRL : 0);
          // The first menu name of the step is the failure message. For example, with Cut the
          // sequence checks n-2, then n, then n-2, then n.
          assertEquals(step == 3 ? n : n + change[s], top(doc).size(), menus[step][0]);
        }
      }
  }

  @Test
  void groupSubgraphAndUngroup()
  {
    JGoBasicNode a = basicNode("1");
    JGoBasicNode b = basicNode("self loop");
    int n = top(doc).size();
    select(a, b);
    menu(shell, "Group");
    // The new group becomes the primary selection and the parent of both nodes.
    JGoObject group = view.getSelection().getPrimarySelection();
    assertTrue(group instanceof JGoNode && a.getParent() == group && b.getParent() == group);
    // Two top-level nodes are replaced by one group, so the count drops by one.
    assertEquals(n - 1, top(doc).size());
    Point pa = a.getLocation();
    Point pb = b.getLocation();
    Point from = center(a.getLabel());
    // Dragging a's label by (30,20) moves the whole group, so both nodes must move by the same
    // offset.
    drag(view, from, new Point(from.x + 30, from.y + 20), 0);
    assertEquals(new Point(pa.x + 30, pa.y + 20), a.getLocation());
    assertEquals(new Point(pb.x + 30, pb.y + 20), b.getLocation());
    menu(shell, "Ungroup");
    // After Ungroup the nodes are top-level again, a can be selected on its own, and the count is
    // back to n.
    assertTrue(a.getParent() == null && b.getParent() == null && a.isSelectable());
    assertEquals(n, top(doc).size());

    select(a, b);
    menu(shell, "Make SubGraph");
    JGoSubGraph sg = (JGoSubGraph)view.getSelection().getPrimarySelection();
    assertSame(sg, a.getParent());
    // The new subgraph's handle collapses and expands it, like the demo's own subgraphs.
    click(view, center(sg.getHandle()), 0);
    assertFalse(sg.isExpanded());
    click(view, center(sg.getHandle()), 0);
    assertTrue(sg.isExpanded());
    select(sg);
    menu(shell, "Ungroup");
    // Ungrouping a subgraph removes it from the document and leaves its former child visible and
    // without a parent.
    assertTrue(a.getParent() == null && a.isVisible() && sg.getDocument() == null);

    // With nothing selected, Group, Make SubGraph and Ungroup must leave the top-level count
    // unchanged.
    select();
    menu(shell, "Group");
    menu(shell, "Make SubGraph");
    menu(shell, "Ungroup");
    assertEquals(n, top(doc).size());
  }

  @Test
  void addLeftAndRightGeneralNodePorts()
  {
    GeneralNode node = first(GeneralNode.class);
    int left = node.getNumLeftPorts();
    int right = node.getNumRightPorts();
    select(node);
    menu(shell, "Add Left GeneralNode Port");
    menu(shell, "Add Right GeneralNode Port");
    // One port is added on each side, so the two counts together grow by exactly two.
    assertEquals(left + right + 2, node.getNumLeftPorts() + node.getNumRightPorts());
    // each port's name is its tooltip
    List<String> names = parts(node).map(JGoObject::getToolTipText).collect(Collectors.toList());
    // The new ports are named with zero-based indices equal to the old counts. For example, with 2
    // left ports the new one is "in2".
    assertTrue(names.contains("in" + left) && names.contains("out" + right), names.toString());
  }

  @Test
  void drawStrokeByClicksEnterKeepsEscapeDrops()
  {
    // strokes counts only objects whose class is exactly JGoStroke, so links, which are strokes
    // too, are left out.
    int strokes = strokes().size();
    Point[] points = { new Point(600, 420), new Point(660, 440), new Point(640, 500) };
    // The same three-point stroke is drawn twice, ended first by Enter and then by Escape.
    for (int key : new int[] { SWT.CR, SWT.ESC }) {
      // Draw Stroke first shows a GTK message dialog, which is answered with OK before the clicks
      // start.
      assertTrue(answer("GtkMessageDialog", GTK.GTK_RESPONSE_OK, () -> menu(shell, "Draw Stroke")));
      for (Point p : points)
        click(view, view.docToViewCoords(p), 0);
      key(view, key, (char)key, 0);
      // The count is strokes+1 after both rounds, so Enter keeps the stroke and Escape drops it.
      assertEquals(strokes + 1, strokes().size());
    }
    // Index strokes is the first new stroke, the one ended by Enter; its first and last points
    // must be the first and third clicks.
    JGoStroke drawn = strokes().get(strokes);
    assertEquals(points[0], drawn.getPoint(0));
    assertEquals(points[2], drawn.getPoint(drawn.getNumPoints() - 1));
  }

  @Test
  void autoLayoutUndoesAsOneAndStressTestAddsNodes()
  {
    List<String> before = describe(doc);
    menu(shell, "AutoLayout");
    assertNotEquals(before, describe(doc));
    menu(shell, "Undo");
    // A single Undo restores every top-level bound, so the whole layout was recorded as one
    // undoable step.
    assertEquals(before, describe(doc));

    int basic = count(JGoBasicNode.class);
    menu(shell, "Stress Test");
    // Stress Test must add exactly 10000 basic nodes; the last one's tooltip "99,99" fits a grid
    // of 100 by 100.
    assertEquals(basic + 10000, count(JGoBasicNode.class));
    assertEquals("99,99", last(JGoBasicNode.class).getToolTipText());
  }

  @Test
  void zoomByMenuAndKeys()
  {
    menu(shell, "Zoom In");
    // Scale is compared with a tolerance because repeated factors of 1.1 do not give exact
    // doubles.
    assertEquals(1.1, view.getScale(), 1e-9);
    menu(shell, "Zoom Out");
    assertEquals(1.0, view.getScale(), 1e-9);
    int[] keys = { SWT.CTRL, SWT.CTRL, SWT.CTRL | SWT.SHIFT, SWT.SHIFT };
    // Expected scales after each F6 press, in order: Ctrl gives 1.1 and then 1.21, Ctrl+Shift
    // returns to 1.0, and Shift alone gives 1/1.1.
    double[] scales = { 1.1, 1.21, 1.0, 1/1.1 };
    for (int i = 0; i < keys.length; i++) {
      key(view, SWT.F6, (char)0, keys[i]);
      assertEquals(scales[i], view.getScale(), 1e-9);
    }
    menu(shell, "Zoom Normal");
    assertEquals(1.0, view.getScale(), 1e-9);
  }

  @Test
  void overviewWindowScrollsTheView()
  {
    // At scale 4 the view shows only part of the document, which leaves room to scroll.
    view.setScale(4);
    menu(shell, "Overview");
    // The overview window is taken to be the newest child shell of the main window.
    Shell window = shell.getShells()[shell.getShells().length - 1];
    assertEquals("Overview", window.getText());
    JGoOverview overview = (JGoOverview)window.getChildren()[0];
    assertSame(view, overview.getObserved());
    Rectangle box = overview.docToViewCoords(view.getViewRect());
    // The grip is the centre of the view's visible box as drawn in the overview; dragging it by
    // (40,30) must scroll the view right and down.
    Point grip = new Point(box.x + box.width/2, box.y + box.height/2);
    drag(overview, grip, new Point(grip.x + 40, grip.y + 30), 0);
    assertTrue(view.getViewPosition().x > 0 && view.getViewPosition().y > 0);
  }

  @Test
  void propertiesShowThePrimarySelectionAndFollowIt()
  {
    select(first(GeneralNode.class));
    key(view, SWT.F4, (char)0, 0);
    // F4 opens the inspector for the primary selection, and its title names the selected object's
    // full class name.
    Shell inspector = (Shell)Inspector.getInspector();
    assertTrue(inspector.isVisible());
    assertEquals("Inspector: " + GeneralNode.class.getName(), inspector.getText());
    assertTrue(((Table)inspector.getChildren()[0]).getItemCount() > 0);
    // A click on a Comment changes the primary selection, and the already-open inspector retitles
    // itself to follow it.
    click(view, center(first(Comment.class)), 0);
    assertEquals("Inspector: " + Comment.class.getName(), inspector.getText());
  }

  // ---------------------------------------------------------------- issue 26

  @Test
  void scrolledAndZoomedViewsPaintTheirObjects()
  {
    RecordNode right = first(RecordNode.class);
    // The view is scrolled so the record's left edge is at the view's left, and the record must
    // still paint dark pixels.
    view.setViewPosition(right.getLeft(), 0);
    settle();
    assertTrue(showsDark(view, view.docToViewCoords(right.getBoundingRect())));
    view.setViewPosition(0, 0);
    // At position 0,0 and scale 0.6 the same record is checked again in its zoomed view
    // coordinates.
    view.setScale(0.6);
    settle();
    assertTrue(showsDark(view, view.docToViewCoords(right.getBoundingRect())));
    // the palette scrolled to its end
    JGoObject bottom = top(app.myPalette.getDocument()).stream().max((x, y) -> x.getTop() - y.getTop()).get();
    app.myPalette.setViewPosition(0, bottom.getTop());
    settle();
    assertTrue(showsDark(app.myPalette, app.myPalette.docToViewCoords(bottom.getBoundingRect())));
  }

  @Test
  void printsOneUnitAsOnePointShapesAndTextAlike() throws Exception
  {
    // top returns a separate list, so removing objects while looping does not disturb the walk.
    for (JGoObject o : top(doc))
      doc.removeObject(o);
    // A black 72x72 square in document units, which at one point per unit prints as one inch.
    JGoRectangle square = new JGoRectangle(new Rectangle(0, 0, 72, 72));
    square.setBrush(JGoBrush.makeStockBrush(new RGB(0, 0, 0)));
    doc.addObjectAtTail(square);
    JGoText text = new JGoText("Printed in points");
    text.setLocation(new Point(0, 200));
    doc.addObjectAtTail(text);
    // Page 0 prints every page.
    File pdf = printToFile(0);
    // the page at 72 dpi: a pixel a point
    Process p = new ProcessBuilder("pdftoppm", "-r", "72", "-png", "-singlefile", "output.pdf", "output").start();
    assertEquals(0, p.waitFor());
    BufferedImage page = ImageIO.read(new File("output.png"));
    pdf.delete();
    new File("output.png").delete();
    // The square is the first dark band from row 0 on, with its bounds as {x, y, width, height}.
    int[] sq = darkBox(page, 0);
    // A tolerance of one pixel covers antialiasing at the square's edges.
    assertEquals(72, sq[2], 1);
    assertEquals(72, sq[3], 1);
    // the text as wide as it is in the view
    assertEquals(text.getWidth(), darkBox(page, sq[1] + sq[3])[2], text.getWidth()/10);
  }

  /** File > Print, to the file printer at its 300 dpi, of all pages or of the given one; returns the PDF written. */
  private File printToFile(int page)
  {
    // A fixed name in the working directory; callers use the returned File, and the pdftoppm test
    // also names output.pdf directly.
    File pdf = new File("output.pdf");
    pdf.delete();
    Display display = Display.getDefault();
    // The print dialog runs modally inside menu, so it is driven by a display timer that fires
    // inside that dialog's event loop.
    display.timerExec(50, new Runnable() {
      boolean chosen = false;
      public void run() {
        long dialog = UserEvents.gtkDialog("GtkPrintUnixDialog");
        // The settings are changed only once, and chosen blocks later rounds from resetting them
        // while the printer list loads.
        if (dialog != 0 && !chosen) {
          long settings = GTK.gtk_print_unix_dialog_get_settings(dialog);
          GTK.gtk_print_settings_set_printer(settings, Converter.wcsToMbcs("Print to File", true));
          if (page > 0) {
            GTK.gtk_print_settings_set_print_pages(settings, GTK.GTK_PRINT_PAGES_RANGES);
            // Page ranges are zero-based, so page 2 becomes the single range {1, 1}.
            GTK.gtk_print_settings_set_page_ranges(settings, new int[] { page - 1, page - 1 }, 1);
          }
          GTK.gtk_print_unix_dialog_set_settings(dialog, settings);
          chosen = true;
        }
        // OK is emitted only once the dialog has a selected printer; until then the timer
        // reschedules itself every 50 ms.
        if (dialog != 0 && GTK.gtk_print_unix_dialog_get_selected_printer(dialog) != 0)
          OS.g_signal_emit_by_name(dialog, Converter.wcsToMbcs("response", true), GTK.GTK_RESPONSE_OK);
        else
          display.timerExec(50, this);
      }
    });
    menu(shell, "Print");
    // Waits for at most 50 settle rounds for the PDF to have content, so a print that never writes
    // still returns, with an empty file.
    for (int i = 0; i < 50 && pdf.length() == 0; i++)
      settle();
    return pdf;
  }

  /** The bounds (x, y, width, height) of the first dark shape of the image from row y on, down to a blank row. */
  private static int[] darkBox(BufferedImage image, int y)
  {
    // x1 starts at the image width and x2 at -1, so the first dark pixel sets both.
    int x1 = image.getWidth(), x2 = -1, y1 = -1;
    for (; y < image.getHeight(); y++) {
      boolean dark = false;
      for (int x = 0; x < image.getWidth(); x++)
        if ((image.getRGB(x, y) & 0xff) < 128) {
          dark = true;
          x1 = Math.min(x1, x);
          x2 = Math.max(x2, x);
        }
      // The first dark row starts the band, and the first blank row after it ends the loop with y
      // on that row.
      if (dark && y1 < 0)
        y1 = y;
      else if (!dark && y1 >= 0)
        break;
    }
    // x1 and x2 cover every dark pixel in the band's rows. For example, a square on rows 10 to 81
    // and columns 0 to 71 breaks at y = 82 and returns {0, 10, 72, 72}.
    return new int[] { x1, y1, x2 - x1 + 1, y - y1 };
  }

  // ---------------------------------------------------------------- issue 27

  @Test
  void listDragWithNoKeyHeldInsertsTheText() throws Exception
  {
    int texts = count(JGoText.class);
    DropTarget target = (DropTarget)view.getData(DND.DROP_TARGET_KEY);
    Event drop = listDrop(1, 200, 150);
    // with no key held SWT offers no operation; it drops only if the target's listener chose one
    drop.detail = DND.DROP_NONE;
    target.notifyListeners(DND.DragEnter, drop);
    // Drop is sent only if the DragEnter listener changed detail to DROP_COPY, just as SWT would
    // only drop in that case.
    if (drop.detail == DND.DROP_COPY)
      target.notifyListeners(DND.Drop, drop);
    assertEquals(texts + 1, count(JGoText.class));
    assertEquals("two", last(JGoText.class).getText());
  }

  @Test
  void linkThatAvoidsNodesGoesAroundTheCommentAsSoonAsDrawn()
  {
    Rectangle c = first(Comment.class).getBoundingRect();
    Point middle = new Point(c.x + 1, c.y + c.height/2);
    // Records the middle row across the Comment, from x+1 to the right edge minus one, before the
    // link exists.
    List<RGB> shown = pixels(middle, 1, 0, c.width - 2);
    JGoArea spots = (JGoArea)top(doc).stream().filter(o -> (o.getFlags() & Demo1.flagMultiSpotNode) != 0).findFirst().get();
    // The port chosen is the multi-spot area's port whose to-spot is BottomRight.
    JGoPort corner = (JGoPort)parts(spots).filter(o -> o instanceof JGoPort && ((JGoPort)o).getToSpot() == JGoObject.BottomRight)
        .findFirst().get();
    drawLink(basicNode("1").getPort(), corner);
    // Clearing the selection removes the new link's handles, so only the link itself could change
    // the Comment's pixels.
    select();
    // the link does not cross the Comment: its middle row shows as before
    assertEquals(shown, pixels(middle, 1, 0, c.width - 2));
  }

  @Test
  void nestedSubgraphExpandsAsItWasBeforeItCollapsed()
  {
    JGoSubGraph three = top(doc).stream().filter(o -> o instanceof JGoSubGraph && ((JGoSubGraph)o).getText().equals("three"))
        .map(o -> (JGoSubGraph)o).findFirst().get();
    // The subgraph, its handle, label and port, and its first nested subgraph are compared
    // together.
    JGoObject[] parts = { three, three.getHandle(), three.getLabel(), three.getPort(), first(three, JGoSubGraph.class) };
    // The rectangles are copied before the clicks and then compared with the ones afterwards.
    List<Rectangle> before = Stream.of(parts).map(o -> JGoObject.copyRect(o.getBoundingRect())).collect(Collectors.toList());
    Rectangle label = before.get(2);
    Point row = new Point(label.x, label.y + label.height/2);
    // A row through the middle of the label, recorded so the redraw after expanding must match it
    // pixel for pixel.
    List<RGB> shown = pixels(row, 1, 0, label.width);
    click(view, center(three.getHandle()), 0);
    assertFalse(three.isExpanded());
    click(view, center(three.getHandle()), 0);
    // After collapsing and expanding again, each of the five parts must be back in exactly its
    // earlier bounds.
    assertEquals(before, Stream.of(parts).map(JGoObject::getBoundingRect).collect(Collectors.toList()));
    assertEquals(shown, pixels(row, 1, 0, label.width));
  }

  @Test
  void movedSubgraphKeepsItsLinkLabelOnTheLink()
  {
    TestSubGraph sub = first(TestSubGraph.class);
    JGoLabeledLink link = first(sub, JGoLabeledLink.class);
    Rectangle label = JGoObject.copyRect(link.getMidLabel().getBoundingRect());
    // the label's upper half, over the link's middle; moved by whole grid cells, it shows the same
    List<RGB> shown = pixels(new Point(label.x, label.y + label.height/4), 1, 0, label.width);
    // The grip is 60 units right of and 8 below the subgraph's top-left, which the test takes as a
    // spot that drags the whole subgraph.
    Point grip = view.docToViewCoords(new Point(sub.getLeft() + 60, sub.getTop() + 8));
    // The drag of (40,40) view pixels at scale 1 is two 20-unit grid cells in each direction, so
    // the label row is compared 40 units lower and further right.
    drag(view, grip, new Point(grip.x + 40, grip.y + 40), 0);
    assertEquals(shown, pixels(new Point(label.x + 40, label.y + 40 + label.height/4), 1, 0, label.width));

    menu(shell, "AutoLayout");
    Point a = link.getPoint(0), b = link.getPoint(link.getNumPoints() - 1);
    // After AutoLayout the label's centre must be the integer midpoint of the link's first and
    // last points. For example, ends (10,20) and (31,40) give (20,30).
    assertEquals(new Point((a.x + b.x)/2, (a.y + b.y)/2), link.getMidLabel().getSpotLocation(JGoObject.Center, null));
    // AutoLayout must also leave the subgraph 160 units wide.
    assertEquals(160, sub.getWidth());
  }

  @Test
  void selectionBoxFitsWhatIsShownOfTheSubgraph()
  {
    // The green that the view draws around the primary selection.
    RGB green = view.getPrimarySelectionColor();
    TestSubGraph2 sub2 = first(TestSubGraph2.class);
    click(view, center(sub2.getLabel()), 0);
    Rectangle box = JGoObject.copyRect(sub2.getBoundingRect());
    // the box's top edge lies just above the subgraph, not at the document's top
    assertTrue(pixels(new Point(box.x + box.width/2, box.y - 4), 0, 1, 4).contains(green));

    // a subgraph collapsed by its handle stays selected, and its box shrinks with it
    TestSubGraph sub = first(TestSubGraph.class);
    click(view, center(sub.getLabel()), 0);
    box = JGoObject.copyRect(sub.getBoundingRect());
    click(view, center(sub.getHandle()), 0);
    assertTrue(!sub.isExpanded() && view.getSelection().isSelected(sub));
    // The old box's bottom edge no longer shows green, while the bottom edge of the smaller
    // collapsed box does.
    assertFalse(pixels(new Point(box.x + box.width/2, box.y + box.height), 0, 1, 4).contains(green));
    Rectangle small = sub.getBoundingRect();
    assertTrue(pixels(new Point(small.x + small.width/2, small.y + small.height), 0, 1, 4).contains(green));
  }

  // ---------------------------------------------------------------- issue 32

  @Test
  void canvasBottomShowsGridAfterScrollingAndEnlarging()
  {
    // A smaller window first, so the view can scroll horizontally.
    shell.setSize(800, 640);
    settle();
    ScrollBar h = view.getHorizontalBar();
    // setSelection alone sends no Selection event in SWT, so the event is sent by hand to make the
    // view scroll by three increments.
    h.setSelection(h.getSelection() + 3*h.getIncrement());
    h.notifyListeners(SWT.Selection, new Event());
    // Enlarging the window after scrolling uncovers new rows at the bottom of the canvas.
    shell.setSize(1270, 1000);
    // longer than a scroll bar takes to fade
    for (int i = 0; i < 25; i++)
      settle();
    // the bottom rows show the grid as the rows 100 (five grid cells) above them
    Rectangle area = view.getClientArea();
    for (int y = area.height - 8; y < area.height; y++)
      for (int x = 300; x < 340; x++)
        assertEquals(pixel(view, new Point(x, y - 100)), pixel(view, new Point(x, y)), x + "," + y);
  }

  // ---------------------------------------------------------------- issue 33

  @Test
  void rotatedTextIsDrawnTurnedAboutItsCentreScrolledAndZoomed()
  {
    // A text turned 90 degrees at (300,200), alone on the canvas.
    RotText text = rotText(300, 200, 90);
    Point c = text.getSpotLocation(JGoObject.Center, null);
    int half = text.getWidth()/2;
    Rectangle covered = JGoObject.copyRect(text.getBoundingRect());
    text.expandRectByPenWidth(covered);
    // The bounds with pen width must contain the centre and be at least the unturned width tall,
    // so the bounds follow the turned shape.
    assertTrue(covered.contains(c) && covered.height >= 2*half);
    // A point 4 units inside the upper end of the turned text must hit the object.
    assertTrue(text.isPointInObj(new Point(c.x, c.y - half + 4)));
    view.setViewPosition(100, 50);
    view.setScale(1.5);
    settle();
    // upright: dark above the centre, nothing where its left half would lie unturned
    Point vc = view.docToViewCoords(c);
    // half is in document units, so it is scaled by 1.5 to get view pixels.
    int h = (int)(half*1.5);
    // A strip 30 pixels wide above the centre must be dark, while a strip where the left half
    // would lie unturned must be blank.
    assertTrue(showsDark(view, new Rectangle(vc.x - 15, vc.y - h, 30, h/2)));
    assertFalse(showsDark(view, new Rectangle(vc.x - h, vc.y - 5, h/2, 10)));
  }

  // ---------------------------------------------------------------- issue 34

  @Test
  void fixedSizeLabelLeavesNothingBehindWhenItsNodeIsDeleted()
  {
    JGoBasicNode node = basicNode("resizable basic node with AutoResize false");
    // The label's bounds are copied before the node is deleted.
    Rectangle label = JGoObject.copyRect(node.getLabel().getBoundingRect());
    // its lines wrap down past the bounds, where the third one would be drawn
    Rectangle below = new Rectangle(label.x, label.y, label.width/4, label.height + 30);
    // the label's left end: a list lies over its right one
    click(view, view.docToViewCoords(new Point(label.x + 10, label.y + 5)), 0);
    // DEL is sent with character 127 and no modifier, and it must remove the node from the
    // document.
    key(view, SWT.DEL, (char)127, 0);
    assertNull(node.getDocument());
    // A quarter of the label's width, from its top down to 30 units past its bottom, must now be
    // blank.
    assertFalse(showsDark(view, view.docToViewCoords(below)));
  }

  @Test
  void undoOfAddPortPutsEveryPortBack()
  {
    GeneralNode node = first(GeneralNode.class);
    select(node);
    // Snapshots of every port's tooltip and bounds, taken before and after the first added port.
    List<String> before = places(node);
    menu(shell, "Add Left GeneralNode Port");
    List<String> one = places(node);
    menu(shell, "Add Left GeneralNode Port");
    // One Undo removes only the second port and must put every remaining port back exactly where
    // it was.
    menu(shell, "Undo");
    assertEquals(one, places(node));
    menu(shell, "Add Right GeneralNode Port");
    menu(shell, "Add Left GeneralNode Port");
    // The three Undos remove the right port, the later left port and the first left port,
    // returning to before.
    for (int i = 0; i < 3; i++)
      menu(shell, "Undo");
    assertEquals(before, places(node));
  }

  @Test
  void printsOnlyThePageChosenInTheDialog() throws Exception
  {
    // Only page 2 is printed, through the dialog's page-range setting.
    File pdf = printToFile(2);
    Process p = new ProcessBuilder("pdfinfo", pdf.getPath()).start();
    // The output is read before waitFor, so the process's pipe is drained before the wait.
    String info = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor());
    pdf.delete();
    // pdfinfo's padded "Pages:" line must show a single page.
    assertTrue(info.contains("\nPages:           1\n"), info);
  }

  /** Each port's name and bounds. */
  private static List<String> places(GeneralNode node)
  {
    // Only ports are kept, each as its tooltip followed by its rectangle, in part order.
    return parts(node).filter(o -> o instanceof JGoPort).map(o -> o.getToolTipText() + o.getBoundingRect()).collect(Collectors.toList());
  }

  // ---------------------------------------------------------------- issue 37

  @Test
  void movedSubGraphIsRedoneAsTheMoveLeftIt()
  {
    JGoSubGraph two = (JGoSubGraph)top(doc).stream().filter(o -> o instanceof JGoSubGraph && ((JGoSubGraph)o).getText().equals("two")).findFirst().get();
    // The drag moves the subgraph by (440,180) in document units, so the expected bounds at
    // (540,480) mean it started at (100,300).
    drag(view, view.docToViewCoords(new Point(110, 309)), view.docToViewCoords(new Point(550, 489)), 0);
    assertEquals(new Rectangle(540, 480, 109, 107), two.getBoundingRect());
    List<String> moved = bounds(two);
    for (int i = 0; i < 2; i++) {
      menu(shell, "Undo");
      menu(shell, "Redo");
      // Undo and Redo are each repeated twice, and each Redo must leave every part as the move
      // did.
      assertEquals(moved, bounds(two));
    }
    // its background ends at its right border, right of its nodes
    List<RGB> shown = pixels(new Point(640, 500), 20, 0, 2);
    assertEquals(new RGB(200, 200, 63), shown.get(0));
    assertNotEquals(shown.get(0), shown.get(1));
  }

  @Test
  void autoLayoutIsRedoneAsItLeftEveryObject()
  {
    menu(shell, "AutoLayout");
    // bounds walks every object and its parts, so Redo must restore nested parts too, not just
    // top-level objects.
    List<String> laidOut = bounds(doc);
    menu(shell, "Undo");
    menu(shell, "Redo");
    assertEquals(laidOut, bounds(doc));
  }

  /** The class and bounds of each object of the collection, parts and all. */
  private static List<String> bounds(JGoObjectSimpleCollection c)
  {
    List<String> list = new ArrayList<>();
    // getNextObjectPos, unlike getNextObjectPosAtTop in top, also visits the parts of each object.
    for (JGoListPosition pos = c.getFirstObjectPos(); pos != null; pos = c.getNextObjectPos(pos))
      list.add(c.getObjectAtPos(pos).getClass().getSimpleName() + c.getObjectAtPos(pos).getBoundingRect());
    return list;
  }

  // ---------------------------------------------------------------- issue 38

  @Test
  void overviewOpensFittedToItsWholeArea()
  {
    menu(shell, "Overview");
    Shell window = shell.getShells()[shell.getShells().length - 1];
    JGoOverview overview = (JGoOverview)window.getChildren()[0];
    // Settled after opening so the overview has its final size and scale before they are read.
    settle();
    // the document and the view's area, fitted to all of the overview: no strip is kept for hidden bars
    Point tl = view.getDocumentTopLeft();
    // r covers both the document's area and the view's visible rectangle, whichever is larger in
    // each direction.
    Rectangle r = new Rectangle(tl.x, tl.y, view.getDocumentSize().width, view.getDocumentSize().height).union(view.getViewRect());
    Rectangle area = overview.getClientArea();
    // The client area must equal the whole control size, so no room is kept for scroll bars.
    assertEquals(overview.getSize(), new Point(area.width, area.height));
    // The scale is the smaller fit ratio. For example, a 400x300 area and a 2000x1000 r give
    // min(0.2, 0.3) = 0.2.
    assertEquals(Math.min((double)area.width/r.width, (double)area.height/r.height), overview.getScale(), 1e-9);
    // the document's right end is drawn at the overview's right edge, with no empty strip after it
    assertTrue(showsDark(overview, new Rectangle(area.width - 4, 0, 4, area.height)));
  }

  // ---------------------------------------------------------------- issue 39

  @Test
  void turnedTextIsShownWholeWhereItIsMovedAndTurnedTo()
  {
    // A 45-degree text at (150,250) whose painted area, pen width included, is kept as old.
    RotText text = rotText(150, 250, 45);
    settle();
    Rectangle old = JGoObject.copyRect(text.getBoundingRect());
    text.expandRectByPenWidth(old);
    text.setTopLeft(350, 350);
    settle();
    Point c = view.docToViewCoords(text.getSpotLocation(JGoObject.Center, null));
    // After the move, nothing dark may remain where the text was, and its new centre must be dark.
    assertFalse(showsDark(view, view.docToViewCoords(old)));
    assertTrue(showsDark(view, new Rectangle(c.x - 5, c.y - 5, 10, 10)));
    // at 90 degrees upright, both ends shown, nothing left at the 45-degree ends
    int half = text.getWidth()/2;
    text.setAngle(90);
    settle();
    assertTrue(showsDark(view, new Rectangle(c.x - 10, c.y - half, 20, 8)));
    assertTrue(showsDark(view, new Rectangle(c.x - 10, c.y + half - 8, 20, 8)));
    // The top-left square is where the 45-degree ends lay, and it must be blank after turning to
    // 90 degrees.
    assertFalse(showsDark(view, new Rectangle(c.x - half, c.y - half, half - 20, half - 20)));
  }

  /** A turned text, alone on the canvas. */
  private RotText rotText(int x, int y, double angle)
  {
    // top returns a separate list, so removing objects while looping is safe for the walk.
    for (JGoObject o : top(doc))
      doc.removeObject(o);
    RotText text = new RotText();
    text.setText("ROTATED TEXT");
    text.setTopLeft(x, y);
    text.setAngle(angle);
    // Added last, so the text is the document's only object.
    doc.addObjectAtTail(text);
    return text;
  }

  // ---------------------------------------------------------------- issue 43

  @Test
  void linkHeldByItsPortsStaysOnThemWhenItsDragIsUndone()
  {
    // The labelled link is found by its mid label's text; "mid".equals handles a link whose label
    // text is null.
    JGoLabeledLink mid = (JGoLabeledLink)top(doc).stream().filter(o -> o instanceof JGoLabeledLink
        && "mid".equals(((JGoLinkLabel)((JGoLabeledLink)o).getMidLabel()).getText())).findFirst().get();
    String before = stroke(mid) + mid.getMidLabel().getBoundingRect();
    // along the line, and where the drag would put it
    List<RGB> shown = pixels(new Point(281, 366), 20, 1, 3);
    shown.addAll(pixels(new Point(381, 446), 20, 1, 3));
    // The drag starts on the link and moves by (100,80); a link held by its ports must not move,
    // nor must its label.
    drag(view, view.docToViewCoords(new Point(333, 368)), view.docToViewCoords(new Point(433, 448)), 0);
    assertEquals(before, stroke(mid) + mid.getMidLabel().getBoundingRect());
    menu(shell, "Undo");
    assertEquals(before, stroke(mid) + mid.getMidLabel().getBoundingRect());
    // Clearing the selection removes handles so the pixels show only the link, as they did before
    // the drag.
    select();
    settle();
    List<RGB> undone = pixels(new Point(281, 366), 20, 1, 3);
    undone.addAll(pixels(new Point(381, 446), 20, 1, 3));
    // After the Undo, both places must paint exactly as before the drag.
    assertEquals(shown, undone);
  }

  /** The stroke's bounds and points. */
  private static String stroke(JGoStroke s)
  {
    String text = s.getBoundingRect().toString();
    for (int i = 0; i < s.getNumPoints(); i++)
      text += s.getPoint(i);
    return text;
  }

  // ---------------------------------------------------------------- helpers

  private static List<JGoObject> top(JGoDocument d)
  {
    List<JGoObject> list = new ArrayList<>();
    // getNextObjectPosAtTop skips each object's parts, so only top-level objects are listed, in
    // document order.
    for (JGoListPosition pos = d.getFirstObjectPos(); pos != null; pos = d.getNextObjectPosAtTop(pos))
      list.add(d.getObjectAtPos(pos));
    return list;
  }

  private static Set<String> classes(JGoDocument d)
  {
    // A TreeSet gives a sorted set with duplicates merged, so sets of names compare the same
    // whatever the order.
    return top(d).stream().map(o -> o.getClass().getSimpleName()).collect(Collectors.toCollection(TreeSet::new));
  }

  /** The class and bounds of each top-level object. */
  private static List<String> describe(JGoDocument d)
  {
    return top(d).stream().map(o -> o.getClass().getSimpleName() + o.getBoundingRect()).collect(Collectors.toList());
  }

  private int count(Class<?> type)
  {
    // isInstance also counts subclasses, so counting JGoText includes every subclass of it.
    return (int)top(doc).stream().filter(type::isInstance).count();
  }

  private <T> T first(Class<T> type)
  {
    // findFirst().get() throws NoSuchElementException when no object of the type exists, which
    // fails the test.
    return type.cast(top(doc).stream().filter(type::isInstance).findFirst().get());
  }

  private <T> T last(Class<T> type)
  {
    // reduce keeps the later element each time, so the result is the last match in document order.
    return type.cast(top(doc).stream().filter(type::isInstance).reduce((x, y) -> y).get());
  }

  private List<JGoStroke> strokes()
  {
    // An exact class test, not instanceof, so links and other JGoStroke subclasses are left out.
    return top(doc).stream().filter(o -> o.getClass() == JGoStroke.class).map(o -> (JGoStroke)o).collect(Collectors.toList());
  }

  private JGoBasicNode basicNode(String label)
  {
    // Only objects of exactly JGoBasicNode whose label text equals the given string, with newlines
    // included, are matched.
    return (JGoBasicNode)top(doc).stream().filter(o -> o.getClass() == JGoBasicNode.class
        && label.equals(((JGoBasicNode)o).getLabel().getText())).findFirst().get();
  }

  private static Stream<JGoObject> parts(JGoArea area)
  {
    List<JGoObject> list = new ArrayList<>();
    // Walks with getNextObjectPos, collecting the area's parts in list order.
    for (JGoListPosition pos = area.getFirstObjectPos(); pos != null; pos = area.getNextObjectPos(pos))
      list.add(area.getObjectAtPos(pos));
    return list.stream();
  }

  /** The first top-level part of the area of the given class. */
  private static <T> T first(JGoArea area, Class<T> type)
  {
    // The parent test keeps only parts whose parent is the area itself.
    return type.cast(parts(area).filter(o -> o.getParent() == area && type.isInstance(o)).findFirst().get());
  }

  /** The colours the view shows at n points of the document from p on, in steps of (dx,dy). */
  private List<RGB> pixels(Point p, int dx, int dy, int n)
  {
    List<RGB> list = new ArrayList<>();
    for (int i = 0; i < n; i++)
      list.add(pixel(view, view.docToViewCoords(new Point(p.x + i*dx, p.y + i*dy))));
    return list;
  }

  /** The first part of the area of the given class. */
  private static JGoPort part(JGoArea area, Class<? extends JGoPort> type)
  {
    // Matches the given port class or any subclass of it.
    return (JGoPort)parts(area).filter(type::isInstance).findFirst().get();
  }

  private Point center(JGoObject o)
  {
    // The centre spot in view pixels, where the simulated mouse events are aimed.
    return view.docToViewCoords(o.getSpotLocation(JGoObject.Center, null));
  }

  private void select(JGoObject... objects)
  {
    // Clearing first means select() with no arguments leaves nothing selected.
    view.getSelection().clearSelection();
    for (JGoObject o : objects)
      view.getSelection().extendSelection(o);
  }

  /** Drags a new link from one port to the other and returns it. */
  private JGoLink drawLink(JGoPort from, JGoPort to)
  {
    // The drag runs from the centre of one port to the centre of the other in view coordinates.
    drag(view, center(from), center(to), 0);
    JGoLink link = null;
    // The loop keeps the last link in the port's list, which the test takes to be the one just
    // drawn.
    for (JGoListPosition pos = from.getFirstLinkPos(); pos != null; pos = from.getNextLinkPos(pos))
      link = from.getLinkAtPos(pos);
    // the node's ports may lie on one another (a multi-port node's are placed at random)
    assertSame(to.getParent(), link.getToPort().getParent());
    return link;
  }

  /** A private field of the object, declared in the given class: what a link's painting and routing follow. */
  private static Object field(Object o, Class<?> declaring, String name)
  {
    try {
      // getDeclaredField finds only fields declared in that exact class, which is why the
      // declaring class is passed instead of the object's class.
      Field f = declaring.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      // Reflection failures become an AssertionError, so a renamed field fails the test and is not
      // hidden.
      throw new AssertionError(e);
    }
  }

  /** The drop at (x,y) in the view of the list's item, dragged as SWT's drag source asks the list for it. */
  private Event listDrop(int item, int x, int y) throws Exception
  {
    // The selected item is what the list's drag source puts into the event's data.
    app.myList.setSelection(item);
    Event drag = dndEvent();
    DragSource source = (DragSource)app.myList.getData(DND.DRAG_SOURCE_KEY);
    // DragStart and then DragSetData, in the order SWT sends them, so the source fills data only
    // after the drag has started.
    source.notifyListeners(DND.DragStart, drag);
    source.notifyListeners(DND.DragSetData, drag);
    Event drop = dndEvent();
    drop.data = drag.data;
    // Drop coordinates are display coordinates in SWT, so the view point is converted with
    // toDisplay.
    drop.x = view.toDisplay(x, y).x;
    drop.y = view.toDisplay(x, y).y;
    return drop;
  }

  /** An event of the kind SWT's drag and drop passes to its listeners. */
  private static Event dndEvent() throws Exception
  {
    // DNDEvent has no public constructor, so it is created by reflection with its no-argument
    // constructor.
    Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
    c.setAccessible(true);
    Event e = (Event)c.newInstance();
    // doit starts true as SWT sets it, so a listener that does not set it to false lets the drag
    // or drop go on.
    e.doit = true;
    return e;
  }
}
