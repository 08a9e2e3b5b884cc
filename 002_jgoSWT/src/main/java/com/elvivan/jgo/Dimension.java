package com.elvivan.jgo;

/**
 * A width and a height.
 */
public class Dimension
{
  public Dimension(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int width;
  public int height;
}
