/*
 * Writes this class's marker into the JGo XML before the base writer runs, and when reading hands
 * the next class element to the base reader, then returns the SVG element after this one so the
 * caller reads on from there.
 */
package com.elvivan.jgo;

/**
 * The base of nodes that hold other nodes and links.
 */
public class JGoSubGraphBase extends JGoNode
{
  public JGoSubGraphBase()
  {
    super();
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoSubGraphBase", jGoElementGroup);
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }
}
