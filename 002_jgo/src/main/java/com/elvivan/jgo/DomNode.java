package com.elvivan.jgo;

/**
 * A node of a JGo XML (SVG) document.
 */
public class DomNode
{
  public DomNode getNextSibling()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public DomNode getFirstChild()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public DomNode getParentNode()
  {
    throw new UnsupportedOperationException("skeleton");
  }
}
