/*
 * Runs the servlet at "view" through HTTP requests against the embedded web application, each test
 * with its own Browser and so its own session. A request naming a view with GoView answers a JPEG
 * of that view; tests then reach the session's JGoJPEGView through Browser.attribute and check
 * what the query parameters for size, scale, commands, mouse gestures, keys and palette drops did
 * to it. GoViewData requests answer a script instead. Being abstract, the class supplies these
 * tests to each servlet's test class, and the server is started before them.
 */
package com.elvivan.jgo.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoRectangle;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the servlet at "view" that JGoImageServlet and 001's
 * DiagramServlet share, run against the module's web application.
 */
public abstract class ViewServletJobs
{
  @BeforeAll
  static void start() throws Exception
  {
    // start returns at once if the server is already running, so every subclass can call it.
    WebAppServer.start();
  }

  /** Opens the session's view of the given name, with a red 40x40 square at 100,100 in its document. */
  static JGoRectangle square(WebAppServer.Browser b, String view) throws Exception
  {
    // The first request creates the view in the session, so its document exists before the square
    // is added to it.
    b.image("view?GoView=" + view);
    JGoRectangle r = new JGoRectangle(new Rectangle(100, 100, 40, 40));
    r.setBrush(JGoBrush.red);
    ((JGoJPEGView)b.attribute(view)).getDocument().addObjectAtTail(r);
    return r;
  }

  static boolean red(BufferedImage img, int x, int y)
  {
    Color c = new Color(img.getRGB(x, y));
    // JPEG is lossy, so red is tested within margins rather than as an exact pixel value.
    return c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80;
  }

