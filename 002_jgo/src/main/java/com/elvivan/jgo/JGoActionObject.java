package com.elvivan.jgo;

import java.awt.Point;

/**
 * An object that acts on the mouse itself (a knob, a slider) instead of being
 * selected and moved.
 */
public interface JGoActionObject
{
  public boolean isActionEnabled();
  public void setActionEnabled(boolean enable);
  public boolean isActionActivated();
  public void setActionActivated(boolean activate);
  public void onActionAdjusted(JGoView view, int modifiers, Point viewPt, Point docPt, int clickCount);
  public void onAction(JGoView view, int modifiers, Point viewPt, Point docPt);
  public void onActionCancelled(JGoView view);
}
