package com.elvivan.jgo;

import org.w3c.dom.Element;

/**
 * An element of a JGo XML (SVG) document: an SVG shape or group, or a JGo class
 * element that holds one class's properties as attributes.
 */
public class DomElement extends DomNode
{
  DomElement(Element element)
  {
    super(element);
  }

  /** The attribute's value, or "" when the element has none. */
  public String getAttribute(String name)
  {
    return ((Element)myNode).getAttribute(name);
  }

  public void setAttribute(String name, String value)
  {
    ((Element)myNode).setAttribute(name, value);
  }

  public void appendChild(DomNode child)
  {
    myNode.appendChild(child.myNode);
  }

  /** Replace the element's content with the text. */
  void setTextContent(String text)
  {
    myNode.setTextContent(text);
  }

  /** The next sibling element that describes a JGo class. */
  public DomElement getNextSiblingJGoClassElement()
  {
    return DomDoc.findJGoClassElement(myNode.getNextSibling());
  }
}
