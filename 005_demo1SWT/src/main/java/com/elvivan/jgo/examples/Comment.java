package com.elvivan.jgo.examples;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoText;

import org.eclipse.swt.graphics.RGB;

/**
 * A Comment is a note: a text of one or more lines, separated by newlines,
 * on a light yellow background.
 */
public class Comment extends JGoArea
{
  /** Constructs an empty Comment, for copying. */
  public Comment()
  {
    super();
  }

  /**
   * Constructs a Comment showing the given text.
   * @param text a String, with a newline between lines
   */
  public Comment(String text)
  {
    super();
    JGoText label = new JGoText(text);
    label.setSelectable(false);
    label.setTransparent(false);
    label.setBkColor(myDefaultBkColor);
    addObjectAtTail(label);
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.examples.Comment", jGoElementGroup);
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }

  private static RGB myDefaultBkColor = new RGB(255, 255, 204);
}
