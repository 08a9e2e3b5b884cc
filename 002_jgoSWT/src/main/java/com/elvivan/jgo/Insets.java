package com.elvivan.jgo;

/**
 * The margins at the four sides of a box.
 */
public class Insets implements java.io.Serializable
{
  public Insets(int top, int left, int bottom, int right)
  {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  public int top;
  public int left;
  public int bottom;
  public int right;
}
