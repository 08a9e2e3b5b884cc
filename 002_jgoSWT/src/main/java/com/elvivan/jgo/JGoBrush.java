/*
 * Describes how areas are filled: a style paired with an RGB colour, where style 0 (NONE) means no
 * fill. Also holds shared colour constants and three ready-made solid brushes built from them.
 * make and makeStockBrush are plain factories that build a new brush on each call, the second
 * always with the SOLID style. SVGWriteAttributes turns the style and colour into an SVG fill
 * attribute.
 */
package com.elvivan.jgo;

import java.io.Serializable;

import org.eclipse.swt.graphics.RGB;

/**
 * A brush: how areas are filled. Brushes are immutable.
 */
public class JGoBrush implements Serializable
{
  public static final int NONE = 0;
  public static final int SOLID = 65535;

  public static final RGB ColorBlack = new RGB(0, 0, 0);
  public static final RGB ColorBlue = new RGB(0, 0, 255);
  public static final RGB ColorCyan = new RGB(0, 255, 255);
  public static final RGB ColorDarkGray = new RGB(64, 64, 64);
  public static final RGB ColorGray = new RGB(128, 128, 128);
  public static final RGB ColorGreen = new RGB(0, 255, 0);
  public static final RGB ColorLightGray = new RGB(192, 192, 192);
  public static final RGB ColorMagenta = new RGB(255, 0, 255);
  public static final RGB ColorOrange = new RGB(255, 200, 0);
  public static final RGB ColorPink = new RGB(255, 175, 175);
  public static final RGB ColorRed = new RGB(255, 0, 0);
  public static final RGB ColorWhite = new RGB(255, 255, 255);
  public static final RGB ColorYellow = new RGB(255, 255, 0);

  public static final JGoBrush lightGray = new JGoBrush(SOLID, ColorLightGray);
  public static final JGoBrush white = new JGoBrush(SOLID, ColorWhite);
  public static final JGoBrush red = new JGoBrush(SOLID, ColorRed);

  public JGoBrush(int style, RGB color)
  {
    myStyle = style;
    myColor = color;
  }

  public static JGoBrush make(int style, RGB color)
  {
    return new JGoBrush(style, color);
  }

  public static JGoBrush makeStockBrush(RGB color)
  {
    return new JGoBrush(SOLID, color);
  }

  /**
   * The getters return the values exactly as the constructor stored them, with no defaults, so a
   * null colour passed in comes back null.
   */
  public int getStyle() { return myStyle; }
  public RGB getColor() { return myColor; }

  /** The SVG fill of this brush; "none" when it fills nothing. */
  public void SVGWriteAttributes(DomElement element)
  {
    // Only style NONE gives a null paint; every other style value, SOLID or not, writes the stored
    // colour.
    DomDoc.setSVGPaint(element, "fill", (myStyle == NONE) ? null : getColor());
  }

  private int myStyle;
  private RGB myColor;
}
