/*
 * Drives the instruments package through a JGo view and document on the Swing event thread. Each
 * test builds a fresh view whose document records undo via onEdt, adds meters, scales or
 * indicators, and checks values, geometry, undo history, copying and SVG round trips. Painting
 * checks render objects onto a white 320x200 image with paint and then test single pixels, with
 * dark as a tolerant test for drawn ink. The credits dialog closer is installed once, before any
 * test, since every test makes a view.
 */
package com.elvivan.jgo.instruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.svg.DefaultDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InstrumentsTest {
  /**
   * The modifier mask passed to the view's mouse handlers to stand for a press of the first (left)
   * button.
   */
  static final int B1 = InputEvent.BUTTON1_MASK;

  /**
   * Set anew by onEdt before each body runs; tests and helpers read these fields only from inside
   * a body, on the event thread.
   */
  JGoView view;
  JGoDocument doc;

  @BeforeAll
  static void closeCredits() {
    // Runs once, before any test in this class creates a view.
    CreditsDialogCloser.install();
  }

  /**
   * Lets a test body throw checked exceptions, which a Runnable could not.
   */
  interface Body { void run() throws Exception; }

  // runs the body on the event thread with a fresh view whose document records undo
  void onEdt(Body body) throws Exception {
    // The view and document are made inside the task, so that they and every call the body makes
    // are on the event thread.
    FutureTask<Void> task = new FutureTask<>(() -> {
      view = new JGoView();
      doc = view.getDocument();
      doc.setUndoManager(new JGoUndoManager());
      body.run();
      return null;
    });
    // invokeAndWait blocks until the task has run; a failure in the body is held by the FutureTask
    // and only surfaces through get.
    SwingUtilities.invokeAndWait(task);
    try {
      task.get();
    } catch (ExecutionException e) {
      // Assertion failures are Errors, so they are rethrown as such to reach JUnit unchanged; any
      // other cause is an Exception, since Body.run declares only Exception.
      if (e.getCause() instanceof Error) throw (Error)e.getCause();
      throw (Exception)e.getCause();
    }
  }

  // a meter 0..100 whose scale runs from (20,50) to (220,50), with an action-enabled bar
  Meter addMeter() {
    // The 240x100 bounds less insets of 20 on each side leave 20..220 by 20..80, whose middle line
    // is the scale from (20,50) to (220,50): 2 points per unit over 0..100.
    Meter m = new Meter();
    m.initialize();
    m.setBoundingRect(0, 0, 240, 100);
    m.setInsets(new Insets(20, 20, 20, 20));
    m.getIndicator().setActionEnabled(true);
    doc.addObjectAtTail(m);
    return m;
  }

  /**
   * Paints the objects one after another straight onto an off-screen image, so the tests can probe
   * exact pixels without showing a window.
   */
  BufferedImage paint(com.elvivan.jgo.JGoObject... objs) {
    BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 320, 200);
    for (com.elvivan.jgo.JGoObject o : objs)
      o.paint(g, view);
    g.dispose();
    return img;
  }

  static boolean dark(BufferedImage img, int x, int y) {
    Color c = new Color(img.getRGB(x, y));
    // White sums to 765; below 300 counts as ink, which tolerates antialiased edges, and pure red,
    // green or blue also counts as dark.
    return c.getRed() + c.getGreen() + c.getBlue() < 300;
  }

  @Test
  void meterShowsItsValueClampedToTheScale() throws Exception {
    onEdt(() -> {
      Meter m = addMeter();
      // Value 40 maps to 20 + 40*2 = 100 on the scale, so the bar runs from x 20 to 100; its top
      // at y 45 is 5 above the scale line.
      m.setValue(40);
      Rectangle r = m.getIndicator().getPath().getBounds();
      assertEquals(20, r.x, 1);
      assertEquals(100, r.x + r.width, 1);
      assertEquals(45, r.y, 1);
      // Out-of-range values are clamped: 500 becomes the maximum 100, with the bar ending at x
      // 220, and -5 becomes the minimum 0.
      m.setValue(500);
      assertEquals(100, m.getValue());
      assertEquals(220, m.getIndicator().getPath().getBounds().getMaxX(), 1);
      m.setValue(-5);
      assertEquals(0, m.getValue());
    });
  }

  @Test
  void draggingAnIndicatorSetsTheValueInOneUndoableStep() throws Exception {
    onEdt(() -> {
      Meter m = addMeter();
      // With a unit of 10, every dragged value snaps to a multiple of 10.
      m.getIndicator().setQuantized(true);
      m.getIndicator().setQuantizeUnit(10);
      // zoomed in, view points are twice the document points
      view.setScale(2.0);
      // Each mouse call gets the document point first and the view point second; document x 60 is
      // value (60-20)/2 = 20.
      assertTrue(view.doMouseDown(B1, new Point(60, 50), new Point(120, 100)));
      view.doMouseMove(B1, new Point(140, 50), new Point(280, 100));
      // Document x 140 gives (140-20)/2 = 60, already a multiple of 10.
      assertEquals(60, m.getValue());
      view.doMouseMove(B1, new Point(173, 52), new Point(346, 104));
      view.doMouseUp(B1, new Point(173, 52), new Point(346, 104));
      // Document x 173 gives 76.5, which the quantize unit snaps to 80.
      assertEquals(80, m.getValue());
      assertTrue(doc.getUndoManager().getUndoPresentationName().contains("adjusted value"));
      // The whole drag, from down to up, undoes as one step back to the starting 0, not to an
      // intermediate 60.
      doc.undo();
      assertEquals(0, m.getValue());
      doc.redo();
      assertEquals(80, m.getValue());

      view.doMouseDown(B1, new Point(100, 50), new Point(200, 100));
      view.doMouseMove(B1, new Point(120, 50), new Point(240, 100));
      assertEquals(50, m.getValue());
      // Document x 120 gave 50 during the drag; cancelling restores the value the drag started
      // from, 80, with no up event.
      view.doCancelMouse();
      assertEquals(80, m.getValue());
    });
  }

  @Test
  void scalesMapValuesToPointsAndBackAndPaintTicksAndLabels() throws Exception {
    onEdt(() -> {
      // Over 100 points for its 0..100 range, this scale has one point per unit starting at x 10.
      GraduatedScaleLinear lin = new GraduatedScaleLinear();
      lin.setStartPoint(new Point(10, 100));
      lin.setEndPoint(new Point(110, 100));
      assertEquals(new Point2D.Float(35, 100), lin.getPointForValue(25));
      // Only the position along the line counts: 40 below the line at x 35 still reads 25, and x
      // 400, past the end, clamps to 100.
      assertEquals(25, lin.getValueAtPoint(new Point2D.Float(35, 140)), 0.01);
      assertEquals(100, lin.getValueAtPoint(new Point2D.Float(400, 100)), 0.01);

      // A 100x100 circle centered at (250,50) with radius 50; the 180-degree sweep starts at 3
      // o'clock and runs clockwise on screen, so value 50, half the range, lies at 6 o'clock,
      // (250,100).
      GraduatedScaleElliptical ell = new GraduatedScaleElliptical();
      ell.setBoundingRect(200, 0, 100, 100);
      ell.setSweepAngle(180);
      assertEquals(new Point2D.Float(250, 100), ell.getPointForValue(50));
      // A point farther out on the same ray gives the same value.
      assertEquals(50, ell.getValueAtPoint(new Point2D.Float(250, 130)), 0.01);
      // just past the end of the sweep is nearer the maximum than the minimum
      assertEquals(100, ell.getValueAtPoint(new Point2D.Float(190, 40)), 0.01);
      // the band is a hit, the middle is not
      assertTrue(ell.isPointInObj(new Point(250, 100)));
      assertFalse(ell.isPointInObj(new Point(250, 50)));

      doc.addObjectAtTail(lin);
      doc.addObjectAtTail(ell);
      // Both objects are added to the document before painting, then painted side by side onto one
      // image.
      BufferedImage img = paint(lin, ell);
      // major ticks every 10 units: 10 up and 10 down from the line
      assertTrue(dark(img, 10, 93));
      assertTrue(dark(img, 20, 107));
      // x 15 is value 5, where no tick reaches 7 above the line.
      assertFalse(dark(img, 15, 93));
      // the label "0" is centered 20 above the line
      boolean label = false;
      // Scans an 11x13 box around (10,80) for any ink, since the glyph's exact pixels depend on
      // the font.
      for (int x = 5; x <= 15; x++)
        for (int y = 74; y <= 86; y++)
          label |= dark(img, x, y);
      assertTrue(label);
      // the first major tick of the ellipse, at 3 o'clock, sticks out to the right
      assertTrue(dark(img, 306, 50));
      assertFalse(dark(img, 306, 44));
      // its arc of 157 leaves no room for a minor tick at each of its 100 units: nothing sticks
      // out between its first two major ticks
      for (double a = 4; a <= 11; a += 0.5)
        assertEquals(Color.white.getRGB(), img.getRGB((int)Math.round(250 + 53*Math.cos(Math.toRadians(a))),
                                                       (int)Math.round(50 + 53*Math.sin(Math.toRadians(a)))));
    });
  }

  @Test
  void aBufferedScaleShowsNewTickColorsAndWidthsAndBoundsOnlyWhatItDraws() throws Exception {
    onEdt(() -> {
      // minor ticks every 5 units, 5 up and 5 down; major ticks every 50, 10 up and 10 down
      GraduatedScaleLinear lin = new GraduatedScaleLinear();
      lin.setStartPoint(new Point(10, 100));
      lin.setEndPoint(new Point(110, 100));
      lin.setTickUnit(5);
      doc.addObjectAtTail(lin);
      // at view scale 1 the scale paints through its cached image
      BufferedImage img = paint(lin);
      // Value 50 at x 60 has a major tick, ink 8 above the line; x 63 lies beyond that tick's
      // default width, and x 17, between the minor ticks at 15 and 20, is empty.
      assertTrue(dark(img, 60, 92));
      assertEquals(Color.white.getRGB(), img.getRGB(63, 92));
      assertEquals(Color.white.getRGB(), img.getRGB(17, 97));
      // A new color must show in the very next paint, so the cached image cannot be reused
      // unchanged.
      lin.setTickColor(Color.red);
      assertEquals(Color.red.getRGB(), paint(lin).getRGB(60, 92));
      // A width of 6 spreads the minor tick at x 15 over 12..18, now covering x 17.
      lin.setTickWidth(6);
      assertEquals(Color.red.getRGB(), paint(lin).getRGB(17, 97));
      // A major width of 8 spans 56..64 around x 60, covering x 63.
      lin.setTickMajorWidth(8);
      assertEquals(Color.red.getRGB(), paint(lin).getRGB(63, 92));

      // from minimum 3 the first ticks, up to 10, are minor, and ticks every 1 are too dense to draw:
      // the paint bounds hold the ticks and labels 20 above and below the line, not the origin
      GraduatedScaleLinear far = new GraduatedScaleLinear();
      far.setStartPoint(new Point(200, 150));
      far.setEndPoint(new Point(300, 150));
      far.setMinimum(3);
      // The bounds are copied, so expandRectByPenWidth grows only the copy into the paint bounds.
      Rectangle r = new Rectangle(far.getBoundingRect());
      far.expandRectByPenWidth(r);
      // Bounds reaching back to the origin would give x at or below 180; with the line at y 150
      // and 20 of ticks and labels on each side, they must stay within 120..180.
      assertTrue(r.x > 180 && r.y > 120 && r.getMaxY() < 180, r.toString());
    });
  }

  @Test
  void barPaintsEachPhaseOnlyUpToTheValue() throws Exception {
    onEdt(() -> {
      GraduatedScaleLinear lin = new GraduatedScaleLinear();
      lin.setStartPoint(new Point(10, 100));
      lin.setEndPoint(new Point(110, 100));
      IndicatorBar bar = new IndicatorBar();
      bar.setScale(lin);
      // Each phase colors its own stretch of the range, painted only up to the value.
      bar.addPhase(new Phase(0, 50, Color.green));
      bar.addPhase(new Phase(50, 100, Color.red));
      // At one point per unit from x 10, x 35 is value 25 in green, x 75 is 65 in red, and x 95 is
      // 85, past the value 70, so it stays white.
      bar.setValue(70);
      BufferedImage img = paint(bar);
      assertEquals(Color.green.getRGB(), img.getRGB(35, 100));
      assertEquals(Color.red.getRGB(), img.getRGB(75, 100));
      assertEquals(Color.white.getRGB(), img.getRGB(95, 100));

      // along an ellipse, a value past a whole turn paints its phase around again
      GraduatedScaleElliptical ell = new GraduatedScaleElliptical();
      ell.setBoundingRect(200, 20, 100, 100);
      // validValue is overridden to pass values through unchanged, so 125 reaches the bar as it
      // is.
      IndicatorBarElliptical ring = new IndicatorBarElliptical() {
        public double validValue(double v) { return v; }
      };
      ring.setScale(ell);
      ring.addPhase(new Phase(0, 100, Color.green));
      ring.addPhase(new Phase(100, 200, Color.blue));
      // As the checks show, 125 paints green all the way round and then blue over the first
      // quarter turn again: 45 degrees past 3 o'clock is blue, 12 o'clock is still green, and the
      // center stays empty.
      ring.setValue(125);
      img = paint(ring);
      assertEquals(Color.blue.getRGB(), img.getRGB(285, 105));
      assertEquals(Color.green.getRGB(), img.getRGB(250, 20));
      assertEquals(Color.white.getRGB(), img.getRGB(250, 70));
    });
  }

  @Test
  void undoAndRedoRestorePropertiesOfScalesAndIndicators() throws Exception {
    onEdt(() -> {
      Meter m = addMeter();
      GraduatedScaleLinear lin = new GraduatedScaleLinear();
      lin.setStartPoint(new Point(10, 100));
      lin.setEndPoint(new Point(110, 100));
      doc.addObjectAtTail(lin);
      // Each change is its own transaction, so each undo below reverts exactly one of them, newest
      // first.
      doc.startTransaction();
      m.getScale().setMinimum(-20);
      doc.endTransaction("minimum");
      doc.startTransaction();
      m.setValue(-10);
      doc.endTransaction("value");
      // a point set outside of a linear scale's bounds makes them the box around the points
      doc.startTransaction();
      // The scale starts as the line from (10,100) to (110,100), with zero-height bounds; moving
      // the start to y 130 makes the bounds the box from 10,100 to 110,130.
      lin.setStartPoint(new Point(10, 130));
      doc.endTransaction("start");
      assertEquals(new Rectangle(10, 100, 100, 30), lin.getBoundingRect());

      doc.undo();
      assertEquals(new Point(10, 100), lin.getStartPoint());
      assertEquals(new Rectangle(10, 100, 100, 0), lin.getBoundingRect());
      doc.undo();
      assertEquals(0, m.getValue());
      doc.undo();
      assertEquals(0, m.getScale().getMinimum());
      // Three redos reapply all three changes in their original order.
      doc.redo();
      doc.redo();
      doc.redo();
      assertEquals(-20, m.getScale().getMinimum());
      assertEquals(-10, m.getValue());
      assertEquals(new Rectangle(10, 100, 100, 30), lin.getBoundingRect());
    });
  }

  @Test
  void aCopiedMeterHasItsOwnPartsOnItsOwnScale() throws Exception {
    onEdt(() -> {
      Meter m = addMeter();
      m.setValue(35);
      // Copy and paste go through the view's selection; the pasted meter is the document's last
      // object.
      view.selectObject(m);
      view.copy();
      view.paste();
      Meter c = (Meter)doc.getObjectAtPos(doc.getLastObjectPos());
      // The copy must have its own scale, and its label and indicator must point to the copy's own
      // parts.
      assertTrue(c != m && c.getScale() != m.getScale());
      assertSame(c, c.getLabel().getParent());
      assertSame(c.getScale(), c.getIndicator().getScale());
      assertEquals(35, c.getValue());
    });
  }

  @Test
  void meterWrittenAsSvgReadsBackWithItsRangeValueAndScale() throws Exception {
    onEdt(() -> {
      Meter m = addMeter();
      m.getScale().setMinimum(-20);
      m.setValue(35);
      ((IndicatorBar)m.getIndicator()).addPhase(new Phase(0, 50, Color.green));
      // a knob writes its two ellipses once
      IndicatorKnob knob = new IndicatorKnob();
      knob.setScale(m.getScale());
      doc.addObjectAtTail(knob);
      doc.addObjectAtTail(new IndicatorSliderElliptical());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DefaultDocument writer = new DefaultDocument();
      // Both JGo XML and SVG output are written into the one stream.
      writer.setGenerateJGoXML(true);
      writer.setGenerateSVG(true);
      writer.SVGWriteDoc(out, doc);
      // Splitting gives one more piece than there are occurrences, hence the minus 1; exactly two
      // ellipses are expected in the whole output.
      assertEquals(2, out.toString().split("<ellipse").length - 1);
      JGoDocument doc2 = new JGoDocument();
      new DefaultDocument().SVGReadDoc(new ByteArrayInputStream(out.toByteArray()), doc2);
      // The meter was added first, so it is the first object read back; the slider, added last, is
      // expected last.
      Meter m2 = (Meter)doc2.getObjectAtPos(doc2.getFirstObjectPos());
      assertEquals(-20, m2.getScale().getMinimum());
      assertEquals(100, m2.getScale().getMaximum());
      assertEquals(35, m2.getValue());
      // Reading must reconnect the indicator to the very scale object the meter holds.
      assertSame(m2.getScale(), m2.getIndicator().getScale());
      // the phase is read too: value 0 is at x 53, 35 at x 78
      assertEquals(Color.green.getRGB(), paint(m2.getIndicator()).getRGB(65, 50));
      assertTrue(doc2.getObjectAtPos(doc2.getLastObjectPos()) instanceof IndicatorSliderElliptical);
    });
  }
}
