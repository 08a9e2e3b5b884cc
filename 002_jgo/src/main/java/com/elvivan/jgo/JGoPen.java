/*
 * Describes how lines are drawn: a style constant, an integer width and a colour, with shared
 * stock pens for the common cases. getStroke turns these into a Java2D stroke, built once and
 * cached, and SVGWriteAttributes writes that same stroke, dashes included, as SVG attributes, so
 * painted and exported lines match.
 */
package com.elvivan.jgo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.Serializable;

/**
 * A pen: the style, width and colour of lines. Pens are immutable.
 */
public class JGoPen implements Serializable
{
  public static final int NONE = 0;
  public static final int SOLID = 65535;
  public static final int DASHED = 65536;
  public static final int DOTTED = 65537;
  public static final int DASHDOT = 65538;
  public static final int DASHDOTDOT = 65539;
  public static final int CUSTOM = 65540;

  public static final JGoPen Null = new JGoPen(NONE, 0, Color.black);
  public static final JGoPen black = new JGoPen(SOLID, 1, Color.black);
  public static final JGoPen darkGray = new JGoPen(SOLID, 1, Color.darkGray);
  public static final JGoPen lightGray = new JGoPen(SOLID, 1, Color.lightGray);
  public static final JGoPen red = new JGoPen(SOLID, 1, Color.red);

  public JGoPen(int style, int width, Color color)
  {
    myStyle = style;
    myWidth = width;
    myColor = color;
  }

  /**
   * Always returns a new pen; only the static stock pens are shared.
   */
  public static JGoPen make(int style, int width, Color color)
  {
    return new JGoPen(style, width, color);
  }

  public int getStyle() { return myStyle; }
  public int getWidth() { return myWidth; }
  public Color getColor() { return myColor; }

  public Stroke getStroke()
  {
    // The stroke is built on first use and kept; the field is transient, so after deserialization
    // it is rebuilt here.
    if (myStroke == null) {
      float w = myWidth;
      float[] dash = null;
      // Dash lengths scale with the width: a DASHED pen of width 2 gets dashes of 12 and gaps of
      // 6. Every other style, including NONE, SOLID and CUSTOM, gets a plain stroke of that width.
      switch (myStyle) {
        case DASHED: dash = new float[] { 6*w, 3*w }; break;
        case DOTTED: dash = new float[] { w, 2*w }; break;
        case DASHDOT: dash = new float[] { 6*w, 2*w, w, 2*w }; break;
        case DASHDOTDOT: dash = new float[] { 6*w, 2*w, w, 2*w, w, 2*w }; break;
      }
      if (dash == null)
        myStroke = new BasicStroke(w);
      else
        myStroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
    }
    return myStroke;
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
    // The dash array is taken from the cached stroke, so SVG dashes equal the painted ones; a
    // width-1 DASHED pen writes "6.0,3.0".
    float[] dash = ((BasicStroke)getStroke()).getDashArray();
    if (dash != null) {
      String s = "";
      for (int i = 0; i < dash.length; i++)
        s += (i == 0 ? "" : ",") + dash[i];
      element.setAttribute("stroke-dasharray", s);
    }
  }

  private int myStyle;
  private int myWidth;
  private Color myColor;
  private transient Stroke myStroke;
}
