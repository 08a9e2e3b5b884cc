package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A rectangle with rounded corners, drawn with the pen and filled with the brush.
 */
public class JGoRoundRect extends JGoDrawable
{
  public JGoRoundRect()
  {
    super();
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    drawRoundRect(g, getPen(), getBrush(), r.x, r.y, r.width, r.height, ourArcWidth, ourArcHeight);
  }

  private static final int ourArcWidth = 10;
  private static final int ourArcHeight = 10;
}
