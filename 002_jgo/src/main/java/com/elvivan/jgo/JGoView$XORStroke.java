package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The XOR outline of a selected stroke that JGoView drags during a copy gesture.
 */
class JGoView$XORStroke extends JGoStroke
{
  JGoView$XORStroke(JGoView view)
  {
    super();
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
