package com.elvivan.jgo;

import java.awt.Rectangle;
import javax.swing.JComponent;

/**
 * JGoTextEdit is the control a view shows while a JGoText is edited in place.
 */
public class JGoTextEdit extends JGoControl
{
  public JGoTextEdit(JGoText text, Rectangle rect)
  {
    super(rect);
    myText = text;
  }

  public JGoText getTextObject() { return myText; }

  public JComponent createComponent(JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** Finish the edit: give the text its new string and leave the view. */
  public void doEndEdit()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** Leave the view without changing the text. */
  public void doCancelEdit()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoText myText;
}
