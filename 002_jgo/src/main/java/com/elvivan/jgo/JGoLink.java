package com.elvivan.jgo;

/**
 * JGoLink is a stroke that connects two ports; its end points follow the ports.
 */
public class JGoLink extends JGoStroke
{
  public JGoLink()
  {
    super();
  }

  public JGoLink(JGoPort from, JGoPort to)
  {
    super();
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoPort getFromPort() { return myFromPort; }
  public JGoPort getToPort() { return myToPort; }

  public void setFromPort(JGoPort port)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setToPort(JGoPort port)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoPort getOtherPort(JGoPort port)
  {
    if (port == myFromPort) return myToPort;
    if (port == myToPort) return myFromPort;
    return null;
  }

  /** Remove this link from its ports and from its document. */
  public void unlink()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** Recompute the points after a port moved. */
  public void portChange(JGoPort port, int hint, int flag, Object oldVal)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void calculateStroke()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isOrthogonal() { return myOrthogonal; }
  public void setOrthogonal(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isAvoidsNodes() { return myAvoidsNodes; }
  public void setAvoidsNodes(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isRoundedCorners() { return myRoundedCorners; }
  public void setRoundedCorners(boolean b)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int getAdjustingStyle() { return myAdjustingStyle; }
  public void setAdjustingStyle(int s)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoPort myFromPort;
  private JGoPort myToPort;
  private boolean myOrthogonal = false;
  private boolean myAvoidsNodes = false;
  private boolean myRoundedCorners = false;
  private int myAdjustingStyle = 0;
}
