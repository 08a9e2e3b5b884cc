package com.elvivan.jgo;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * A pen: the style, width and colour of lines. Pens are immutable.
 * The SWT line styles (SWT.LINE_SOLID to SWT.LINE_DASHDOTDOT) serve as styles too.
 */
public class JGoPen implements Serializable
{
  public static final int NONE = 0;
  public static final int SOLID = 65535;
  public static final int DASHED = 65536;
  public static final int DOTTED = 65537;
  public static final int DASHDOT = 65538;
  public static final int DASHDOTDOT = 65539;

  public static final JGoPen Null = new JGoPen(NONE, 0, JGoBrush.ColorBlack);
  public static final JGoPen black = new JGoPen(SOLID, 1, JGoBrush.ColorBlack);
  public static final JGoPen blue = new JGoPen(SOLID, 1, JGoBrush.ColorBlue);
  public static final JGoPen darkGray = new JGoPen(SOLID, 1, JGoBrush.ColorDarkGray);
  public static final JGoPen gray = new JGoPen(SOLID, 1, JGoBrush.ColorGray);
  public static final JGoPen green = new JGoPen(SOLID, 1, JGoBrush.ColorGreen);
  public static final JGoPen red = new JGoPen(SOLID, 1, JGoBrush.ColorRed);

  public JGoPen(int style, int width, RGB color)
  {
    myStyle = style;
    myWidth = width;
    myColor = color;
  }

  public static JGoPen make(int style, int width, RGB color)
  {
    return new JGoPen(style, width, color);
  }

  /** A solid pen one pixel wide. */
  public static JGoPen makeStockPen(RGB color)
  {
    return new JGoPen(SOLID, 1, color);
  }

  public int getStyle() { return myStyle; }
  public int getWidth() { return myWidth; }
  public RGB getColor() { return myColor; }

  /** The dashes and gaps of this pen's style, in proportion to its width; null for a solid line. */
  public int[] getDashes()
  {
    int w = myWidth;
    switch (myStyle) {
      case SWT.LINE_DASH:
      case DASHED: return new int[] { 6*w, 3*w };
      case SWT.LINE_DOT:
      case DOTTED: return new int[] { w, 2*w };
      case SWT.LINE_DASHDOT:
      case DASHDOT: return new int[] { 6*w, 2*w, w, 2*w };
      case SWT.LINE_DASHDOTDOT:
      case DASHDOTDOT: return new int[] { 6*w, 2*w, w, 2*w, w, 2*w };
      default: return null;
    }
  }

  /** The SVG stroke of this pen: colour, width and dashes; "none" when it draws nothing. */
  public void SVGWriteAttributes(DomElement element)
  {
    if (myStyle == NONE) {
      element.setAttribute("stroke", "none");
      return;
    }
    DomDoc.setSVGPaint(element, "stroke", myColor);
    element.setAttribute("stroke-width", Integer.toString(myWidth));
    int[] dash = getDashes();
    if (dash != null) {
      String s = "";
      for (int i = 0; i < dash.length; i++)
        s += (i == 0 ? "" : ",") + (float)dash[i];
      element.setAttribute("stroke-dasharray", s);
    }
  }

  private int myStyle;
  private int myWidth;
  private RGB myColor;
}
