package com.elvivan.jgo;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A node made of an icon, a text label centred under it, and one port at the
 * icon's centre. The icon is a JGoImage unless {@link #setIcon} gives another object.
 */
public class JGoIconicNode extends JGoNode
{
  public JGoIconicNode()
  {
    super();
  }

  public JGoIconicNode(String label)
  {
    super();
    setInitializing(true);
    setResizable(false);

    myIcon = new JGoImage(new Rectangle(0, 0, 50, 50));
    myIcon.setSelectable(false);
    addObjectAtTail(myIcon);

    myPort = new JGoPort();
    myPort.setSelectable(false);
    addObjectAtTail(myPort);

    myLabel = new JGoText(label);
    myLabel.setSelectable(false);
    addObjectAtTail(myLabel);

    setInitializing(false);
    layoutChildren(null);
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoIconicNode n = (JGoIconicNode)super.copyObject(env);
    n.myDraggableLabel = myDraggableLabel;
    return n;
  }

  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
  {
    super.copyChildren(newarea, env);
    JGoIconicNode n = (JGoIconicNode)newarea;
    n.myIcon = (JGoObject)env.get(myIcon);
    n.myPort = (JGoPort)env.get(myPort);
    n.myLabel = (JGoText)env.get(myLabel);
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    JGoObject obj = super.removeObjectAtPos(pos);
    if (obj == myIcon) myIcon = null;
    else if (obj == myPort) myPort = null;
    else if (obj == myLabel) myLabel = null;
    return obj;
  }

  /** The port stays at the icon's centre; the label stays centred under the icon unless it is draggable. */
  public void layoutChildren(JGoObject childchanged)
  {
    if (isInitializing() || myIcon == null) return;
    setInitializing(true);
    if (myPort != null)
      myPort.setSpotLocation(Center, myIcon, Center);
    if (myLabel != null && !isDraggableLabel())
      myLabel.setSpotLocation(TopCenter, myIcon, BottomCenter);
    setInitializing(false);
  }

  public JGoObject getIcon() { return myIcon; }

  /** Put the object in the place of the icon, behind the port; it takes the old icon's top-left. */
  public void setIcon(JGoObject icon)
  {
    JGoObject old = myIcon;
    if (icon == null || icon == old) return;
    icon.setSelectable(false);
    if (old != null) {
      icon.setTopLeft(old.getLeft(), old.getTop());
      removeObject(old);
    }
    myIcon = icon;
    addObjectAtHead(icon);
    layoutChildren(icon);
  }

  /** The icon, when it is a JGoImage. */
  public JGoImage getImage()
  {
    return (myIcon instanceof JGoImage) ? (JGoImage)myIcon : null;
  }

  public JGoPort getPort() { return myPort; }
  public JGoText getLabel() { return myLabel; }

  /** Whether the label can be selected and dragged away from the icon on its own. */
  public boolean isDraggableLabel() { return myDraggableLabel; }
  public void setDraggableLabel(boolean b)
  {
    myDraggableLabel = b;
    if (myLabel != null)
      myLabel.setSelectable(b);
  }

  // ---------------------------------------------------------------- XML

  /** The parts are written as references to their elements (they are written as the area's children). */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoIconicNode", jGoElementGroup);
      jGoClass.setAttribute("draggablelabel", myDraggableLabel ? "true" : "false");
      svgDoc.registerReferencingNode(jGoClass, "icon", myIcon);
      svgDoc.registerReferencingNode(jGoClass, "port", myPort);
      svgDoc.registerReferencingNode(jGoClass, "label", myLabel);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      myDraggableLabel = jGoChildElement.getAttribute("draggablelabel").equals("true");
      svgDoc.registerReferencingObject(this, "icon", jGoChildElement.getAttribute("icon"));
      svgDoc.registerReferencingObject(this, "port", jGoChildElement.getAttribute("port"));
      svgDoc.registerReferencingObject(this, "label", jGoChildElement.getAttribute("label"));
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  public void SVGUpdateReference(String attr, Object referencedObject)
  {
    super.SVGUpdateReference(attr, referencedObject);
    if (attr.equals("icon"))
      myIcon = (JGoObject)referencedObject;
    else if (attr.equals("port"))
      myPort = (JGoPort)referencedObject;
    else if (attr.equals("label"))
      myLabel = (JGoText)referencedObject;
  }

  private JGoObject myIcon;
  private JGoPort myPort;
  private JGoText myLabel;
  private boolean myDraggableLabel = false;
}
