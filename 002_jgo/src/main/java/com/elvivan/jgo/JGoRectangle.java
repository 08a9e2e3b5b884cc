package com.elvivan.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Rectangle drawn with the pen and filled with the brush.
 */
public class JGoRectangle extends JGoDrawable
{
  public JGoRectangle()
  {
    super();
  }

  public JGoRectangle(Rectangle rect)
  {
    super(rect);
  }

  public JGoRectangle(Point location, Dimension size)
  {
    super(new Rectangle(location, size));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    drawRect(g, getPen(), getBrush(), r.x, r.y, r.width, r.height);
  }
}
