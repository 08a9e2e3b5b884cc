/*
 * Draws a raised rectangle, filled light gray by the text constructor, with a label centred on it,
 * and carries that label through copying and SVG. paint lets the superclass draw the box first and
 * then writes the text over it. copyObject, SVGWriteObject and SVGReadObject each handle only the
 * label and leave the rest to the superclass. The reader takes the label from the class element
 * the writer added, then passes the next class element on to the superclass.
 */
package com.elvivan.jgo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A push button: a raised rectangle with a text centred on it. A click on it goes to
 * doMouseClick, which a subclass overrides to act.
 */
public class JGoButton extends JGo3DRect
{
  public JGoButton()
  {
    super();
  }

  public JGoButton(Rectangle rect, String text)
  {
    super(rect);
    myText = text;
    setBrush(JGoBrush.lightGray);
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoButton newobj = (JGoButton)super.copyObject(env);
    newobj.myText = myText;
    return newobj;
  }

  public String getText() { return myText; }

  public void paint(Graphics2D g, JGoView view)
  {
    super.paint(g, view);
    Rectangle r = getBoundingRect();
    Font oldFont = g.GC.getFont();
    // The font height is two thirds of the box height, but at least 1: a 30-pixel-high button gets
    // 20, and a 1-pixel one would get 0, which is raised to 1.
    Font font = new Font(g.Device, "SansSerif", Math.max(r.height*2/3, 1), SWT.NORMAL);
    g.GC.setFont(font);
    g.GC.setForeground(new Color(JGoBrush.ColorBlack));
    Point size = g.GC.textExtent(myText);
    // Halving the spare room centres the text: a 100-wide box with 40-wide text starts it 30 right
    // of r.x. The true argument draws it without filling its background, so the face shows
    // through.
    g.GC.drawText(myText, r.x + (r.width - size.x)/2, r.y + (r.height - size.y)/2, true);
    // The previous font goes back on the GC before the new one is disposed, so the GC is never
    // left holding a disposed font.
    g.GC.setFont(oldFont);
    font.dispose();
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoButton", jGoElementGroup).setAttribute("text", myText);
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    // Without a child element, neither the label nor the superclass's data is read; either way,
    // reading goes on at the next SVG sibling.
    if (jGoChildElement != null) {
      myText = jGoChildElement.getAttribute("text");
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  private String myText = "";
}
