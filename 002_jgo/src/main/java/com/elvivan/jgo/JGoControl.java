package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import javax.swing.JComponent;

/**
 * JGoControl is an object shown by a Swing component that lies on the view's canvas.
 */
public class JGoControl extends JGoObject
{
  public JGoControl()
  {
    super();
  }

  public JGoControl(Rectangle rect)
  {
    super(rect);
  }

  /** Make the Swing component for the given view; null means none. */
  public JComponent createComponent(JGoView view)
  {
    return null;
  }

  public JComponent getComponent(JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** Place the component over this object's bounds in the view. */
  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }
}
