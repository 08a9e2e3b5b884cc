package com.elvivan.jgo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node of a JGo XML (SVG) document: a thin wrapper around an org.w3c.dom.Node.
 * Reading walks these nodes; SVGReadObject returns the node to read next.
 */
public class DomNode
{
  DomNode(Node node)
  {
    myNode = node;
  }

  /** Wrap a DOM node; elements become DomElements, and null stays null. */
  static DomNode wrap(Node node)
  {
    if (node == null)
      return null;
    if (node instanceof Element)
      return new DomElement((Element)node);
    return new DomNode(node);
  }

  public DomNode getNextSibling()
  {
    return wrap(myNode.getNextSibling());
  }

  Node myNode;
}
