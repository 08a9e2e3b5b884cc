package com.elvivan.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Base64;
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
    img.myImage = myImage;
    return img;
  }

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

  // ---------------------------------------------------------------- XML

  /** The picture goes into the file as PNG data, for the SVG image and for reading back. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    String data = "";
    if (myImage instanceof RenderedImage) {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      try {
        ImageIO.write((RenderedImage)myImage, "png", png);
        data = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
      } catch (IOException ex) {
        data = "";
      }
    }
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoImage", jGoElementGroup).setAttribute("image", data);
    if (svgDoc.SVGOutputEnabled() && data.length() > 0) {
      Rectangle r = getBoundingRect();
      DomElement img = svgDoc.createElement("image");
      img.setAttribute("x", Integer.toString(r.x));
      img.setAttribute("y", Integer.toString(r.y));
      img.setAttribute("width", Integer.toString(r.width));
      img.setAttribute("height", Integer.toString(r.height));
      img.setAttribute("preserveAspectRatio", "none");
      img.setAttribute("href", data);
      jGoElementGroup.appendChild(img);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      String data = jGoChildElement.getAttribute("image");
      myImage = null;
      if (data.length() > 0) {
        try {
          myImage = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1))));
        } catch (IOException ex) {
          myImage = null;
        }
      }
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  private static URL myDefaultBase = null;

  private transient Image myImage = null;
}
