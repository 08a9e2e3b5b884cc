/*
 * Stand-in for the old JDK-internal JPEG encoding parameters: only the quality,
 * the one setting that the project sets.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
  private float myQuality = 0.75f;

  JPEGEncodeParam() {}

  public void setQuality(float quality, boolean forceBaseline)
  {
    myQuality = quality;
  }

  float getQuality()
  {
    return myQuality;
  }
}
