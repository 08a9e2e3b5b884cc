package com.elvivan.jgo;

/**
 * A node made of a text on a background, with a port on each side.
 */
public class JGoTextNode extends JGoArea implements JGoLabeledPart
{
  public JGoTextNode()
  {
    super();
  }

  public JGoTextNode(String s)
  {
    super();
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoText getLabel() { return myLabel; }
  public JGoObject getBackground() { return myBack; }
  public JGoPort getTopPort() { return myTopPort; }
  public JGoPort getRightPort() { return myRightPort; }
  public JGoPort getBottomPort() { return myBottomPort; }
  public JGoPort getLeftPort() { return myLeftPort; }

  public String getText()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setText(String s)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setBrush(JGoBrush brush)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setPen(JGoPen pen)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoText myLabel;
  private JGoObject myBack;
  private JGoPort myTopPort;
  private JGoPort myRightPort;
  private JGoPort myBottomPort;
  private JGoPort myLeftPort;
}
