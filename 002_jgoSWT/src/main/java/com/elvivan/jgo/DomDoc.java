package com.elvivan.jgo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A JGo XML document: SVG elements that draw the objects, with JGo class elements
 * (&lt;jgo:class class="..."&gt;) that hold each class's properties.
 * <p>
 * Each object is written into its own group element, its most derived class's
 * element first and the superclasses' elements after it. Objects refer to one
 * another by id: the writer registers each object's element and the references to
 * it, and the reader registers each id it meets and hands every reference back to
 * its referrer through SVGUpdateReference once the whole document has been read.
 */
public class DomDoc
{
  public static final String SVGNamespace = "http://www.w3.org/2000/svg";
  public static final String JGoNamespace = "http://www.elvivan.com/jgo";

  public DomDoc()
  {
  }

  // ---------------------------------------------------------------- output switches

  public void setGenerateJGoXML(boolean b) { myGenerateJGoXML = b; }

  public void setGenerateSVG(boolean b) { myGenerateSVG = b; }

  /** Whether objects write their JGo class elements. */
  public boolean JGoXMLOutputEnabled() { return myGenerateJGoXML; }

  /** Whether objects write the SVG elements that draw them. */
  public boolean SVGOutputEnabled() { return myGenerateSVG; }

  // ---------------------------------------------------------------- writing

  /** A new SVG element, not yet placed in the document. */
  public DomElement createElement(String tag)
  {
    return new DomElement(myDocument.createElementNS(SVGNamespace, tag));
  }

  /** A new JGo class element for the named class, appended to the parent. */
  public DomElement createJGoClassElement(String className, DomElement parent)
  {
    DomElement elt = new DomElement(myDocument.createElementNS(JGoNamespace, "jgo:class"));
    elt.setAttribute("class", className);
    parent.appendChild(elt);
    return elt;
  }

  /** The element that stands for the object; it gets the object's id once something refers to it. */
  public void registerObject(Object obj, DomElement elt)
  {
    myElements.put(obj, elt);
    String id = (String)myIds.get(obj);
    if (id != null)
      elt.setAttribute("id", id);
  }

  /** Write a reference to the target object as the element's attribute; nothing for a null target. */
  public void registerReferencingNode(DomElement elt, String attr, Object target)
  {
    if (target == null)
      return;
    String id = (String)myIds.get(target);
    if (id == null) {
      id = Integer.toString(myIds.size() + 1);
      myIds.put(target, id);
      DomElement targetElt = (DomElement)myElements.get(target);
      if (targetElt != null)
        targetElt.setAttribute("id", id);
    }
    elt.setAttribute(attr, id);
  }

  // ---------------------------------------------------------------- reading

  /** The object read for the id. */
  public void registerTag(String id, Object obj)
  {
    myTags.put(id, obj);
  }

  /** The referrer's attribute names the object with this id; resolved once reading ends. */
  public void registerReferencingObject(Object referrer, String attr, String id)
  {
    if (id.length() > 0)
      myReferences.add(new Object[] { referrer, attr, id });
  }

  /**
   * Read the objects written in the element's child groups. Each object is created
   * from the class named by the group's first JGo class element and reads itself;
   * it is then added to the parent area, or else to the document when topLevel
   * is true. Groups that name an unknown class are skipped.
   */
  public void SVGTraverseChildren(JGoDocument jdoc, DomNode elt, JGoArea parent, boolean topLevel)
  {
    DomNode node = DomNode.wrap(elt.myNode.getFirstChild());
    while (node != null) {
      DomElement classElt = findJGoClassElement(node.myNode.getFirstChild());
      Object obj = null;
      if (classElt != null) {
        try {
          obj = Class.forName(classElt.getAttribute("class")).getConstructor().newInstance();
        } catch (Exception ex) {
          obj = null;
        }
      }
      if (!(obj instanceof JGoXMLSaveRestore)) {
        node = node.getNextSibling();
        continue;
      }
      DomNode next = ((JGoXMLSaveRestore)obj).SVGReadObject(this, jdoc, (DomElement)node, classElt);
      if (obj instanceof JGoObject) {
        if (parent != null)
          parent.addObjectAtTail((JGoObject)obj);
        else if (topLevel)
          jdoc.addObjectAtTail((JGoObject)obj);
      }
      node = next;
    }
  }

