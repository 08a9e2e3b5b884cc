package com.elvivan.jgo;

/**
 * An element of a JGo XML (SVG) document.
 */
public class DomElement extends DomNode
{
  public String getTagName()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** The attribute's value, or "" when the element has none. */
  public String getAttribute(String name)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setAttribute(String name, String value)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void appendChild(DomNode child)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** The next sibling element that describes a JGo class. */
  public DomElement getNextSiblingJGoClassElement()
  {
    throw new UnsupportedOperationException("skeleton");
  }
}
