/*
 * Holds a mutable, serializable width and height as public int fields, unchecked.
 */
package com.elvivan.jgo;

import java.io.Serializable;

/**
 * A width and a height.
 */
public class Dimension implements Serializable
{
  public Dimension(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int width;
  public int height;
}
