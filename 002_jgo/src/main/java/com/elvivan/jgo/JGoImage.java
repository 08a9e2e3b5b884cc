package com.elvivan.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;

/**
 * An image loaded from a URL, drawn scaled to the bounds.
 */
public class JGoImage extends JGoObject
{
  public JGoImage()
  {
    super();
  }

  public JGoImage(Rectangle rect)
  {
    super(rect);
  }

  public JGoImage(Point location, Dimension size)
  {
    super(location, size);
  }

  public static URL getDefaultBase() { return myDefaultBase; }
  public static void setDefaultBase(URL base) { myDefaultBase = base; }

  public void loadImage(URL url, boolean useDefaultBase)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private static URL myDefaultBase = null;
}
