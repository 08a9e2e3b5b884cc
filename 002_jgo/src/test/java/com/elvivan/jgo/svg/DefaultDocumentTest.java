package com.elvivan.jgo.svg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoEllipse;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoText;

public class DefaultDocumentTest
{
  /** A part with attributes of its own, written the way the programs' parts write theirs. */
  public static class Tank extends JGoRectangle
  {
    int level;
    Color liquid = Color.blue;

    public void SVGWriteObject(DomDoc doc, DomElement group)
    {
      DomElement e = doc.createJGoClassElement(Tank.class.getName(), group);
      e.setAttribute("level", Integer.toString(level));
      e.setAttribute("liquid", Integer.toString(liquid.getRGB()));
      super.SVGWriteObject(doc, group);
    }

    public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement group, DomElement e)
    {
      level = Integer.parseInt(e.getAttribute("level"));
      liquid = new Color(Integer.parseInt(e.getAttribute("liquid")));
      super.SVGReadObject(doc, jdoc, group, e.getNextSiblingJGoClassElement());
      return group.getNextSibling();
    }
  }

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
    new DefaultDocument().SVGReadDoc(new ByteArrayInputStream(write(doc, true)), copy);
    ArrayList<JGoObject> objs = new ArrayList<JGoObject>();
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
    JGoText note = new JGoText("two\nlines & <more>");
    note.setTopLeft(50, 300);
    doc.addObjectAtTail(note);

    ArrayList<JGoObject> objs = readBack(doc);
    assertEquals(4, objs.size());
    JGoLink link = (JGoLink)objs.get(0);
    JGoBasicNode a2 = (JGoBasicNode)objs.get(1);
    JGoBasicNode b2 = (JGoBasicNode)objs.get(2);
    assertEquals("a", a2.getText());
    assertEquals("b", b2.getText());
    assertEquals(a.getBoundingRect(), a2.getBoundingRect());
    assertEquals(b.getPort().getBoundingRect(), b2.getPort().getBoundingRect());
    assertSame(a2.getPort(), link.getFromPort());
    assertSame(b2.getPort(), link.getToPort());
    assertEquals("two\nlines & <more>", ((JGoText)objs.get(3)).getText());
  }

  @Test
  public void aPartsOwnAttributesComeBack()
  {
    JGoDocument doc = new JGoDocument();
    Tank t = new Tank();
    t.level = 42;
    t.liquid = Color.orange;
    t.setBoundingRect(5, 6, 70, 80);
    doc.addObjectAtTail(t);

    Tank t2 = (Tank)readBack(doc).get(0);
    assertEquals(42, t2.level);
    assertEquals(Color.orange, t2.liquid);
    assertEquals(new Rectangle(5, 6, 70, 80), t2.getBoundingRect());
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
    assertEquals("http://www.w3.org/2000/svg", svg.getAttribute("xmlns"));
    assertEquals(1, svg.getElementsByTagName("rect").getLength());
    NodeList ellipses = svg.getElementsByTagName("ellipse");
    assertEquals(1, ellipses.getLength());
    assertEquals("80.0", ((Element)ellipses.item(0)).getAttribute("cx"));
    assertEquals("hi", svg.getElementsByTagName("text").item(0).getTextContent().trim());
    // without JGo XML there is nothing to read back
    assertEquals(0, svg.getElementsByTagName("jgo:class").getLength());
  }
}
