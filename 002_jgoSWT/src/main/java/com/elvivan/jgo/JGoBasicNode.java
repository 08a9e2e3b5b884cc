package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A node made of a small drawable with one port and a text label beside it.
 * The port covers the drawable, so a drag from the drawable draws a link;
 * the label sits outside the drawable at its label spot (by default to the right),
 * or, at the centre spot, inside the drawable, which then fits the label and the insets.
 */
public class JGoBasicNode extends JGoNode implements JGoLabeledPart
{
  public JGoBasicNode()
  {
    super();
  }

  public JGoBasicNode(String label)
  {
    super();
    setInitializing(true);
    setResizable(false);

    myDrawable = new JGoEllipse(new Rectangle(0, 0, 20, 20));
    myDrawable.setSelectable(false);
    myDrawable.setBrush(JGoBrush.lightGray);
    addObjectAtTail(myDrawable);

    myPort = new JGoPort();
    myPort.setStyle(JGoPort.StyleHidden);
    myPort.setSelectable(false);
    myPort.setBoundingRect(myDrawable.getBoundingRect());
    addObjectAtTail(myPort);

    myLabel = new JGoText(label);
    myLabel.setSelectable(false);
    addObjectAtTail(myLabel);

    setInitializing(false);
    layoutChildren(null);
  }

  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
  {
    super.copyChildren(newarea, env);
    JGoBasicNode n = (JGoBasicNode)newarea;
    n.myDrawable = (JGoDrawable)env.get(myDrawable);
    n.myPort = (JGoPort)env.get(myPort);
    n.myLabel = (JGoText)env.get(myLabel);
    n.myLabelSpot = myLabelSpot;
    n.myInsets = myInsets;
    n.myAutoResize = myAutoResize;
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    JGoObject obj = super.removeObjectAtPos(pos);
    if (obj == myDrawable) myDrawable = null;
    else if (obj == myPort) myPort = null;
    else if (obj == myLabel) myLabel = null;
    return obj;
  }

  /**
   * The port covers the drawable. At the centre spot the label is centred in the drawable, which
   * fits the label and the insets (or, when not auto-resizing, keeps its size, and the label wraps
   * inside the insets); at another spot the label lies outside the drawable's spot, 2 away,
   * touching it with its opposite spot.
   */
  public void layoutChildren(JGoObject childchanged)
  {
    if (isInitializing() || myDrawable == null) return;
    setInitializing(true);
    if (myLabel != null && myLabelSpot == Center) {
      if (myAutoResize) {
        Point c = myDrawable.getSpotLocation(Center, null);
        myDrawable.setSize(myLabel.getWidth() + myInsets.left + myInsets.right,
                           myLabel.getHeight() + myInsets.top + myInsets.bottom);
        myDrawable.setSpotLocation(Center, c);
        myLabel.setSpotLocation(Center, myDrawable, Center);
      } else {
        Rectangle r = myDrawable.getBoundingRect();
        myLabel.setBoundingRect(r.x + myInsets.left, r.y + myInsets.top, Math.max(r.width - myInsets.left - myInsets.right, 0),
                                Math.max(r.height - myInsets.top - myInsets.bottom, 0));
      }
    } else if (myLabel != null) {
      Point p = myDrawable.getSpotLocation(myLabelSpot, null);
      Point c = myDrawable.getSpotLocation(Center, null);
      myLabel.setSpotLocation((myLabelSpot + 3) % 8 + 1, p.x + 2*Integer.signum(p.x - c.x), p.y + 2*Integer.signum(p.y - c.y));
    }
    if (myPort != null)
      myPort.setBoundingRect(myDrawable.getBoundingRect());
    setInitializing(false);
  }

  public int getLabelSpot() { return myLabelSpot; }
  public void setLabelSpot(int spot)
  {
    myLabelSpot = spot;
    layoutChildren(null);
  }

