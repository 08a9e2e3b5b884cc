package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The XOR outline of a selected stroke that JGoView drags during a copy gesture.
 * It is a view object with no handles.
 */
class XORStroke extends JGoStroke
{
  XORStroke(JGoView view)
  {
    super();
    setPen(JGoPen.darkGray);
  }

  public void paint(Graphics2D g, JGoView view)
  {
    g.setXORMode(Color.white);
    drawPath(g, JGoPen.darkGray, null, makePolyline());
    g.setPaintMode();
  }

  public void showSelectionHandles(JGoSelection sel) {}
  public void hideSelectionHandles(JGoSelection sel) {}
}
