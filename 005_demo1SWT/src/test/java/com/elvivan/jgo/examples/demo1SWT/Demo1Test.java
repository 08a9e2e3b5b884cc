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
import static com.elvivan.jgo.UserEvents.settle;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGo3DRect;
import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoEllipse;
import com.elvivan.jgo.JGoIconicNode;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoLinkLabel;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoNode;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPolygon;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoRoundRect;
import com.elvivan.jgo.JGoStroke;
import com.elvivan.jgo.JGoSubGraph;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoTextNode;
import com.elvivan.jgo.examples.Comment;
import com.elvivan.jgo.examples.Diamond;
import com.elvivan.jgo.examples.GeneralNode;
import com.elvivan.jgo.examples.ListArea;
import com.elvivan.jgo.examples.MultiPortNode;
import com.elvivan.jgo.examples.MultiPortNodePort;
import com.elvivan.jgo.examples.MultiTextNode;
import com.elvivan.jgo.examples.RecordNode;
import com.elvivan.jgo.examples.SimpleNode;
import com.elvivan.jgo.examples.TestIconicNode;
import com.elvivan.jgo.svg.DefaultDocument;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
  private Display display;
  private Shell shell;
  private Demo1 app;
  private Demo1View view;
  private JGoDocument doc;

  @BeforeEach
  void start() throws Exception
  {
    display = Display.getDefault();
    CreditsDialogCloser.install();
    shell = new Shell(display);
    shell.setText("Demo1");
    shell.setLayout(new FillLayout());
    app = new Demo1(shell);
    shell.open();
    view = app.myView;
    doc = view.getDocument();
    settle();
  }

  @AfterEach
  void close()
  {
    if (!shell.isDisposed())
      shell.dispose();
    settle();
  }

  // ---------------------------------------------------------------- issue 21

  @Test
  void startsWithEveryObjectOnYellowGridAndPaletteWithoutLinks()
  {
    Set<Class<?>> canvas = classes(doc);
    assertTrue(canvas.containsAll(Arrays.asList(JGoRectangle.class, JGoEllipse.class, MultiPortNode.class,
        SimpleNode.class, JGoIconicNode.class, TestIconicNode.class, JGoBasicNode.class, JGoRoundRect.class,
        JGoNode.class, GeneralNode.class, JGoTextNode.class, JGoLink.class, JGoLabeledLink.class, JGoText.class,
        JGoImage.class, TestSubGraph.class, TestSubGraph2.class, MultiTextNode.class, JGoStroke.class,
        JGoPolygon.class, Diamond.class, JGo3DRect.class, Comment.class, ListArea.class, RecordNode.class,
        JGoSubGraph.class)), canvas.toString());
    assertTrue(top(doc).stream().anyMatch(o -> o instanceof JGoLink && (boolean)field(o, JGoLink.class, "myCubic")));
    canvas.removeAll(Arrays.asList(JGoLink.class, JGoLabeledLink.class, JGoLinkLabel.class));
    assertEquals(canvas, classes(app.myPalette.getDocument()));

    Point empty = view.docToViewCoords(new Point(view.getViewRect().x + view.getViewRect().width - 70, 20));
    Point cell = view.docToViewCoords(new Point(empty.x - empty.x % 20 + 10, 30));
    assertEquals(new RGB(0xff, 0xff, 0xdd), pixel(view, cell));
    assertNotEquals(new RGB(0xff, 0xff, 0xdd), pixel(view, view.docToViewCoords(new Point(cell.x - 10, 40))));
  }

  @Test
  void drawnLinksGetArrowsRoutesLoopLabelAndHighlight()
  {
    JGoBasicNode a = basicNode("1");
    JGoBasicNode loop = basicNode("self loop");
    JGoLink plain = drawLink(a.getPort(), loop.getPort());
    assertTrue(plain.hasArrowAtEnd());
    assertNull(field(plain, JGoStroke.class, "myHighlight"));
    JGoPort mpn = (JGoPort)part(first(MultiPortNode.class), MultiPortNodePort.class);
    JGoLink toMulti = drawLink(a.getPort(), mpn);
    assertTrue(toMulti.hasArrowAtEnd());
    assertEquals(new RGB(0xff, 0, 0), ((JGoPen)field(toMulti, JGoStroke.class, "myHighlight")).getColor());
    JGoObject spotNode = top(doc).stream().filter(o -> (o.getFlags() & Demo1.flagMultiSpotNode) != 0).findFirst().get();
    JGoLink toSpot = drawLink(a.getPort(), (JGoPort)part(spotNode, JGoPort.class));
    for (String f : new String[] { "myOrthogonal", "myAvoidsNodes", "myJumpsOver" })
      assertTrue((boolean)field(toSpot, JGoLink.class, f), f);
    JGoLink toText = drawLink(a.getPort(), (JGoPort)part(first(MultiTextNode.class), JGoPort.class));
    assertTrue((boolean)field(toText, JGoLink.class, "myOrthogonal") && toText.hasArrowAtEnd());

    JGoLabeledLink self = new JGoLabeledLink(loop.getPort(), loop.getPort());
    self.setFromLabel(new JGoLinkLabel("from"));
    self.setMidLabel(new JGoLinkLabel("mid"));
    self.setToLabel(new JGoLinkLabel("to"));
    doc.addObjectAtTail(self);
    assertEquals("loop", ((JGoText)self.getMidLabel()).getText());
    assertNull(self.getFromLabel());
    assertNull(self.getToLabel());
  }

  @Test
  void subgraphCollapsesAndExpandsScrollBarsScrollAndItemStartsLink()
  {
    TestSubGraph sub = first(TestSubGraph.class);
    click(view, center(sub.getHandle()), 0);
    assertFalse(sub.isExpanded());
    assertTrue(sub.getCollapsedObject().isVisible());
    click(view, center(sub.getHandle()), 0);
    assertTrue(sub.isExpanded());

    ListArea list = first(ListArea.class);
    RecordNode record = first(RecordNode.class);
    for (ListArea area : new ListArea[] { list, record }) {
      int index = area.getFirstVisibleIndex();
      Rectangle bar = area.getScrollBar().getBoundingRect();
      click(view, view.docToViewCoords(new Point(bar.x + bar.width/2, bar.y + bar.height - 3)), 0);
      assertEquals(index + 1, area.getFirstVisibleIndex());
    }

    JGoText start = null;
    for (int i = 0; i < record.getNumItems(); i++)
      if (record.getItem(i) instanceof JGoText && "start a link".equals(((JGoText)record.getItem(i)).getText()))
        start = (JGoText)record.getItem(i);
    record.setFirstVisibleIndex(10);
    JGoBasicNode target = basicNode("1");
    int links = count(JGoLink.class);
    drag(view, center(start), center(target.getPort()), 0);
    assertEquals(links + 1, count(JGoLink.class));
  }

  @Test
  void editableTextEditsInPlace()
  {
    JGoText hello = top(doc).stream().filter(o -> o instanceof JGoText && ((JGoText)o).getText().startsWith("Hello!"))
        .map(o -> (JGoText)o).findFirst().get();
    click(view, center(hello), 0);
    Text field = (Text)view.getChildren()[0];
    field.setText("Typed");
    field.notifyListeners(SWT.DefaultSelection, new Event());
    settle();
    assertEquals("Typed", hello.getText());
    assertNull(view.getEditControl());
  }

  @Test
  void paletteDragCopiesAndListDropInsertsText() throws Exception
  {
    JGoPalette palette = app.myPalette;
    Comment comment = (Comment)top(palette.getDocument()).stream().filter(o -> o instanceof Comment).findFirst().get();
    int comments = count(Comment.class);
    drag(palette, palette.docToViewCoords(comment.getLocation()), palette.toControl(view.toDisplay(300, 200)), 0);
    assertEquals(comments + 1, count(Comment.class));
    assertEquals(new Point(300, 200), view.docToViewCoords(last(Comment.class).getLocation()));

    // the list's drag and the view's drop, as the native drag and drop delivers them
    app.myList.setSelection(1);
    Event drag = dndEvent();
    ((DragSource)app.myList.getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragStart, drag);
    assertTrue(drag.doit);
    ((DragSource)app.myList.getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragSetData, drag);
    Event drop = dndEvent();
    drop.data = drag.data;
    Point at = view.toDisplay(200, 150);
    drop.x = at.x;
    drop.y = at.y;
    ((DropTarget)view.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);
    JGoText two = last(JGoText.class);
    assertEquals("two", two.getText());
    assertEquals(new Point(200, 150), view.docToViewCoords(two.getLocation()));
  }

  // ---------------------------------------------------------------- issue 22

  @Test
  void saveSvgWritesOutputSvgThatReadsBack() throws Exception
  {
    File file = new File("output.svg");
    file.delete();
    menu(shell, "Save SVG");
    JGoDocument read = new JGoDocument();
    try (FileInputStream in = new FileInputStream(file)) {
      new DefaultDocument().SVGReadDoc(in, read);
    } finally {
      file.delete();
    }
    assertEquals(describe(doc), describe(read));
  }

  @Test
  void printCancelsAndExitEndsTheProgram()
  {
    assertTrue(answer("GtkPrintUnixDialog", GTK.GTK_RESPONSE_CANCEL, () -> menu(shell, "Print")));
    assertTrue(answer("GtkPrintUnixDialog", GTK.GTK_RESPONSE_CANCEL, () -> key(view, 0, (char)16, SWT.CTRL)));
    assertFalse(shell.isDisposed());

    // System.exit is caught by a security manager where this Java still allows one
    int[] exit = { -1 };
    SecurityManager old = System.getSecurityManager();
    try {
      System.setSecurityManager(new SecurityManager() {
        public void checkPermission(Permission p) {}
        public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
      });
    } catch (UnsupportedOperationException e) {
      Assumptions.abort("no security manager to catch System.exit");
    }
    try {
      assertThrows(SecurityException.class, () -> key(view, 0, (char)17, SWT.CTRL));
    } finally {
      System.setSecurityManager(old);
    }
    assertEquals(0, exit[0]);
    menu(shell, "Exit");
    assertTrue(shell.isDisposed());
  }

  @Test
  void cutCopyPasteDeleteAndUndoRedoByMenuAndKeys()
  {
    JGoBasicNode a = basicNode("1");
    JGoBasicNode b = basicNode("basic node\ncenter label");
    String[][] steps = { { "Copy", "Paste" }, { "Cut" }, { "Delete" } };
    char[][] keys = { { 3, 22 }, { 24 }, { 0 } };
    int[] change = { 2, -2, -2 };
    for (int byKey = 0; byKey < 2; byKey++) {
      for (int s = 0; s < steps.length; s++) {
        int n = top(doc).size();
        view.getSelection().clearSelection();
        view.getSelection().extendSelection(a);
        view.getSelection().extendSelection(b);
        for (int i = 0; i < steps[s].length; i++)
          if (byKey == 0)
            menu(shell, steps[s][i]);
          else
            key(view, keys[s][i] == 0 ? SWT.DEL : 0, keys[s][i], keys[s][i] == 0 ? 0 : SWT.CTRL);
        assertEquals(n + change[s], top(doc).size(), steps[s][0]);
        if (byKey == 0) menu(shell, "Undo"); else key(view, 0, (char)26, SWT.CTRL);
        assertEquals(n, top(doc).size());
        if (byKey == 0) menu(shell, "Redo"); else key(view, 0, (char)25, SWT.CTRL);
        assertEquals(n + change[s], top(doc).size());
        if (byKey == 0) menu(shell, "Undo"); else key(view, 0, (char)26, SWT.CTRL);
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
    JGoObject group = view.getSelection().getPrimarySelection();
    assertTrue(group instanceof JGoNode && a.getParent() == group && b.getParent() == group);
    assertEquals(n - 1, top(doc).size());
    Point pa = a.getLocation();
    Point pb = b.getLocation();
    Point from = center(a.getLabel());
    drag(view, from, new Point(from.x + 30, from.y + 20), 0);
    assertEquals(new Point(pa.x + 30, pa.y + 20), a.getLocation());
    assertEquals(new Point(pb.x + 30, pb.y + 20), b.getLocation());
    menu(shell, "Ungroup");
    assertTrue(a.getParent() == null && b.getParent() == null && a.isSelectable());
    assertEquals(n, top(doc).size());

    select(a, b);
    menu(shell, "Make SubGraph");
    JGoSubGraph sg = (JGoSubGraph)view.getSelection().getPrimarySelection();
    assertSame(sg, a.getParent());
    click(view, center(sg.getHandle()), 0);
    assertFalse(sg.isExpanded());
    click(view, center(sg.getHandle()), 0);
    assertTrue(sg.isExpanded());
    select(sg);
    menu(shell, "Ungroup");
    assertTrue(a.getParent() == null && a.isVisible() && sg.getDocument() == null);

    view.getSelection().clearSelection();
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
    assertEquals(left + 1, node.getNumLeftPorts());
    assertEquals(right + 1, node.getNumRightPorts());
    assertEquals("in" + left, node.getLeftPort(left).getName());
    assertEquals("out" + right, node.getRightPort(right).getName());
  }

  @Test
  void drawStrokeByClicksEnterKeepsEscapeDrops()
  {
    int strokes = strokes().size();
    Point[] points = { new Point(600, 420), new Point(660, 440), new Point(640, 500) };
    for (int keep = 1; keep >= 0; keep--) {
      assertTrue(answer("GtkMessageDialog", GTK.GTK_RESPONSE_OK, () -> menu(shell, "Draw Stroke")));
      for (Point p : points)
        click(view, view.docToViewCoords(p), 0);
      key(view, keep == 1 ? SWT.CR : SWT.ESC, keep == 1 ? '\r' : (char)27, 0);
      assertEquals(strokes + 1, strokes().size());
    }
    JGoStroke drawn = (JGoStroke)strokes().get(strokes);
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
    assertEquals(before, describe(doc));

    int basic = count(JGoBasicNode.class);
    menu(shell, "Stress Test");
    assertEquals(basic + 10000, count(JGoBasicNode.class));
    assertEquals("99,99", last(JGoBasicNode.class).getToolTipText());
  }

  @Test
  void zoomByMenuAndKeys()
  {
    menu(shell, "Zoom In");
    assertEquals(1.1, view.getScale(), 1e-9);
    menu(shell, "Zoom Out");
    assertEquals(1.0, view.getScale(), 1e-9);
    key(view, SWT.F6, (char)0, SWT.CTRL);
    key(view, SWT.F6, (char)0, SWT.CTRL);
    assertEquals(1.21, view.getScale(), 1e-9);
    menu(shell, "Zoom Normal");
    assertEquals(1.0, view.getScale(), 1e-9);
    key(view, SWT.F6, (char)0, SWT.SHIFT);
    assertEquals(1/1.1, view.getScale(), 1e-9);
    key(view, SWT.F6, (char)0, SWT.CTRL | SWT.SHIFT);
    assertEquals(1.0, view.getScale(), 1e-9);
  }

  @Test
  void overviewWindowScrollsTheView()
  {
    view.setScale(4);
    menu(shell, "Overview");
    Shell window = display.getShells()[display.getShells().length - 1];
    assertEquals("Overview", window.getText());
    JGoOverview overview = (JGoOverview)window.getChildren()[0];
    assertSame(view, overview.getObserved());
    settle();
    Point before = new Point(view.getViewPosition().x, view.getViewPosition().y);
    Rectangle box = overview.docToViewCoords(view.getViewRect());
    drag(overview, new Point(box.x + box.width/2, box.y + box.height/2), new Point(box.x + box.width/2 + 40, box.y + box.height/2 + 30), 0);
    assertTrue(view.getViewPosition().x > before.x && view.getViewPosition().y > before.y);
  }

  @Test
  void propertiesShowThePrimarySelectionAndFollowIt()
  {
    GeneralNode node = first(GeneralNode.class);
    select(node);
    key(view, SWT.F4, (char)0, 0);
    Shell inspector = (Shell)Inspector.getInspector();
    assertTrue(inspector.isVisible());
    assertEquals("Inspector: " + GeneralNode.class.getName(), inspector.getText());
    assertTrue(((Table)inspector.getChildren()[0]).getItemCount() > 0);
    click(view, center(first(Comment.class)), 0);
    assertEquals("Inspector: " + Comment.class.getName(), inspector.getText());
  }

  // ---------------------------------------------------------------- helpers

  private static List<JGoObject> top(JGoDocument d)
  {
    List<JGoObject> list = new ArrayList<>();
    for (JGoListPosition pos = d.getFirstObjectPos(); pos != null; pos = d.getNextObjectPosAtTop(pos))
      list.add(d.getObjectAtPos(pos));
    return list;
  }

  private static Set<Class<?>> classes(JGoDocument d)
  {
    Set<Class<?>> set = new HashSet<>();
    for (JGoObject o : top(d)) set.add(o.getClass());
    return set;
  }

  private int count(Class<?> type)
  {
    return (int)top(doc).stream().filter(type::isInstance).count();
  }

  private <T> T last(Class<T> type)
  {
    return type.cast(top(doc).stream().filter(type::isInstance).reduce((x, y) -> y).get());
  }

  private List<JGoObject> strokes()
  {
    return top(doc).stream().filter(o -> o.getClass() == JGoStroke.class).collect(Collectors.toList());
  }

  /** The class and bounds of each top-level object. */
  private static List<String> describe(JGoDocument d)
  {
    return top(d).stream().map(o -> o.getClass().getSimpleName() + o.getBoundingRect()).collect(Collectors.toList());
  }

  private <T> T first(Class<T> type)
  {
    return type.cast(top(doc).stream().filter(type::isInstance).findFirst().get());
  }

  private JGoBasicNode basicNode(String label)
  {
    return (JGoBasicNode)top(doc).stream().filter(o -> o.getClass() == JGoBasicNode.class
        && label.equals(((JGoBasicNode)o).getLabel().getText())).findFirst().get();
  }

  /** The first part of the area, at any depth, of the given class. */
  private static JGoObject part(JGoObject area, Class<?> type)
  {
    JGoNode node = (JGoNode)area;
    for (JGoListPosition pos = node.getFirstObjectPos(); pos != null; pos = node.getNextObjectPos(pos))
      if (type.isInstance(node.getObjectAtPos(pos)))
        return node.getObjectAtPos(pos);
    return null;
  }

  private Point center(JGoObject o)
  {
    return view.docToViewCoords(o.getSpotLocation(JGoObject.Center, null));
  }

  private void select(JGoObject... objects)
  {
    view.getSelection().clearSelection();
    for (JGoObject o : objects)
      view.getSelection().extendSelection(o);
  }

  /** Drags a new link from one port to the other and returns it. */
  private JGoLink drawLink(JGoPort from, JGoPort to)
  {
    drag(view, center(from), center(to), 0);
    JGoLink link = null;
    for (JGoListPosition pos = from.getFirstLinkPos(); pos != null; pos = from.getNextLinkPos(pos))
      link = from.getLinkAtPos(pos);
    // the node's ports may lie on one another (a multi-port node's are placed at random)
    assertSame(to.getParent(), link.getToPort().getParent());
    return link;
  }

  private RGB pixel(Control c, Point p)
  {
    Image image = new Image(display, c.getSize().x, c.getSize().y);
    GC gc = new GC(c);
    gc.copyArea(image, 0, 0);
    gc.dispose();
    ImageData data = image.getImageData();
    image.dispose();
    return data.palette.getRGB(data.getPixel(p.x, p.y));
  }

  /** A private field of the object, declared in the given class: what a link's painting and routing follow. */
  private static Object field(Object o, Class<?> declaring, String name)
  {
    try {
      Field f = declaring.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** An event of the kind SWT's drag and drop passes to its listeners. */
  private static Event dndEvent() throws Exception
  {
    Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
    c.setAccessible(true);
    Event e = (Event)c.newInstance();
    e.doit = true;
    return e;
  }
}
