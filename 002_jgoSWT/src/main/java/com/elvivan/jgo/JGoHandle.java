package com.elvivan.jgo;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A selection handle: a small rectangle in the view that marks a selected
 * object and, through its handle type (a spot of the object), resizes it.
 */
public class JGoHandle extends JGoRectangle
{
  public JGoHandle(Rectangle rect, int handleType)
  {
    super(rect);
    myHandleType = handleType;
  }

  public static int getDefaultHandleWidth() { return myDefaultHandleWidth; }
  public static int getDefaultHandleHeight() { return myDefaultHandleHeight; }

  public int getHandleType() { return myHandleType; }
  public JGoObject getHandleFor() { return myHandleFor; }
  void setHandleFor(JGoObject obj) { myHandleFor = obj; }

  private static int myDefaultHandleWidth = 7;
  private static int myDefaultHandleHeight = 7;
  private int myHandleType;
  private JGoObject myHandleFor;
}
