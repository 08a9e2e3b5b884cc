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

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoRoundRect r = (JGoRoundRect)super.copyObject(env);
    if (r != null)
      r.myArcDimension = new Dimension(myArcDimension);
    return r;
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    drawRoundRect(g, getPen(), getBrush(), r.x, r.y, r.width, r.height,
                  myArcDimension.width, myArcDimension.height);
  }

  private Dimension myArcDimension = new Dimension(10, 10);
}