  public Insets getInsets() { return myInsets; }
  public void setInsets(Insets insets)
  {
    myInsets = insets;
    layoutChildren(null);
  }

  /** Whether a centred label's drawable fits it; otherwise the drawable keeps its size and the label wraps inside it. */
  public boolean isAutoResize() { return myAutoResize; }
  public void setAutoResize(boolean b)
  {
    myAutoResize = b;
    if (myLabel != null) {
      myLabel.setAutoResize(b);
      myLabel.setWrapping(!b);
    }
    layoutChildren(null);
  }

  public JGoDrawable getDrawable() { return myDrawable; }

  /** Replace the drawable by another, centred where the old one was. */
  public void setDrawable(JGoDrawable drawable)
  {
    JGoDrawable old = myDrawable;
    drawable.setSelectable(false);
    if (old != null) {
      drawable.setSpotLocation(Center, old, Center);
      removeObject(old);
    }
    myDrawable = drawable;
    addObjectAtHead(drawable);
    layoutChildren(null);
  }

  public JGoPort getPort() { return myPort; }
  public JGoText getLabel() { return myLabel; }

  public String getText()
  {
    return (myLabel != null) ? myLabel.getText() : "";
  }

  public void setText(String s)
  {
    if (myLabel != null) myLabel.setText(s);
  }

  public JGoBrush getBrush()
  {
    return (myDrawable != null) ? myDrawable.getBrush() : null;
  }

  public void setBrush(JGoBrush brush)
  {
    if (myDrawable != null) myDrawable.setBrush(brush);
  }

  public JGoPen getPen()
  {
    return (myDrawable != null) ? myDrawable.getPen() : null;
  }

  public void setPen(JGoPen pen)
  {
    if (myDrawable != null) myDrawable.setPen(pen);
  }

  // ---------------------------------------------------------------- XML

  /** The parts are written as references to their elements (they are written as the area's children). */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoBasicNode", jGoElementGroup);
      svgDoc.registerReferencingNode(jGoClass, "drawable", myDrawable);
      svgDoc.registerReferencingNode(jGoClass, "port", myPort);
      svgDoc.registerReferencingNode(jGoClass, "label", myLabel);
      jGoClass.setAttribute("labelspot", Integer.toString(myLabelSpot));
      jGoClass.setAttribute("autoresize", myAutoResize ? "true" : "false");
      jGoClass.setAttribute("insets", myInsets.top + " " + myInsets.left + " " + myInsets.bottom + " " + myInsets.right);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      svgDoc.registerReferencingObject(this, "drawable", jGoChildElement.getAttribute("drawable"));
      svgDoc.registerReferencingObject(this, "port", jGoChildElement.getAttribute("port"));
      svgDoc.registerReferencingObject(this, "label", jGoChildElement.getAttribute("label"));
      myLabelSpot = Integer.parseInt(jGoChildElement.getAttribute("labelspot"));
      myAutoResize = jGoChildElement.getAttribute("autoresize").equals("true");
      String[] insets = jGoChildElement.getAttribute("insets").split(" ");
      myInsets = new Insets(Integer.parseInt(insets[0]), Integer.parseInt(insets[1]), Integer.parseInt(insets[2]), Integer.parseInt(insets[3]));
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  public void SVGUpdateReference(String attr, Object referencedObject)
  {
    super.SVGUpdateReference(attr, referencedObject);
    if (attr.equals("drawable"))
      myDrawable = (JGoDrawable)referencedObject;
    else if (attr.equals("port"))
      myPort = (JGoPort)referencedObject;
    else if (attr.equals("label"))
      myLabel = (JGoText)referencedObject;
  }

  private JGoDrawable myDrawable;
  private JGoPort myPort;
  private JGoText myLabel;
  private int myLabelSpot = RightCenter;
  private Insets myInsets = new Insets(2, 4, 2, 4);
  private boolean myAutoResize = true;
}
