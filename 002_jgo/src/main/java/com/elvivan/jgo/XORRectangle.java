package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The XOR outline of a selected object that JGoView drags during a copy gesture.
 * It is a view object with no handles.
 */
class XORRectangle extends JGoRectangle
{
  XORRectangle(JGoView view, Rectangle rect)
  {
    super(new Rectangle(rect));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    g.setXORMode(Color.white);
    drawRect(g, JGoPen.darkGray, null, r.x, r.y, r.width, r.height);
    g.setPaintMode();
  }

  public void showSelectionHandles(JGoSelection sel) {}
  public void hideSelectionHandles(JGoSelection sel) {}
}
