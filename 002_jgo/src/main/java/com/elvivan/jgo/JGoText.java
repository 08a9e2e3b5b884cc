package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * A text: one or more lines in a font and colour, optionally editable in place.
 */
public class JGoText extends JGoObject
{
  public static final int ALIGN_LEFT = 1;
  public static final int ALIGN_CENTER = 2;
  public static final int ALIGN_RIGHT = 3;

  public JGoText()
  {
    super();
  }

  public JGoText(String s)
  {
    super();
    myText = s;
  }

  public JGoText(Point location, String s)
  {
    super();
    myText = s;
    setTopLeft(location.x, location.y);
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public String getText() { return myText; }
  public void setText(String s)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public Color getTextColor() { return myTextColor; }
  public void setTextColor(Color c)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public Color getBkColor() { return myBkColor; }
  public void setBkColor(Color c)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isTransparent() { return myTransparent; }
  public void setTransparent(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isBold() { return myBold; }
  public void setBold(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int getAlignment() { return myAlignment; }
  public void setAlignment(int a)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isEditable() { return myEditable; }
  public void setEditable(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isEditOnSingleClick() { return myEditOnSingleClick; }
  public void setEditOnSingleClick(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private String myText = "";
  private Color myTextColor = Color.black;
  private Color myBkColor = Color.white;
  private boolean myTransparent = false;
  private boolean myBold = false;
  private int myAlignment = ALIGN_LEFT;
  private boolean myEditable = false;
  private boolean myEditOnSingleClick = false;
}
