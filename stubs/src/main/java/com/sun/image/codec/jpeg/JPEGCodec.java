/*
 * Stand-in for the old JDK-internal JPEG codec entry point, which no JDK of today
 * holds and no registry serves. Only the member that the project calls; the
 * encoding itself goes through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
  private JPEGCodec() {}

  public static JPEGImageEncoder createJPEGEncoder(OutputStream dest)
  {
    return new JPEGImageEncoder(dest);
  }
}
