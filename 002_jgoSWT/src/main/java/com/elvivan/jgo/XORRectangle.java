package com.elvivan.jgo;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The outline of a selected object that JGoView drags during a copy gesture.
 * It is a view object with no handles.
 */
class XORRectangle extends JGoRectangle
{
  XORRectangle(JGoView view, Rectangle rect)
  {
    super(new Rectangle(rect.x, rect.y, rect.width, rect.height));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    g.GC.setForeground(new Color(JGoPen.darkGray.getColor()));
    g.GC.setLineWidth(1);
    g.GC.drawRectangle(r.x, r.y, r.width, r.height);
  }

  public void showSelectionHandles(JGoSelection sel) {}
  public void hideSelectionHandles(JGoSelection sel) {}
}
