package com.elvivan.jgo;

/**
 * The outline of a selected stroke that JGoView drags during a copy gesture.
 * It is a view object with no handles.
 */
class XORStroke extends JGoStroke
{
  XORStroke(JGoView view)
  {
    super();
    setPen(JGoPen.darkGray);
  }

  public void showSelectionHandles(JGoSelection sel) {}
  public void hideSelectionHandles(JGoSelection sel) {}
}
