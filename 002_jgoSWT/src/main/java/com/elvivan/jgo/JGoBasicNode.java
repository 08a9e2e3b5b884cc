package com.elvivan.jgo;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A node made of a small drawable with one port and a text label beside it.
 * The port covers the drawable, so a drag from the drawable draws a link;
 * the label sits to the right of the drawable.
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
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    JGoObject obj = super.removeObjectAtPos(pos);
    if (obj == myDrawable) myDrawable = null;
    else if (obj == myPort) myPort = null;
    else if (obj == myLabel) myLabel = null;
    return obj;
  }

  /** The port covers the drawable; the label's left side sits 2 to the right of it, centred. */
  public void layoutChildren(JGoObject childchanged)
  {
    if (isInitializing() || myDrawable == null) return;
    setInitializing(true);
    if (myPort != null)
      myPort.setBoundingRect(myDrawable.getBoundingRect());
    if (myLabel != null)
      myLabel.setSpotLocation(LeftCenter, myDrawable.getLeft() + myDrawable.getWidth() + 2,
                              myDrawable.getTop() + myDrawable.getHeight()/2);
    setInitializing(false);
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
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      svgDoc.registerReferencingObject(this, "drawable", jGoChildElement.getAttribute("drawable"));
      svgDoc.registerReferencingObject(this, "port", jGoChildElement.getAttribute("port"));
      svgDoc.registerReferencingObject(this, "label", jGoChildElement.getAttribute("label"));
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
}
