/*
 * Round-trips documents through DefaultDocument's SVG writer and reader and inspects the plain SVG
 * it produces. write turns a document into bytes, with or without the JGo XML that reading back
 * needs, and readBack parses those bytes into a new document and lists its top-level objects in
 * order. The tests then compare the copies with the originals, including ports, parents and labels
 * that must be reconnected by reference.
 */
package com.elvivan.jgo.svg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoEllipse;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoLinkLabel;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoTextNode;

public class DefaultDocumentTest
{
  /**
   * jgoXML chooses whether JGo XML is written with the drawing; the last test shows that without
   * it no jgo:class elements appear.
   */
  static byte[] write(JGoDocument doc, boolean jgoXML)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DefaultDocument svg = new DefaultDocument();
    svg.setGenerateJGoXML(jgoXML);
    svg.SVGWriteDoc(out, doc);
    return out.toByteArray();
  }

  static ArrayList<JGoObject> readBack(JGoDocument doc)
  {
    JGoDocument copy = new JGoDocument();
    // Reads into a new empty document, so every object found comes from the written bytes.
    new DefaultDocument().SVGReadDoc(new ByteArrayInputStream(write(doc, true)), copy);
    ArrayList<JGoObject> objs = new ArrayList<JGoObject>();
    // Steps through the top level only, so the parts inside a node are not listed as entries of
    // their own.
    for (JGoListPosition pos = copy.getFirstObjectPos(); pos != null; pos = copy.getNextObjectPosAtTop(pos))
      objs.add(copy.getObjectAtPos(pos));
    return objs;
  }

  @Test
  public void nodesLinkAndTextComeBack()
  {
    JGoDocument doc = new JGoDocument();
    JGoBasicNode a = new JGoBasicNode("a");
    a.setLocation(10, 20);
    JGoBasicNode b = new JGoBasicNode("b");
    b.setLocation(200, 120);
    // the link comes before the nodes: its ports are referred to before they are written or read
    doc.addObjectAtTail(new JGoLink(a.getPort(), b.getPort()));
    doc.addObjectAtTail(a);
    doc.addObjectAtTail(b);
    // The newline, the ampersand and the angle brackets must survive being written as XML and read
    // back.
    JGoText note = new JGoText("two\nlines & <more>");
    note.setTopLeft(50, 300);
    doc.addObjectAtTail(note);

    ArrayList<JGoObject> objs = readBack(doc);
    // Four objects come back in document order: the link, a, b and the note.
    assertEquals(4, objs.size());
    JGoLink link = (JGoLink)objs.get(0);
    JGoBasicNode a2 = (JGoBasicNode)objs.get(1);
    JGoBasicNode b2 = (JGoBasicNode)objs.get(2);
    assertEquals("a", a2.getText());
    assertEquals("b", b2.getText());
    assertEquals(a.getBoundingRect(), a2.getBoundingRect());
    assertEquals(b.getPort().getBoundingRect(), b2.getPort().getBoundingRect());
    // assertSame checks that the link was rewired to the port of the node read back, not to a
    // separate port.
    assertSame(a2.getPort(), link.getFromPort());
    assertSame(b2.getPort(), link.getToPort());
    assertEquals("two\nlines & <more>", ((JGoText)objs.get(3)).getText());
  }

  @Test
  public void partsAndLabelsAreFoundAgainThroughReferences()
  {
    JGoDocument doc = new JGoDocument();
    JGoTextNode a = new JGoTextNode("from");
    JGoTextNode b = new JGoTextNode("to");
    b.setLocation(150, 0);
    doc.addObjectAtTail(a);
    doc.addObjectAtTail(b);
    JGoLabeledLink link = new JGoLabeledLink(a.getRightPort(), b.getLeftPort());
    doc.addObjectAtTail(link);
    link.setMidLabel(new JGoLinkLabel("mid"));

    ArrayList<JGoObject> objs = readBack(doc);
    JGoTextNode b2 = (JGoTextNode)objs.get(1);
    JGoLabeledLink link2 = (JGoLabeledLink)objs.get(2);
    // The to port resolves to the left port of the read node, so ports are found again inside
    // their parent.
    assertSame(b2, link2.getToPort().getParent());
    assertSame(b2.getLeftPort(), link2.getToPort());
    assertEquals("to", b2.getText());
    // The label comes back as the fourth top-level object and is the same object the link holds as
    // its mid label.
    assertSame(objs.get(3), link2.getMidLabel());
    assertEquals("mid", ((JGoText)link2.getMidLabel()).getText());
  }

  @Test
  public void svgOutputDrawsOneElementPerShape() throws Exception
  {
    JGoDocument doc = new JGoDocument();
    doc.addObjectAtTail(new JGoRectangle(new Rectangle(0, 0, 40, 30)));
    doc.addObjectAtTail(new JGoEllipse(new Rectangle(60, 0, 40, 30)));
    doc.addObjectAtTail(new JGoText("hi"));

    Element svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(write(doc, false))).getDocumentElement();
    assertEquals("svg", svg.getTagName());
    // The root element declares the SVG namespace.
    assertEquals("http://www.w3.org/2000/svg", svg.getAttribute("xmlns"));
    assertEquals(1, svg.getElementsByTagName("rect").getLength());
    NodeList ellipses = svg.getElementsByTagName("ellipse");
    assertEquals(1, ellipses.getLength());
    // The ellipse spans x 60 to 100, so its centre is written as 80.0.
    assertEquals("80.0", ((Element)ellipses.item(0)).getAttribute("cx"));
    // trim drops any whitespace written around the text.
    assertEquals("hi", svg.getElementsByTagName("text").item(0).getTextContent().trim());
    // without JGo XML there is nothing to read back
    assertEquals(0, svg.getElementsByTagName("jgo:class").getLength());
  }
}
