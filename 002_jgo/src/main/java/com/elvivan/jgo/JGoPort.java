package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * JGoPort is where links connect to a node.
 */
public class JGoPort extends JGoDrawable
{
  public static final int StyleHidden = 0;
  public static final int StyleObject = 1;
  public static final int StyleEllipse = 2;
  public static final int StyleTriangle = 3;
  public static final int StyleRectangle = 4;
  public static final int StyleDiamond = 5;

  public JGoPort()
  {
    super();
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int getStyle() { return myStyle; }
  public void setStyle(int s)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject getPortObject() { return myPortObject; }
  public void setPortObject(JGoObject obj)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int getFromSpot() { return myFromSpot; }
  public void setFromSpot(int spot)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public int getToSpot() { return myToSpot; }
  public void setToSpot(int spot)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean isValidSource() { return myValidSource; }
  public void setValidSource(boolean b) { myValidSource = b; }
  public boolean isValidDestination() { return myValidDestination; }
  public void setValidDestination(boolean b) { myValidDestination = b; }

  public boolean isValidLink() { return myValidLink; }
  public void setValidLink(boolean b) { myValidLink = b; }

  public boolean validLink(JGoPort to)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public boolean canLinkFrom() { return isValidSource(); }
  public boolean canLinkTo() { return isValidDestination(); }

  public Point getLinkPoint(int spot, Point result)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public Point getFromLinkPoint(Point result)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public Point getToLinkPoint(Point result)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  // ---------------------------------------------------------------- links

  public int getNumLinks() { return myLinks.getNumObjects(); }
  public boolean hasNoLinks() { return myLinks.isEmpty(); }
  public JGoListPosition getFirstLinkPos() { return myLinks.getFirstObjectPos(); }
  public JGoListPosition getNextLinkPos(JGoListPosition pos) { return myLinks.getNextObjectPos(pos); }
  public JGoLink getLinkAtPos(JGoListPosition pos) { return (JGoLink)myLinks.getObjectAtPos(pos); }

  public void addLink(JGoLink link)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void removeLink(JGoLink link)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  /** The area that holds this port: the node it belongs to. */
  public JGoObject getParentNode()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void paint(Graphics2D g, JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private int myStyle = StyleObject;
  private JGoObject myPortObject;
  private int myFromSpot = NoSpot;
  private int myToSpot = NoSpot;
  private boolean myValidSource = true;
  private boolean myValidDestination = true;
  private transient boolean myValidLink = false;
  private JGoObjList myLinks = new JGoObjList(false);
}