  /** The first JGo class element among the node and its following siblings. */
  static DomElement findJGoClassElement(Node node)
  {
    while (node != null) {
      if (node instanceof Element && JGoNamespace.equals(node.getNamespaceURI())
          && "class".equals(node.getLocalName()))
        return new DomElement((Element)node);
      node = node.getNextSibling();
    }
    return null;
  }

  // ---------------------------------------------------------------- colours

  /** A colour as JGo XML writes it, rgbalpha(r,g,b,a), opaque; "" for none. */
  static String colorAttribute(RGB c)
  {
    if (c == null)
      return "";
    return "rgbalpha(" + c.red + "," + c.green + "," + c.blue + ",255)";
  }

  /** The colour of an rgbalpha(r,g,b,a) attribute; null for "". */
  static RGB colorAttribute(String s)
  {
    if (s.length() == 0)
      return null;
    String[] v = s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",");
    return new RGB(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()));
  }

  /** An SVG paint (fill or stroke) of the colour. */
  static void setSVGPaint(DomElement elt, String attr, RGB c)
  {
    if (c == null) {
      elt.setAttribute(attr, "none");
      return;
    }
    elt.setAttribute(attr, "rgb(" + c.red + "," + c.green + "," + c.blue + ")");
  }

  // ---------------------------------------------------------------- the whole document

  /**
   * Write every top-level object of the document, each in its own group, under an
   * svg root that frames the document's bounds.
   */
  public void SVGWriteDoc(OutputStream out, JGoDocument doc)
  {
    try {
      myDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      myElements.clear();
      myIds.clear();
      Element root = myDocument.createElementNS(SVGNamespace, "svg");
      root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:jgo", JGoNamespace);
      Rectangle r = doc.computeBounds();
      root.setAttribute("width", Integer.toString(r.width));
      root.setAttribute("height", Integer.toString(r.height));
      root.setAttribute("viewBox", r.x + " " + r.y + " " + r.width + " " + r.height);
      myDocument.appendChild(root);
      DomElement svg = new DomElement(root);
      JGoListPosition pos = doc.getFirstObjectPos();
      while (pos != null) {
        JGoObject obj = doc.getObjectAtPos(pos);
        pos = doc.getNextObjectPosAtTop(pos);
        DomElement group = createElement("g");
        svg.appendChild(group);
        obj.SVGWriteObject(this, group);
      }
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(myDocument), new StreamResult(out));
      out.flush();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /** Add the objects read from the stream to the document, then resolve their references. */
  public void SVGReadDoc(InputStream in, JGoDocument doc)
  {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      myDocument = factory.newDocumentBuilder().parse(in);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    myTags.clear();
    myReferences.clear();
    SVGTraverseChildren(doc, new DomElement(myDocument.getDocumentElement()), null, true);
    for (int i = 0; i < myReferences.size(); i++) {
      Object[] ref = (Object[])myReferences.get(i);
      Object target = myTags.get(ref[2]);
      if (target != null && ref[0] instanceof JGoObject)
        ((JGoObject)ref[0]).SVGUpdateReference((String)ref[1], target);
    }
  }

  private boolean myGenerateJGoXML = true;
  private boolean myGenerateSVG = true;
  private Document myDocument;
  // writing: object -> its element, object -> its id
  private IdentityHashMap myElements = new IdentityHashMap();
  private IdentityHashMap myIds = new IdentityHashMap();
  // reading: id -> object, and the references {referrer, attribute, id}
  private HashMap myTags = new HashMap();
  private ArrayList myReferences = new ArrayList();
}
