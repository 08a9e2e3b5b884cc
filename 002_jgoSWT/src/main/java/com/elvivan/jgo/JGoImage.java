/*
 * Holds a picture as SWT ImageData, loaded from a URL or read back from saved data. paint
 * stretches the picture over the bounds. Saving encodes it once as a base64 PNG data URL, which
 * serves both as the JGo attribute and as the href of an SVG image.
 */
package com.elvivan.jgo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;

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

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoImage img = (JGoImage)super.copyObject(env);
    img.myImage = myImage;
    return img;
  }

  /**
   * Load the picture at the URL; without one (a resource that is missing, say) nothing is
   * shown. With useImageSize the bounds take the picture's own size.
   */
  public void loadImage(URL url, boolean useImageSize)
  {
    // Clearing the picture first means a null URL or a failed load leaves nothing shown.
    myImage = null;
    if (url != null) {
      // try-with-resources closes the stream whether or not decoding succeeds.
      try (InputStream in = url.openStream()) {
        myImage = new ImageData(in);
      } catch (IOException | SWTException ex) {
        myImage = null;
      }
    }
    // The size follows the picture only when one was loaded.
    if (useImageSize && myImage != null)
      setSize(myImage.width, myImage.height);
  }

  public void paint(Graphics2D g, JGoView view)
  {
    if (myImage == null) return;
    Rectangle r = getBoundingRect();
    // An SWT Image holds an operating-system resource, so one is made for each paint and disposed
    // right after. The whole source is scaled into the bounds.
    Image image = new Image(g.Device, myImage);
    g.GC.drawImage(image, 0, 0, myImage.width, myImage.height, r.x, r.y, r.width, r.height);
    image.dispose();
  }

  // ---------------------------------------------------------------- XML

  /** The picture goes into the file as PNG data, for the SVG image and for reading back. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    // The data stays empty when there is no picture or PNG encoding fails; then the attribute is
    // empty and no SVG image is written.
    String data = "";
    if (myImage != null) {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageLoader loader = new ImageLoader();
      loader.data = new ImageData[] { myImage };
      try {
        loader.save(png, SWT.IMAGE_PNG);
        data = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
      } catch (SWTException ex) {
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
      // "none" stretches the picture to the box, as paint does.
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
          // Only the text after the first comma is decoded. If there is no comma, indexOf gives
          // -1, and +1 = 0 decodes the whole string.
          myImage = new ImageData(new ByteArrayInputStream(Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1))));
        } catch (SWTException ex) {
          myImage = null;
        }
      }
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  /**
   * The field is transient, so Java serialization skips it; copies share this ImageData.
   */
  private transient ImageData myImage = null;
}
