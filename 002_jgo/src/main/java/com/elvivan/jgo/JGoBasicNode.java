package com.elvivan.jgo;

/**
 * A node made of a small drawable with one port and a text label beside it.
 */
public class JGoBasicNode extends JGoArea implements JGoLabeledPart
{
  public JGoBasicNode()
  {
    super();
  }

  public JGoBasicNode(String label)
  {
    super();
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoDrawable getDrawable() { return myDrawable; }
  public JGoPort getPort() { return myPort; }
  public JGoText getLabel() { return myLabel; }

  public String getText()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setText(String s)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoBrush getBrush()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setBrush(JGoBrush brush)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoPen getPen()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setPen(JGoPen pen)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoDrawable myDrawable;
  private JGoPort myPort;
  private JGoText myLabel;
}
