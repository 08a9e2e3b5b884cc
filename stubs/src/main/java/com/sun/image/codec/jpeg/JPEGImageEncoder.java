/*
 * Stand-in for the old JDK-internal JPEG encoder: writes a BufferedImage as a
 * JPEG stream through javax.imageio, at the quality of its JPEGEncodeParam.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
  private OutputStream myDest;
  private JPEGEncodeParam myParam = new JPEGEncodeParam();

  JPEGImageEncoder(OutputStream dest)
  {
    myDest = dest;
  }

  public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
  {
    return new JPEGEncodeParam();
  }

  public void setJPEGEncodeParam(JPEGEncodeParam param)
  {
    myParam = param;
  }

  public void encode(BufferedImage image) throws IOException
  {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    param.setCompressionQuality(myParam.getQuality());
    ImageOutputStream out = ImageIO.createImageOutputStream(myDest);
    try {
      writer.setOutput(out);
      writer.write(null, new IIOImage(image, null, null), param);
    } finally {
      writer.dispose();
      out.close();  // writes the rest; the destination stays open
    }
  }
}