  @Test
  void rendersTheViewAtTheAskedSizePositionAndScale() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    square(b, "v");
    // With docx 50, docy 60 and scale 2, image point (110,90) shows document (50+110/2, 60+90/2) =
    // (105,105), inside the square 100..140, while (90,70) shows (95,95), outside it.
    BufferedImage img = b.image("view?GoView=v&width=220&height=150&docx=50&docy=60&scale=2");
    assertEquals(220, img.getWidth());
    assertEquals(150, img.getHeight());
    assertTrue(red(img, 110, 90));     // document 105,105
    assertTrue(!red(img, 90, 70));     // document 95,95
    // *.5 halves scale 2 to 1 and keeps the last size and position, so (60,45) shows document
    // (110,105).
    img = b.image("view?GoView=v&scale=*.5");
    assertEquals(220, img.getWidth()); // size and position are kept
    assertTrue(red(img, 60, 45));      // document 110,105 at scale 1
    img = b.image("view?GoView=v&width=4000&height=3000");
    // Asked sizes are capped at 1000 a side; the position is unchanged, so the same pixel is still
    // red.
    assertEquals(1000, img.getWidth());  // the most, a side
    assertEquals(1000, img.getHeight());
    assertTrue(red(img, 60, 45));
    // An explicit size again replaces the capped one.
    assertEquals(220, b.image("view?GoView=v&width=220&height=150").getWidth());
  }

  @Test
  void scaleParameterSetsMultipliesAddsAndSubtracts() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    // Each pair is a scale parameter and the expected scale after it: a number sets, * multiplies,
    // URL-encoded %2B adds, - subtracts, an empty value keeps the scale, an unparsable product
    // resets to 1, and 20 is limited to 10.
    String[][] steps = { {"1.5", "1.5"}, {"*2", "3.0"}, {"%2B.5", "3.5"}, {"-.5", "3.0"}, {"", "3.0"}, {"*x", "1.0"}, {"20", "10.0"} };
    for (String[] step : steps) {
      b.image("view?GoView=v&scale=" + step[0]);
      assertEquals(Double.parseDouble(step[1]), ((JGoJPEGView)b.attribute("v")).getScale(), step[0]);
    }
  }

  @Test
  void commandsGesturesAndKeysChangeTheView() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    JGoRectangle r = square(b, "v");
    JGoJPEGView v = (JGoJPEGView)b.attribute("v");
    JGoDocument doc = v.getDocument();
    // left=1 makes a left-button drag from (120,120) to (150,140), which moves the square by
    // (30,20) from (100,100) and selects it.
    b.image("view?GoView=v&left=1&downx=120&downy=120&upx=150&upy=140");  // drag the square
    assertEquals(new Point(130, 120), r.getTopLeft());
    assertTrue(v.getSelection().isSelected(r));
    b.image("view?GoView=v&act=copy");
    b.image("view?GoView=v&act=paste");
    assertEquals(2, doc.getNumObjects());
    b.image("view?GoView=v&act=selectall");
    assertEquals(2, v.getSelection().getNumObjects());
    b.image("view?GoView=v&act=cut");
    assertEquals(0, doc.getNumObjects());
    b.image("view?GoView=v&act=paste");
    assertEquals(2, doc.getNumObjects());
    b.image("view?GoView=v&act=selectall");
    b.image("view?GoView=v&act=delete");
    assertEquals(0, doc.getNumObjects());

    // An object at y 1000 extends the document, so Page Down (key code 34) has room to scroll.
    doc.addObjectAtTail(new JGoRectangle(new Rectangle(0, 1000, 10, 10)));
    b.image("view?GoView=v&key=34");  // Page Down
    assertNotEquals(0, v.getViewPosition().y);
  }

  // the center of the part, moved by dx
  static String at(String prefix, JGoObject part, int dx)
  {
    // The centers are cast to int before dx is added, so the query gets whole-number coordinates.
    return "&" + prefix + "x=" + ((int)part.getBoundingRect().getCenterX() + dx) + "&" + prefix + "y=" + (int)part.getBoundingRect().getCenterY();
  }

  @Test
  void aCopyDroppedFromThePaletteIsSelectedMovedLinkedAndHasItsTooltip() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    b.image("view?GoView=v");
    JGoJPEGView v = (JGoJPEGView)b.attribute("v");
    JGoDocument palette = ((JGoJPEGView)b.attribute("palette")).getDocument();
    JGoBasicNode tipped = (JGoBasicNode)palette.getObjectAtPos(palette.getFirstObjectPos());
    // Pressing on the first palette node's port and releasing in this view at (100,50), then at
    // (100,200), drops two copies of that node.
    b.image("view?GoView=v&src=palette" + at("down", tipped.getPort(), 0) + "&upx=100&upy=50");
    b.image("view?GoView=v&src=palette" + at("down", tipped.getPort(), 0) + "&upx=100&upy=200");
    JGoDocument doc = v.getDocument();
    JGoBasicNode one = (JGoBasicNode)doc.getObjectAtPos(doc.getFirstObjectPos());
    JGoBasicNode two = (JGoBasicNode)doc.getObjectAtPos(doc.getNextObjectPosAtTop(doc.getFirstObjectPos()));
    assertEquals(new Point(100, 50), one.getTopLeft());
    // Dragging the label 30 to the right selects the node and moves it to (130,50).
    b.image("view?GoView=v&left=1" + at("down", one.getLabel(), 0) + at("up", one.getLabel(), 30));
    assertTrue(v.getSelection().isSelected(one));
    assertEquals(new Point(130, 50), one.getTopLeft());
    // A drag from one copy's port to the other's links them, one link on each port.
    b.image("view?GoView=v&left=1" + at("down", one.getPort(), 0) + at("up", two.getPort(), 0));
    assertEquals(1, one.getPort().getNumLinks());
    assertEquals(1, two.getPort().getNumLinks());
    String js = b.text("view?GoViewData=v", "text/javascript");
    // The tooltip entry holds the node's bounds at its new place and the tooltip text the copy
    // kept from the palette node.
    assertTrue(js.contains("ToolTips = new Array(0,130,50," + one.getWidth() + "," + one.getHeight() + ",'" + tipped.getToolTipText() + "'"), js);
  }

  @Test
  void aDragFromAnEmptyPartOfThePaletteChangesNothingInTheView() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    b.image("view?GoView=v");
    JGoJPEGView v = (JGoJPEGView)b.attribute("v");
    JGoRectangle r = new JGoRectangle(new Rectangle(40, 290, 40, 40));
    v.getDocument().addObjectAtTail(r);
    // 60,310 is below the palette's nodes, and on the rectangle in the view
    b.image("view?GoView=v&src=palette&downx=60&downy=310&upx=300&upy=340&ctrl=0&shift=0&alt=0");
    assertEquals(new Point(40, 290), r.getTopLeft());
    assertTrue(v.getSelection().isEmpty());
  }

  @Test
  void viewDataScriptListsTooltipsAndLinkablePortsAndCallsBack() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    b.image("view?GoView=v");
    JGoDocument doc = ((JGoJPEGView)b.attribute("v")).getDocument();
    doc.addObjectAtTail(new JGoRectangle(new Rectangle(10, 20, 30, 40)) {
      public String getToolTipText() { return "it's"; }
    });
    JGoPort closed = new JGoPort();
    closed.setValidSource(false);
    doc.addObjectAtTail(closed);
    JGoPort open = new JGoPort();
    open.setTopLeft(70, 80);
    doc.addObjectAtTail(open);
    String js = b.text("view?GoViewData=v", "text/javascript");
    // The apostrophe in the tooltip is escaped for the script's single-quoted string.
    assertTrue(js.contains("goview_v.ToolTips = new Array(0,10,20,30,40,'it\\'s');"), js);
    // Only the port that can be a link source is listed, with its 6x6 bounds at (70,80) and a
    // pointer cursor.
    assertTrue(js.contains("goview_v.Cursors = new Array(0,70,80,6,6,'pointer');"), js);
    // The script ends with a call to goAfterLoad naming the view.
    assertTrue(js.endsWith("goAfterLoad('v', true);"), js);
  }

  @Test
  void viewDataOfANameThatIsNoIdentifierIsRefused() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    // The view name goes into script identifiers such as goview_v, so a name with a hyphen is
    // refused with status 500 and an empty body.
    b.image("view?GoView=a-b");
    HttpResponse<byte[]> r = b.get("view?GoViewData=a-b");
    assertEquals(500, r.statusCode());
    assertEquals("", new String(r.body()));
  }
}
