/*
 * Drives the imager servlet through WebAppServer browsers that send query parameters, then checks
 * what changed in the EditorImageDoc that the session keeps under the "JGoDocument" attribute. The
 * helpers find a node by its label, build the down and up coordinate parameters, pick a click
 * point on a node's label or a link's midpoint, and read the key mapping from image.html. The
 * tests cover a shared named document, clamping of the image size, the properties form, and
 * keyboard editing with undo. The server is started once, before any test runs.
 */
package com.elvivan.jgo.examples.imager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.web.WebAppServer;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ImageServlet and PropertiesServlet in the imager's web application. */
class ImagerJobsTest
{
  @BeforeAll
  static void start() throws Exception
  {
    WebAppServer.start();
  }

  // the template's nodes and link; the views are at 0,0 and scale 1, so view and document points are the same
  static JGoBasicNode node(EditorImageDoc doc, String label)
  {
    // Walks only top-level objects with getNextObjectPosAtTop, and the first exact text match
    // wins. It returns null when no node has the label, which the delete test relies on.
    for (com.elvivan.jgo.JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos))
      if (doc.getObjectAtPos(pos) instanceof JGoBasicNode && ((JGoBasicNode)doc.getObjectAtPos(pos)).getText().equals(label))
        return (JGoBasicNode)doc.getObjectAtPos(pos);
    return null;
  }

  static String at(String prefix, Point p)
  {
    // For example, prefix "up" and point (10,20) give "&upx=10&upy=20". The leading & means it
    // must follow a query that already has a parameter.
    return "&" + prefix + "x=" + p.x + "&" + prefix + "y=" + p.y;
  }

  // a point of the node's label, above its link (a press on the node's ellipse, its port, draws a link)
  static Point label(JGoBasicNode node)
  {
    // For example, a label at left 100, top 50 and width 40 gives (138,52), two pixels in from its
    // top-right corner.
    return new Point(node.getLabel().getLeft() + node.getLabel().getWidth() - 2, node.getLabel().getTop() + 2);
  }

  static Point middle(JGoLink link)
  {
    // Integer division truncates: a link from (0,0) to (101,51) gives (50,25).
    return new Point((link.getStartX() + link.getEndX()) / 2, (link.getStartY() + link.getEndY()) / 2);
  }

  // the key parameter that image.html sends for the browser's keyCode
  static String key(WebAppServer.Browser a, int keyCode) throws Exception
  {
    // Takes M from the page's "keyCode == N ? M". If the page has no such mapping, it falls back
    // to the raw code, giving for example "key=46".
    Matcher m = Pattern.compile("keyCode == " + keyCode + " \\? (\\d+)").matcher(a.text("image.html", "text/html"));
    return "key=" + (m.find() ? m.group(1) : "" + keyCode);
  }

  @Test
  void namedDocumentIsSharedAndEditedByInsertLayoutAndDoubleClicks() throws Exception
  {
    WebAppServer.Browser a = new WebAppServer.Browser(), b = new WebAppServer.Browser();
    a.image("imager?doc=shared");
    b.image("imager?doc=shared");
    EditorImageDoc doc = (EditorImageDoc)a.attribute("JGoDocument");
    // Both browsers asked for doc=shared, so they must get one document instance.
    assertSame(doc, b.attribute("JGoDocument"));
    assertEquals(3, doc.getNumObjects());

    JGoBasicNode first = node(doc, "first");
    JGoLink link = first.getPort().getLinkAtPos(first.getPort().getFirstLinkPos());
    // A double-click on the link's middle turns off its end arrow, and one on the label replaces
    // the node's brush object.
    b.image("imager?dblclick=1" + at("up", middle(link)));
    assertFalse(link.hasArrowAtEnd());
    JGoBrush brush = first.getBrush();
    b.image("imager?dblclick=1" + at("up", label(first)));
    assertNotSame(brush, first.getBrush());
    // A double-click on empty space adds an object (3 to 4), and act=insert adds one more (4 to
    // 5).
    b.image("imager?dblclick=1&upx=400&upy=400");
    assertEquals(4, doc.getNumObjects());
    a.image("imager?act=insert");
    assertEquals(5, doc.getNumObjects());

    Point second = node(doc, "second").getLocation();
    a.image("imager?act=layout");
    assertNotEquals(second, node(doc, "second").getLocation());
  }

  @Test
  void aHugeSizeIsCutTo1000AndTheImagerStillRenders() throws Exception
  {
    WebAppServer.Browser a = new WebAppServer.Browser();
    // 4000 by 3000 is cut to 1000 in each dimension, while the in-range 600 by 400 is kept.
    BufferedImage img = a.image("imager?width=4000&height=3000");
    assertEquals(1000, img.getWidth());
    assertEquals(1000, img.getHeight());
    img = a.image("imager?width=600&height=400");
    assertEquals(600, img.getWidth());
    assertEquals(400, img.getHeight());
  }

  @Test
  void propertiesFormShowsAndAppliesTheSelectedNodeOrLink() throws Exception
  {
    WebAppServer.Browser a = new WebAppServer.Browser();
    a.image("imager");
    EditorImageDoc doc = (EditorImageDoc)a.attribute("JGoDocument");
    JGoBasicNode first = node(doc, "first");
    // A press and release at the same label point selects the node that PropertiesServlet then
    // describes.
    a.image("imager?buttons=1" + at("down", label(first)) + at("up", label(first)));
    String form = a.text("PropertiesServlet", "text/html");
    assertTrue(form.contains("<H4>Properties for first:</H4>"), form);
    // set=1 applies the submitted fields to the selection: label, position, pen and brush.
    a.text("PropertiesServlet?set=1&label=one&left=150&top=160&penstyle=DASHED&penwidth=2&brushstyle=SOLID", "text/html");
    assertEquals("one", first.getText());
    assertEquals(new Point(150, 160), first.getLocation());
    assertEquals(JGoPen.DASHED, first.getDrawable().getPen().getStyle());

    JGoLink link = first.getPort().getLinkAtPos(first.getPort().getFirstLinkPos());
    a.image("imager?buttons=1" + at("down", middle(link)) + at("up", middle(link)));
    form = a.text("PropertiesServlet", "text/html");
    // The node was renamed "one" above, so the link's form names it.
    assertTrue(form.contains("Connects: <B>one</B> to <B>second</B>") && form.contains("CHECKED>Has Arrow") && form.contains("</FORM>"), form);
    a.text("PropertiesServlet?set=1&penstyle=SOLID&penwidth=5&brushstyle=NONE", "text/html");
    assertFalse(link.hasArrowAtEnd());
    assertEquals(5, link.getPen().getWidth());
  }

  @Test
  void deleteAndArrowKeysEditTheSelectionAndCtrlZPutsItBack() throws Exception
  {
    WebAppServer.Browser a = new WebAppServer.Browser();
    // The unselected render is kept to compare with the image after the delete is undone.
    byte[] unselected = a.get("imager").body();
    EditorImageDoc doc = (EditorImageDoc)a.attribute("JGoDocument");
    JGoBasicNode first = node(doc, "first");
    Point at = first.getLocation();
    byte[] selected = a.get("imager?buttons=1" + at("down", label(first)) + at("up", label(first))).body();
    // The Right key moves the selection 4 pixels, so the image differs.
    assertFalse(Arrays.equals(selected, a.get("imager?key=39").body()));  // Right
    assertEquals(new Point(at.x + 4, at.y), first.getLocation());
    // Ctrl+Z restores both position and selection, so the bytes match the selected render.
    assertTrue(Arrays.equals(selected, a.get("imager?key=90&ctrl=1").body()));
    assertEquals(at, first.getLocation());
    assertFalse(Arrays.equals(selected, a.get("imager?" + key(a, 46)).body()));  // Delete
    assertNull(node(doc, "first"));
    // Undoing the delete brings back the same node object, but the image matches the unselected
    // render.
    assertTrue(Arrays.equals(unselected, a.get("imager?key=90&ctrl=1").body()));
    assertSame(first, node(doc, "first"));
  }
}
