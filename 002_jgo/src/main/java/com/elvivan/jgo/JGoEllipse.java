package com.elvivan.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Ellipse drawn with the pen and filled with the brush.
 */
public class JGoEllipse extends JGoDrawable
{
  public JGoEllipse()
  {
    super();
  }

  public JGoEllipse(Rectangle rect)
  {
    super(rect);
  }

  public JGoEllipse(Point location, Dimension size)
  {
    super(new Rectangle(location, size));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }
}
