package com.elvivan.jgo.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoRectangle;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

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
    WebAppServer.start();
  }

  /** Opens the session's view of the given name, with a red 40x40 square at 100,100 in its document. */
  static JGoRectangle square(WebAppServer.Browser b, String view) throws Exception
  {
    b.image("view?GoView=" + view);
    JGoRectangle r = new JGoRectangle(new Rectangle(100, 100, 40, 40));
    r.setBrush(JGoBrush.red);
    ((JGoJPEGView)b.attribute(view)).getDocument().addObjectAtTail(r);
    return r;
  }

  static boolean red(BufferedImage img, int x, int y)
  {
    Color c = new Color(img.getRGB(x, y));
    return c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80;
  }

  @Test
  void rendersTheViewAtTheAskedSizePositionAndScale() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    square(b, "v");
    BufferedImage img = b.image("view?GoView=v&width=220&height=150&docx=50&docy=60&scale=2");
    assertEquals(220, img.getWidth());
    assertEquals(150, img.getHeight());
    assertTrue(red(img, 110, 90));     // document 105,105
    assertTrue(!red(img, 90, 70));     // document 95,95
    img = b.image("view?GoView=v&scale=*.5");
    assertEquals(220, img.getWidth()); // size and position are kept
    assertTrue(red(img, 60, 45));      // document 110,105 at scale 1
  }

  @Test
  void scaleParameterSetsMultipliesAddsAndSubtracts() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    String[][] steps = { {"1.5", "1.5"}, {"*2", "3.0"}, {"%2B.5", "3.5"}, {"-.5", "3.0"}, {"", "3.0"}, {"*x", "1.0"}, {"20", "10.0"} };
    for (String[] step : steps) {
      b.image("view?GoView=v&scale=" + step[0]);
      assertEquals(Double.parseDouble(step[1]), ((JGoJPEGView)b.attribute("v")).getScale(), step[0]);
    }
  }

  @Test
  void commandsGesturesKeysAndDropsChangeTheView() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    JGoRectangle r = square(b, "v");
    JGoJPEGView v = (JGoJPEGView)b.attribute("v");
    JGoDocument doc = v.getDocument();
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

    square(b, "palette");
    b.image("view?GoView=v&src=palette&downx=110&downy=110&upx=30&upy=20");
    assertEquals(new Point(30, 20), doc.getObjectAtPos(doc.getFirstObjectPos()).getTopLeft());

    doc.addObjectAtTail(new JGoRectangle(new Rectangle(0, 1000, 10, 10)));
    b.image("view?GoView=v&key=34");  // Page Down
    assertNotEquals(0, v.getViewPosition().y);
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
    assertTrue(js.contains("goview_v.ToolTips = new Array(0,10,20,30,40,'it\\'s');"), js);
    assertTrue(js.contains("goview_v.Cursors = new Array(0,70,80,6,6,'pointer');"), js);
    assertTrue(js.endsWith("goAfterLoad('v', true);"), js);
  }
}
