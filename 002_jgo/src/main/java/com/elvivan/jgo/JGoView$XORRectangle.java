package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The XOR outline of a selected object that JGoView drags during a copy gesture.
 */
class JGoView$XORRectangle extends JGoRectangle
{
  JGoView$XORRectangle(JGoView view, Rectangle rect)
  {
    super(new Rectangle(rect));
    myView = view;
  }

  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void showSelectionHandles(JGoSelection sel) {}
  public void hideSelectionHandles(JGoSelection sel) {}

  private JGoView myView;
}
