package com.elvivan.jgo;

/**
 * JGoNode is an area that is a node of a graph: links connect to its ports, and
 * its parts find it through getParentNode.
 */
public class JGoNode extends JGoArea
{
  public JGoNode()
  {
    super();
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoNode", jGoElementGroup);
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }
}
