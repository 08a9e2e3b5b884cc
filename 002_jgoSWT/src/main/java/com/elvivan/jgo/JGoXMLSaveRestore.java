package com.elvivan.jgo;

/**
 * An object that can write itself to, and read itself from, a JGo XML document.
 */
public interface JGoXMLSaveRestore
{
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup);
  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement);
}
