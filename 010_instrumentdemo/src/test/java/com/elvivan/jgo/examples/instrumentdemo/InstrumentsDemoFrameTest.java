/*
 * Starts the instruments demo once through its real main method, finds its frame, and drives the
 * three tabs through menu items, key events and mouse calls on the views, as a user would. Almost
 * every call that touches Swing or the documents goes through edt(), which runs it on the event
 * dispatch thread and waits for it. All tests share the one frame and its documents, so a test
 * that adds objects, changes the zoom or starts the animation puts things back afterwards. Only
 * the first test is given an order; it checks the object counts before any other test has changed
 * a document.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import static org.junit.jupiter.api.Assertions.*;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoEllipse;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.IndicatorSliderElliptical;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The instruments demo's jobs, driven through its frame as the program runs it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InstrumentsDemoFrameTest {
  /**
   * Set once in start(); if several InstrumentsDemoFrame instances were open, the loop there keeps
   * the last one listed.
   */
  static InstrumentsDemoFrame frame;

  @BeforeAll
  static void start() throws Exception {
    // Installed before main runs, so it is already in place when the program starts.
    CreditsDialogCloser.install();
    InstrumentDemo.main(new String[0]);
    for (Frame f : Frame.getFrames())
      if (f instanceof InstrumentsDemoFrame) frame = (InstrumentsDemoFrame)f;
    // the other tests want still meters; the animation test starts them again
    click(frame.jMenuToggleAnimation);
  }

  /**
   * invokeAndWait only accepts a Runnable, so the Callable's checked exception is caught on the
   * event thread and thrown again here with its own type. An AssertionError thrown inside is not
   * an Exception; it comes out of invokeAndWait wrapped in an InvocationTargetException, which
   * still fails the test.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    // One-element arrays let the lambda hand back a result and an exception, because locals
    // captured by a lambda must be effectively final.
    Object[] r = new Object[1];
    Exception[] ex = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try { r[0] = c.call(); } catch (Exception e) { ex[0] = e; }
    });
    if (ex[0] != null) throw ex[0];
    return (T)r[0];
  }

  static void click(JMenuItem item) throws Exception {
    // A press time of zero makes the click return at once; the item's action listeners have run by
    // the time click() returns.
    edt(() -> { item.doClick(0); return null; });
  }

  /**
   * Selecting the tab makes the menu items act on that view. Scale 1.0 and position (0, 0) give
   * each test the same starting point, whatever zoom or scroll an earlier test left behind.
   */
  static JGoView tab(int i) throws Exception {
    return edt(() -> {
      frame.jTabbedPane1.setSelectedIndex(i);
      JGoView v = (JGoView)frame.jTabbedPane1.getSelectedComponent();
      v.setScale(1.0);
      v.setViewPosition(0, 0);
      return v;
    });
  }

  static List<JGoObject> objects(JGoDocument doc) {
    List<JGoObject> list = new ArrayList<>();
    // Stepping with getNextObjectPosAtTop gives the document's top-level objects in order, so the
    // parts inside a meter are not listed on their own.
    for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos))
      list.add(doc.getObjectAtPos(pos));
    return list;
  }

  /**
   * Returns the first object of type c in document order, or null when there is none.
   */
  static <T> T first(JGoDocument doc, Class<T> c) {
    for (JGoObject o : objects(doc))
      if (c.isInstance(o)) return c.cast(o);
    return null;
  }

  static void key(JGoView view, int mods, int code) throws Exception {
    edt(() -> {
      // The event is dispatched straight to the view with no key character, so it does not depend
      // on which window has keyboard focus.
      view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
      return null;
    });
  }

  // the values of an area's indicators, in child order
  static List<Double> indicatorValues(JGoArea area) {
    List<Double> values = new ArrayList<>();
    // Only the area's direct children are checked; an indicator nested deeper would not be
    // counted.
    for (JGoListPosition pos = area.getFirstObjectPos(); pos != null; pos = area.getNextObjectPosAtTop(pos))
      if (area.getObjectAtPos(pos) instanceof AbstractIndicator)
        values.add(((AbstractIndicator)area.getObjectAtPos(pos)).getValue());
    return values;
  }

  /**
   * Order 1 makes this run first, while the documents still hold exactly what the program built.
   */
  @Test @Order(1)
  void startsWithThreeFilledTabs() {
    assertTrue(frame.isShowing());
    assertEquals(3, frame.jTabbedPane1.getTabCount());
    assertEquals("Special", frame.jTabbedPane1.getTitleAt(0));
    assertEquals("Sample Meters", frame.jTabbedPane1.getTitleAt(1));
    assertEquals("Basic Scales", frame.jTabbedPane1.getTitleAt(2));
    // the pipes' labels stand in the document beside the pipes
    assertEquals(13, objects(frame.jGoSpecial.getDocument()).size());
    assertEquals(12, objects(frame.jGoMeters.getDocument()).size());
    assertEquals(3, objects(frame.jGoScales.getDocument()).size());
  }

  // File > Write SVG, then File > Read SVG into the same tab: the objects read
  static List<JGoObject> writeAndRead(int i) throws Exception {
    JGoDocument doc = tab(i).getDocument();
    // The file is deleted first so a length above zero proves that this write created it; a file
    // that does not exist has length 0.
    File file = new File("c:\\temp\\test.svg");
    file.delete();
    List<JGoObject> before = objects(doc);
    click(frame.jMenuSVGOut);
    assertTrue(file.length() > 0);
    click(frame.jMenuSVGIn);
    file.delete();
    // read into the document beside what was there
    List<JGoObject> read = objects(doc);
    // Reading adds objects beside the old ones; removing the earlier objects leaves only those
    // just read, and an equal count shows that each object came back once.
    read.removeAll(before);
    assertEquals(before.size(), read.size());
    return read;
  }

  // the message box a job shows, once it shows
  static JOptionPane messageBox() throws Exception {
    // Polls every 50 ms, up to 200 times, about ten seconds; it returns null if no option pane
    // shows, and the caller's assertNotNull turns that into a failure.
    for (int i = 0; i < 200; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponentCount() > 0
            && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
          return (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
    }
    return null;
  }

  // File > Write SVG where the file cannot be made tells the user so
  @Test
  void writeSvgTellsWhenTheFileCannotBeWritten() throws Exception {
    tab(0);
    File file = new File("c:\\temp\\test.svg");
    file.delete();
    // A directory at the file's path makes writing there fail; the assertion also fails if the
    // directory cannot be created, for example when its parent does not exist.
    assertTrue(file.mkdir());
    try {
      // invokeLater is used instead of edt() because the error box is modal and would block
      // invokeAndWait until someone closed it; the test thread polls for it instead.
      SwingUtilities.invokeLater(() -> frame.jMenuSVGOut.doClick(0));
      JOptionPane box = messageBox();
      assertNotNull(box);
      assertEquals(JOptionPane.ERROR_MESSAGE, box.getMessageType());
      assertTrue(String.valueOf(box.getMessage()).startsWith("Could not write"));
      // Setting the pane's value closes its dialog and ends the modal wait on the event thread.
      edt(() -> { box.setValue(JOptionPane.OK_OPTION); return null; });
    } finally {
      // Removes the directory so that writeAndRead can use the same path again.
      file.delete();
    }
  }

  @Test
  void writesAndReadsSvgOfCurrentTab() throws Exception {
    List<JGoObject> before = objects(frame.jGoSpecial.getDocument());
    List<JGoObject> read = writeAndRead(0);
    // pipes keep their rates and their tanks
    for (int i = 0; i < 3; i++) {
      // The casts require the first three top-level objects of the Special document to be Pipes,
      // both before and after reading.
      Pipe old = (Pipe)before.get(i), copy = (Pipe)read.get(i);
      assertEquals(old.getRate(), copy.getRate());
      // The from-port's tank must be one of the objects just read, which shows that the copied
      // pipe links copied tanks and not the originals.
      assertTrue(read.contains(copy.getFromPort().getParentNode()));
      assertEquals(((Tank)old.getToPort().getParentNode()).getValue(), ((Tank)copy.getToPort().getParentNode()).getValue());
    }
    // the thermometer's bulb is shaded again
    Thermometer t = (Thermometer)read.stream().filter(o -> o instanceof Thermometer).findFirst().get();
    // Thermometer.initialize adds the bulb at the tail, and its SVGUpdateReference lays it out
    // again, which gives it a new RoundGradientPaint brush.
    assertTrue(((JGoEllipse)t.getObjectAtPos(t.getLastObjectPos())).getBrush().getPaint() instanceof RoundGradientPaint);
    // the elliptical slider stays elliptical
    List<JGoObject> meters = writeAndRead(1);
    SliderMeterElliptical s = (SliderMeterElliptical)meters.stream().filter(o -> o instanceof SliderMeterElliptical).findFirst().get();
    assertTrue(s.getIndicator() instanceof IndicatorSliderElliptical);
    // Removes the meters read into Sample Meters so that later counts still hold; the objects read
    // into Special are left where they are.
    edt(() -> { meters.forEach(o -> frame.jGoMeters.getDocument().removeObject(o)); return null; });
  }

  // a dragged gauge paints all of itself, its ring too, at its new place only
  @Test
  void draggedGaugePaintsNothingOutsideItsBounds() throws Exception {
    JGoView view = tab(1);
    GaugeMeter gm = first(view.getDocument(), GaugeMeter.class);
    Point p = new Point(gm.getLeft() + 5, gm.getTop() + 5);
    // The mouse goes down 5 pixels inside the gauge's corner and is released 300 right and 200
    // down. For a left edge of 40, p.x is 45 and the new left is 340, which is p.x + 295.
    Point r = new Point(p.x + 300, p.y + 200);
    BufferedImage img = edt(() -> {
      view.doMouseDown(InputEvent.BUTTON1_MASK, p, view.docToViewCoords(p));
      view.doMouseMove(InputEvent.BUTTON1_MASK, r, view.docToViewCoords(r));
      view.doMouseUp(InputEvent.BUTTON1_MASK, r, view.docToViewCoords(r));
      // The image is filled with white so that any pixel of another color was painted by the
      // gauge.
      BufferedImage i = new BufferedImage(1200, 1000, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = i.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 1200, 1000);
      gm.paint(g, view);
      return i;
    });
    Rectangle b = new Rectangle(gm.getBoundingRect());
    assertEquals(p.x + 295, b.x);
    // the background's pen is drawn on its right and bottom edges
    b.grow(1, 1);
    int outside = 0;
    for (int x = 0; x < 1200; x++)
      for (int y = 0; y < 1000; y++)
        if (!b.contains(x, y) && img.getRGB(x, y) != Color.white.getRGB()) outside++;
    assertEquals(0, outside);
  }

  @Test
  void editMenuActsOnCurrentView() throws Exception {
    JGoView view = tab(1);
    JGoDocument doc = view.getDocument();
    int n = objects(doc).size();
    edt(() -> view.getSelection().selectObject(first(doc, KnobMeter.class)));
    click(frame.jMenuCopy);
    click(frame.jMenuPaste);
    // Copy then Paste of the selected knob adds exactly one object, a second KnobMeter; Undo, Redo
    // and Cut then move the count between n and n + 1.
    assertEquals(n + 1, objects(doc).size());
    assertEquals(2, objects(doc).stream().filter(o -> o instanceof KnobMeter).count());
    click(frame.jMenuUndo);
    assertEquals(n, objects(doc).size());
    click(frame.jMenuRedo);
    assertEquals(n + 1, objects(doc).size());
    click(frame.jMenuCut);
    assertEquals(n, objects(doc).size());
  }

  // a gauge meter whose gauge was taken away is copied and pasted too
  @Test
  void copyPastesGaugeMeterWithoutItsGauge() throws Exception {
    JGoView view = tab(1);
    JGoDocument doc = view.getDocument();
    GaugeMeter gm = edt(() -> {
      // initialize() builds the meter's parts, so it has to run before setGauge(null) takes the
      // gauge away.
      GaugeMeter g = new GaugeMeter(); g.initialize();
      g.setGauge(null);
      doc.addObjectAtTail(g);
      view.getSelection().selectObject(g);
      return g;
    });
    List<JGoObject> before = objects(doc);
    click(frame.jMenuCopy);
    click(frame.jMenuPaste);
    List<JGoObject> pasted = objects(doc);
    pasted.removeAll(before);
    assertEquals(1, pasted.size());
    assertTrue(pasted.get(0) instanceof GaugeMeter);
    assertNull(((GaugeMeter)pasted.get(0)).getGauge());
    // Both the pasted copy and the meter built here are removed so that Sample Meters is left as
    // it was.
    edt(() -> { doc.removeObject(pasted.get(0)); doc.removeObject(gm); return null; });
  }

  @Test
  void zoomMenuChangesScale() throws Exception {
    JGoView view = tab(0);
    click(frame.jMenuZoomIn);
    assertEquals(1.11, view.getScale(), 1e-9);
    click(frame.jMenuZoomOut);
    assertEquals(1.0, view.getScale(), 1e-9);
    click(frame.jMenuZoomOut);
    assertEquals(0.9, view.getScale(), 1e-9);
    click(frame.jMenuZoomNormalSize);
    assertEquals(1.0, view.getScale(), 1e-9);
    edt(() -> { view.setViewPosition(50, 50); return null; });
    click(frame.jMenuZoomToFit);
    // The first Zoom to Fit result is discarded by going back to scale 1.0; fit is then the
    // smaller of the extent-to-document ratios, for example min(800/400, 600/500) = 1.2, against
    // which the second Zoom to Fit is checked.
    double fit = edt(() -> {
      view.setScale(1.0);
      return Math.min((double)view.getExtentSize().width / view.getPrintDocumentSize().width,
                      (double)view.getExtentSize().height / view.getPrintDocumentSize().height);
    });
    // the handler's factor, applied to the normal size; a factor over 2 keeps the scale
    click(frame.jMenuZoomToFit);
    assertEquals(fit > 2 ? 1.0 : fit, view.getScale(), 1e-9);
    // The position set to (50, 50) has to be back at the origin after fitting.
    assertEquals(new Point(0, 0), view.getViewPosition());
  }

  @Test
  void animationRunsUntilStoppedAndAfterRestart() throws Exception {
    JGoDocument special = frame.jGoSpecial.getDocument();
    OverrunMeter om = first(frame.jGoMeters.getDocument(), OverrunMeter.class);
    Tank tank1 = (Tank)objects(special).stream().filter(o -> o instanceof Tank).findFirst().get();
    Clock clock = first(special, Clock.class);
    // stopped since start(): nothing moves
    double value = om.getValue();
    double level = tank1.getValue();
    List<Double> hands = indicatorValues(clock);
    // 1.3 seconds with animation stopped since start(); the meter, the first tank and the clock
    // hands must not change.
    Thread.sleep(1300);
    assertEquals(value, om.getValue());
    assertEquals(level, tank1.getValue());
    assertEquals(hands, edt(() -> indicatorValues(clock)));
    click(frame.jMenuToggleAnimation);
    assertEquals("Stop Animation", frame.jMenuToggleAnimation.getText());
    try {
      Thread.sleep(1300);
      // The values are read on the event thread; tank1 is the first Tank in Special, and its level
      // must have fallen while the animation ran.
      edt(() -> {
        assertNotEquals(value, om.getValue());
        assertTrue(tank1.getValue() < level);
        assertNotEquals(hands, indicatorValues(clock));
        return null;
      });
    } finally {
      // Stops the animation again even when an assertion fails, so later tests find still meters.
      click(frame.jMenuToggleAnimation);
    }
    assertEquals("Start Animation", frame.jMenuToggleAnimation.getText());
  }

  @Test
  void inspectShowsPrimarySelection() throws Exception {
    JGoView view = tab(1);
    JGoDocument doc = view.getDocument();
    SliderMeter slider = first(doc, SliderMeter.class);
    KnobMeter knob = first(doc, KnobMeter.class);
    edt(() -> view.getSelection().selectObject(slider));
    click(frame.jMenuInspect);
    JDialog dlg = Inspector.getInspector();
    assertTrue(dlg.isVisible());
    assertTrue(dlg.getTitle().endsWith("SliderMeter"));
    JTable table = (JTable)((JScrollPane)dlg.getContentPane().getComponent(0)).getViewport().getView();
    boolean hasValue = false;
    for (int i = 0; i < table.getRowCount(); i++)
      hasValue |= table.getValueAt(i, 0).equals("value") && table.getValueAt(i, 1).equals("30.0");
    assertTrue(hasValue);
    // Enter, with the inspector hidden
    edt(() -> { dlg.setVisible(false); view.getSelection().selectObject(knob); return null; });
    key(view, 0, KeyEvent.VK_ENTER);
    assertTrue(dlg.isVisible());
    assertTrue(dlg.getTitle().endsWith("KnobMeter"));
    // a double click on an object
    edt(() -> { dlg.setVisible(false); view.getSelection().selectObject(slider); return null; });
    // 5 pixels inside the slider's top-left corner, so the double click lands on the slider and
    // not on empty space.
    Point p = slider.getBoundingRect().getLocation();
    p.translate(5, 5);
    edt(() -> view.doMouseDblClick(InputEvent.BUTTON1_MASK, p, view.docToViewCoords(p)));
    assertTrue(dlg.isVisible());
    assertTrue(dlg.getTitle().endsWith("SliderMeter"));
    edt(() -> { dlg.setVisible(false); return null; });
  }

  @Test
  void aboutBoxOpensAndCloses() throws Exception {
    SwingUtilities.invokeLater(() -> frame.jMenuHelpAbout.doClick(0));
    InstrumentsDemoFrame_AboutBox box = null;
    for (int i = 0; i < 200 && box == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (w instanceof InstrumentsDemoFrame_AboutBox && w.isShowing()) box = (InstrumentsDemoFrame_AboutBox)w;
    }
    assertNotNull(box);
    assertTrue(box.isModal());
    InstrumentsDemoFrame_AboutBox b = box;
    edt(() -> { b.button1.doClick(0); return null; });
    assertFalse(box.isShowing());
  }

  // File > Exit and Ctrl+Q end the program: each is run in a JVM of its own
  @Test
  void exitMenuAndCtrlQEndTheProgram() throws Exception {
    for (String how : new String[] {"menu", "key"}) {
      // A JVM of its own with this one's java binary and class path, so exiting does not end the
      // test run; inheritIO shows its output here.
      Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
          "-cp", System.getProperty("java.class.path"), ExitProbe.class.getName(), how).inheritIO().start();
      boolean ended = p.waitFor(120, TimeUnit.SECONDS);
      // A process still running after 120 seconds is killed so that it does not outlive the test.
      if (!ended)
        p.destroyForcibly();
      assertTrue(ended);
      // ExitProbe exits with 3 if it is still running after 30 seconds, so 0 is required to show
      // that the menu item or Ctrl+Q ended the program.
      assertEquals(0, p.exitValue(), how);
    }
  }

  @Test
  void keysDeleteScrollAndSelectAll() throws Exception {
    JGoView view = tab(1);
    JGoDocument doc = view.getDocument();
    int n = objects(doc).size();
    key(view, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A);
    assertEquals(n, view.getSelection().getNumObjects());
    key(view, 0, KeyEvent.VK_DELETE);
    assertEquals(0, objects(doc).size());
    // Undo brings back every deleted object; scale 3.0 makes the document larger than the extent,
    // so End and Home have somewhere to scroll.
    edt(() -> { doc.undo(); view.setScale(3.0); return null; });
    assertEquals(n, objects(doc).size());
    Rectangle b = doc.computeBounds();
    key(view, 0, KeyEvent.VK_END);
    java.awt.Dimension ext = view.getExtentSize();
    // End scrolls so that the bounds' bottom-right corner meets the extent's bottom-right corner.
    assertEquals(new Point(b.x + b.width - ext.width, b.y + b.height - ext.height), view.getViewPosition());
    key(view, 0, KeyEvent.VK_HOME);
    // the view goes no further left or up than 0
    assertEquals(new Point(Math.max(0, b.x), Math.max(0, b.y)), view.getViewPosition());
    // Resets the scale and position that this test changed.
    tab(1);
  }

  @Test
  void draggingIndicatorSetsMeterValue() throws Exception {
    JGoView view = tab(1);
    BarMeter bar = first(view.getDocument(), BarMeter.class);
    com.elvivan.jgo.instruments.GraduatedScale scale = bar.getIndicator().getScale();
    // Doc points for values 20 and 70 on the bar's own scale; they are rounded to whole pixels
    // below, which is why a tolerance of 1.0 is allowed.
    Point2D.Float from = scale.getPointForValue(20);
    Point2D.Float to = scale.getPointForValue(70);
    Point p = new Point(Math.round(from.x), Math.round(from.y));
    Point q = new Point(Math.round(to.x), Math.round(to.y));
    edt(() -> {
      view.doMouseDown(InputEvent.BUTTON1_MASK, p, view.docToViewCoords(p));
      view.doMouseUp(InputEvent.BUTTON1_MASK, q, view.docToViewCoords(q));
      return null;
    });
    assertEquals(70, bar.getValue(), 1.0);
  }

  @Test
  void pipeRateFollowsItsLabelUnlessUnparsable() throws Exception {
    Pipe pipe = first(frame.jGoSpecial.getDocument(), Pipe.class);
    JGoText label = (JGoText)pipe.getMidLabel();
    // Text that parses sets the rate, and the label is rewritten as "3.0"; "three" does not parse,
    // so the rate stays at 3.0 and the label goes back to "3.0".
    edt(() -> { label.setText("3"); return null; });
    assertEquals(3.0, pipe.getRate());
    assertEquals("3.0", label.getText());
    edt(() -> { label.setText("three"); return null; });
    assertEquals(3.0, pipe.getRate());
    assertEquals("3.0", label.getText());
    // where the point groups digits, the label's "3.0" stays 3
    Locale locale = Locale.getDefault(Locale.Category.FORMAT);
    // A German number format uses the point as a grouping separator, so a locale-aware parse of
    // "3.0" could give 30; the test requires 3 whatever the locale.
    Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
    try {
      edt(() -> {
        Pipe p = new Pipe();
        JGoText l = (JGoText)p.getMidLabel();
        l.setText("3");
        assertEquals(3.0, p.getRate());
        assertEquals("3.0", l.getText());
        return null;
      });
    } finally {
      // The default locale is shared by the whole JVM, so it is always put back.
      Locale.setDefault(Locale.Category.FORMAT, locale);
    }
  }

  // a pipe carries at most its rate, and never empties a tank below its
  // minimum nor fills one above its maximum
  @Test
  void drainKeepsTanksWithinTheirRange() throws Exception {
    edt(() -> {
      Tank a = new Tank(); a.initialize();
      Tank b = new Tank(); b.initialize();
      Tank c = new Tank(); c.initialize();
      Pipe ab = new Pipe(); ab.setFromPort(a.getOutputPort()); ab.setToPort(b.getInputPort()); ab.setRate(5);
      Pipe bc = new Pipe(); bc.setFromPort(b.getOutputPort()); bc.setToPort(c.getInputPort()); bc.setRate(5);
      a.setValue(13); b.setValue(998); c.setValue(0);
      b.drain();
      // b at 998 sends 5 to c: b 993, c 5. a at 13 then sends 5 to b: a 8, b 998.
      assertEquals(993, b.getValue());
      assertEquals(5, c.getValue());
      a.drain();
      assertEquals(8, a.getValue());
      assertEquals(998, b.getValue());
      a.drain();
      // b has room for only 2 more, so a goes from 8 to 6 and b stops at its maximum of 1000.
      assertEquals(6, a.getValue());
      assertEquals(1000, b.getValue());
      a.setValue(1); b.setValue(0);
      a.drain();
      a.drain();
      // With a at 1, the first drain moves 1 to b and the second moves nothing, because a is
      // already at its minimum of 0.
      assertEquals(0, a.getValue());
      assertEquals(1, b.getValue());
      return null;
    });
  }

  @Test
  void clockCarriesSecondsIntoMinutesAndHours() throws Exception {
    edt(() -> {
      Clock clock = new Clock(); clock.initialize();
      clock.setTime(23, 59, 59);
      clock.incrementTime();
      // One second past 23:59:59 wraps every hand back to 0.
      assertEquals(List.of(0.0, 0.0, 0.0), indicatorValues(clock));
      clock.setTime(10, 58, 59);
      clock.incrementTime();
      // minute hand, hour hand (five units an hour), second hand
      assertEquals(List.of(59.0, 50 + 59/12.0, 0.0), indicatorValues(clock));
      return null;
    });
  }
}
