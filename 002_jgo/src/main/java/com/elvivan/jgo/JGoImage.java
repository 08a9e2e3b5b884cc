package com.elvivan.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;
import javax.imageio.ImageIO;

/**
 * An image loaded from a URL, drawn scaled to the bounds.
 * The default base is the URL (an applet's code base, for example) that a program
 * records as the place its images come from.
 */
public class JGoImage extends JGoObject
{
  public JGoImage()
  {
    super();
  }

  public JGoImage(Point location, Dimension size)
  {
    super(location, size);
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoImage img = (JGoImage)super.copyObject(env);
    if (img != null) {
      img.myImage = myImage;
    }
    return img;
  }

  public static URL getDefaultBase() { return myDefaultBase; }
  public static void setDefaultBase(URL base) { myDefaultBase = base; }

  /**
   * Load the picture at the URL; without one (a resource that is missing, say) nothing is
   * shown. With useImageSize the bounds take the picture's own size.
   */
  public void loadImage(URL url, boolean useImageSize)
  {
    myImage = null;
    if (url != null) {
      try {
        myImage = ImageIO.read(url);
      } catch (IOException ex) {
        myImage = null;
      }
    }
    if (useImageSize && myImage != null)
      setSize(myImage.getWidth(null), myImage.getHeight(null));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    if (myImage == null) return;
    Rectangle r = getBoundingRect();
    g.drawImage(myImage, r.x, r.y, r.width, r.height, null);
  }

  private static URL myDefaultBase = null;

  private transient Image myImage = null;
}
