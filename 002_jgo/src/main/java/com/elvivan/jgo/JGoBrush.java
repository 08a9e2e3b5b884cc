/*
 * Describes how areas are filled: a style code paired with a Paint, usually a Color. Shared stock
 * brushes are kept as constants. Only a colour fill can be written as SVG.
 */
package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

/**
 * A brush: how areas are filled. Brushes are immutable.
 */
public class JGoBrush implements Serializable
{
  /**
   * NONE fills nothing, SOLID fills with the colour, and CUSTOM marks a brush made from any Paint.
   */
  public static final int NONE = 0;
  public static final int SOLID = 65535;
  public static final int CUSTOM = 65536;

  public static final Color ColorBlack = Color.black;
  public static final Color ColorGray = Color.gray;
  public static final Color ColorRed = Color.red;
  public static final Color ColorGreen = Color.green;
  public static final Color ColorBlue = Color.blue;

  public static final JGoBrush Null = new JGoBrush(NONE, null);
  public static final JGoBrush lightGray = new JGoBrush(SOLID, Color.lightGray);
  public static final JGoBrush white = new JGoBrush(SOLID, Color.white);
  public static final JGoBrush red = new JGoBrush(SOLID, ColorRed);
  public static final JGoBrush green = new JGoBrush(SOLID, ColorGreen);
  public static final JGoBrush blue = new JGoBrush(SOLID, ColorBlue);
  public static final JGoBrush yellow = new JGoBrush(SOLID, Color.yellow);
  public static final JGoBrush orange = new JGoBrush(SOLID, Color.orange);
  public static final JGoBrush magenta = new JGoBrush(SOLID, Color.magenta);

  /** A brush that fills with any Paint (a gradient, for example). */
  public JGoBrush(Paint paint)
  {
    // Any Paint is allowed here, so getColor returns null when the paint is not a Color.
    myStyle = CUSTOM;
    myPaint = paint;
  }

  public JGoBrush(int style, Color color)
  {
    myStyle = style;
    myPaint = color;
  }

  public static JGoBrush make(int style, Color color)
  {
    return new JGoBrush(style, color);
  }

  public static JGoBrush makeStockBrush(Color color)
  {
    return new JGoBrush(SOLID, color);
  }

  public int getStyle() { return myStyle; }
  public Paint getPaint() { return myPaint; }
  public Color getColor() { return (myPaint instanceof Color) ? (Color)myPaint : null; }

  /** The SVG fill of this brush; "none" when it fills nothing or fills with other than a colour. */
  public void SVGWriteAttributes(DomElement element)
  {
    // For example, lightGray writes fill "rgb(192,192,192)" with no fill-opacity, since it is
    // opaque. A colour with alpha 51 also writes fill-opacity of about 0.2. A gradient paint
    // writes "none".
    DomDoc.setSVGPaint(element, "fill", (myStyle == NONE) ? null : getColor());
  }

  private int myStyle;
  private Paint myPaint;
}
