package com.elvivan.jgo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A JGo XML (SVG) document being written or read: it creates elements and
 * resolves references between objects.
 */
public class DomDoc
{
  public DomDoc()
  {
  }

  public boolean isGenerateJGoXML() { return myGenerateJGoXML; }
  public void setGenerateJGoXML(boolean b) { myGenerateJGoXML = b; }
  public boolean isGenerateSVG() { return myGenerateSVG; }
  public void setGenerateSVG(boolean b) { myGenerateSVG = b; }

  public boolean JGoXMLOutputEnabled() { return myGenerateJGoXML; }
  public boolean SVGOutputEnabled() { return myGenerateSVG; }

  public DomElement createElement(String tagName)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public DomElement createJGoClassElement(String className, DomElement parent)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void registerObject(Object obj, DomElement element)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void registerTag(String id, Object obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void registerReferencingNode(DomElement element, String attr, Object target)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void registerReferencingObject(Object referrer, String attr, String id)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isRegisteredReference(Object obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void SVGTraverseChildren(JGoDocument jGoDoc, DomNode svgElement, JGoArea parentArea, boolean topLevel)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void SVGWriteDoc(OutputStream out, JGoDocument doc)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void SVGReadDoc(InputStream in, JGoDocument doc)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private boolean myGenerateJGoXML = true;
  private boolean myGenerateSVG = true;
}
