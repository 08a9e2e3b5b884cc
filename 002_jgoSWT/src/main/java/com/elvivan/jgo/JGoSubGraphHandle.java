/*
 * Draws a white 10x10 box inside a JGoSubGraph, showing a minus sign, plus a vertical bar that
 * turns it into a plus while the parent is collapsed. A click on the box toggles the parent inside
 * a document transaction. The writer adds this class to the JGo XML and then defers to the
 * rectangle's writer.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The small box of a JGoSubGraph that collapses it ("-") or expands it ("+") when clicked.
 */
public class JGoSubGraphHandle extends JGoRectangle
{
  public JGoSubGraphHandle()
  {
    super(new Rectangle(0, 0, 10, 10));
    setSelectable(false);
    setBrush(JGoBrush.white);
  }

  public void paint(Graphics2D g, JGoView view)
  {
    super.paint(g, view);
    Rectangle r = getBoundingRect();
    // The horizontal stroke is always drawn, inset 2 pixels from each side; for a box at 0,0 it
    // runs from x 2 to x 8 at y 5.
    int cx = r.x + r.width/2, cy = r.y + r.height/2;
    if (setPen(g, JGoPen.black)) {
      g.GC.drawLine(r.x + 2, cy, r.x + r.width - 2, cy);
      // The vertical stroke, which turns the minus into a plus, is drawn only when the parent is a
      // collapsed JGoSubGraph.
      if (getParent() instanceof JGoSubGraph && !((JGoSubGraph)getParent()).isExpanded())
        g.GC.drawLine(cx, r.y + 2, cx, r.y + r.height - 2);
    }
  }

  /** A click collapses an expanded subgraph, or expands a collapsed one, as one undoable step. */
  public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view)
  {
    // Outside a subgraph the click is left unhandled by returning false.
    if (!(getParent() instanceof JGoSubGraph)) return false;
    JGoSubGraph sg = (JGoSubGraph)getParent();
    JGoDocument doc = sg.getDocument();
    // Without a document the toggle still happens, but no transaction wraps it.
    if (doc != null) doc.startTransaction();
    if (sg.isExpanded()) sg.collapse(); else sg.expand();
    // The name is chosen after the toggle, so it names the new state.
    if (doc != null) doc.endTransaction(sg.isExpanded() ? "Expanded SubGraph" : "Collapsed SubGraph");
    return true;
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoSubGraphHandle", jGoElementGroup);
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }
}
