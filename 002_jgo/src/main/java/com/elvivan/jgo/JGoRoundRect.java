package com.elvivan.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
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

  public JGoRoundRect(Rectangle rect, Dimension arcDimension)
  {
    super(rect);
    myArcDimension = new Dimension(arcDimension);
  }

  public JGoRoundRect(Point location, Dimension size, Dimension arcDimension)
  {
    this(new Rectangle(location, size), arcDimension);
  }

  public Dimension getArcDimension() { return myArcDimension; }
  public void setArcDimension(Dimension d)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private Dimension myArcDimension = new Dimension(10, 10);
}
