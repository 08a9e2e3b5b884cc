/*
 * Builds a node from a white rectangle background, a centred label and four hidden 6x6 ports, one
 * per side, and keeps their places in step through layoutChildren, which the constructor and each
 * setter call. The parts are held in fields besides the area's child list, so copyChildren,
 * removeObjectAtPos and SVGUpdateReference each keep those fields pointing at the right objects.
 * The initializing flag lets the constructor add its parts without laying them out halfway.
 */
package com.elvivan.jgo;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A node made of a text on a background, with a port on each side.
 * The background fits the text and the insets around it (or, when the node does not
 * auto-resize, keeps its size, and the text wraps inside the insets); each port is centred
 * on the middle of its side of the background, and links meet it at that side.
 */
public class JGoTextNode extends JGoNode implements JGoLabeledPart
{
  /**
   * Creates no parts; with myLabel and myBack null, layoutChildren returns at once until parts are
   * set, for example by SVG reading.
   */
  public JGoTextNode()
  {
    super();
  }

  public JGoTextNode(String s)
  {
    super();
    // Layout calls made while parts are added return early; the single layoutChildren call at the
    // end lays out all of them together.
    setInitializing(true);

    JGoRectangle back = new JGoRectangle();
    back.setSelectable(false);
    back.setBrush(JGoBrush.white);
    myBack = back;
    // The background is added before the label, at the head of the child list, which is also where
    // setBackground puts a replacement.
    addObjectAtTail(back);

    myLabel = new JGoText(s);
    myLabel.setSelectable(false);
    myLabel.setAlignment(JGoText.ALIGN_CENTER);
    addObjectAtTail(myLabel);

    myTopPort = makePort(TopCenter);
    myRightPort = makePort(RightCenter);
    myBottomPort = makePort(BottomCenter);
    myLeftPort = makePort(LeftCenter);

    setInitializing(false);
    layoutChildren(null);
  }

  private JGoPort makePort(int spot)
  {
    JGoPort port = new JGoPort();
    port.setStyle(JGoPort.StyleHidden);
    port.setSelectable(false);
    port.setSize(6, 6);
    // The same spot for both directions makes links leave and arrive at this side.
    port.setFromSpot(spot);
    port.setToSpot(spot);
    addObjectAtTail(port);
    return port;
  }

  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
  {
    super.copyChildren(newarea, env);
    JGoTextNode n = (JGoTextNode)newarea;
    // env maps each original part to the copy that super.copyChildren made, so the new node's
    // fields point at its own parts; the copy is given the same Insets object.
    n.myLabel = (JGoText)env.get(myLabel);
    n.myBack = (JGoObject)env.get(myBack);
    n.myTopPort = (JGoPort)env.get(myTopPort);
    n.myRightPort = (JGoPort)env.get(myRightPort);
    n.myBottomPort = (JGoPort)env.get(myBottomPort);
    n.myLeftPort = (JGoPort)env.get(myLeftPort);
    n.myInsets = myInsets;
    n.myAutoResize = myAutoResize;
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    JGoObject obj = super.removeObjectAtPos(pos);
    // Clearing the field makes layoutChildren, setBrush and the getters skip a removed part.
    if (obj == myLabel) myLabel = null;
    else if (obj == myBack) myBack = null;
    else if (obj == myTopPort) myTopPort = null;
    else if (obj == myRightPort) myRightPort = null;
    else if (obj == myBottomPort) myBottomPort = null;
    else if (obj == myLeftPort) myLeftPort = null;
    return obj;
  }

  /** Fit the background around the label (or the label inside the background), then centre each port on its side of the background. */
  public void layoutChildren(JGoObject childchanged)
  {
    if (isInitializing() || myLabel == null || myBack == null) return;
    // Bounds changes made below would otherwise reach layoutChildren again mid-layout; the flag
    // makes such calls return at once.
    setInitializing(true);
    Insets i = myInsets;
    if (myAutoResize) {
      Rectangle r = myLabel.getBoundingRect();
      // With the default insets and a label at (10,20) sized 50x14, the background becomes (6,18)
      // sized 58x18.
      myBack.setBoundingRect(r.x - i.left, r.y - i.top, r.width + i.left + i.right, r.height + i.top + i.bottom);
    } else {
      Rectangle r = myBack.getBoundingRect();
      // Insets larger than the background give the label a size of 0, not a negative one.
      myLabel.setBoundingRect(r.x + i.left, r.y + i.top, Math.max(r.width - i.left - i.right, 0), Math.max(r.height - i.top - i.bottom, 0));
    }
    if (myTopPort != null) myTopPort.setSpotLocation(Center, myBack, TopCenter);
    if (myRightPort != null) myRightPort.setSpotLocation(Center, myBack, RightCenter);
    if (myBottomPort != null) myBottomPort.setSpotLocation(Center, myBack, BottomCenter);
    if (myLeftPort != null) myLeftPort.setSpotLocation(Center, myBack, LeftCenter);
    setInitializing(false);
  }

  public JGoText getLabel() { return myLabel; }
  public JGoObject getBackground() { return myBack; }

  /** Replace the background by another object, in the old one's place. */
  public void setBackground(JGoObject back)
  {
    JGoObject old = myBack;
    back.setSelectable(false);
    if (old != null) {
      // The replacement takes the old background's bounds; with no old one, layoutChildren still
      // fits it around the label when auto-resize is on.
      back.setBoundingRect(old.getBoundingRect());
      removeObject(old);
    }
    myBack = back;
    addObjectAtHead(back);
    layoutChildren(null);
  }

  public Insets getInsets() { return myInsets; }
  public void setInsets(Insets insets)
  {
    myInsets = insets;
    layoutChildren(null);
  }

  /** Whether the background fits the label; otherwise it keeps its size and the label wraps inside it. */
  public boolean isAutoResize() { return myAutoResize; }
  public void setAutoResize(boolean b)
  {
    myAutoResize = b;
    if (myLabel != null) {
      myLabel.setAutoResize(b);
      // Turning auto-resize off forces multiline and wrapping; turning it back on only stops
      // wrapping and leaves multiline as it was.
      myLabel.setMultiline(myLabel.isMultiline() || !b);
      myLabel.setWrapping(!b);
    }
    layoutChildren(null);
  }
  public JGoPort getTopPort() { return myTopPort; }
  public JGoPort getRightPort() { return myRightPort; }
  public JGoPort getBottomPort() { return myBottomPort; }
  public JGoPort getLeftPort() { return myLeftPort; }

  public String getText()
  {
    // Returns an empty string when the label has been removed.
    return (myLabel != null) ? myLabel.getText() : "";
  }

  public void setText(String s)
  {
    if (myLabel != null) myLabel.setText(s);
  }

  public void setBrush(JGoBrush brush)
  {
    // Ignored when the background is not a JGoDrawable; setPen below works the same way.
    if (myBack instanceof JGoDrawable) ((JGoDrawable)myBack).setBrush(brush);
  }

  public void setPen(JGoPen pen)
  {
    if (myBack instanceof JGoDrawable) ((JGoDrawable)myBack).setPen(pen);
  }

  // ---------------------------------------------------------------- XML

  // the attributes that refer to the parts
  private static final String[] ourSVGPartNames = { "label", "background", "topport", "rightport", "bottomport", "leftport" };

  /** The parts are written as references to their elements (they are written as the area's children). */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoTextNode", jGoElementGroup);
      // Index i of this array pairs with ourSVGPartNames[i].
      JGoObject[] parts = { myLabel, myBack, myTopPort, myRightPort, myBottomPort, myLeftPort };
      for (int i = 0; i < parts.length; i++)
        svgDoc.registerReferencingNode(jGoClass, ourSVGPartNames[i], parts[i]);
      jGoClass.setAttribute("autoresize", myAutoResize ? "true" : "false");
      // Written as top, left, bottom and right, the order read back in SVGReadObject.
      jGoClass.setAttribute("insets", myInsets.top + " " + myInsets.left + " " + myInsets.bottom + " " + myInsets.right);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      for (int i = 0; i < ourSVGPartNames.length; i++)
        svgDoc.registerReferencingObject(this, ourSVGPartNames[i], jGoChildElement.getAttribute(ourSVGPartNames[i]));
      myAutoResize = jGoChildElement.getAttribute("autoresize").equals("true");
      String[] insets = jGoChildElement.getAttribute("insets").split(" ");
      // Fewer than four values, or one that is not an integer, throws from the index or
      // Integer.parseInt.
      myInsets = new Insets(Integer.parseInt(insets[0]), Integer.parseInt(insets[1]), Integer.parseInt(insets[2]), Integer.parseInt(insets[3]));
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    // The next sibling is returned even when there is no JGo child element to read.
    return svgElement.getNextSibling();
  }

  public void SVGUpdateReference(String attr, Object referencedObject)
  {
    super.SVGUpdateReference(attr, referencedObject);
    // Names other than the six part names leave the fields unchanged.
    if (attr.equals("label"))
      myLabel = (JGoText)referencedObject;
    else if (attr.equals("background"))
      myBack = (JGoObject)referencedObject;
    else if (attr.equals("topport"))
      myTopPort = (JGoPort)referencedObject;
    else if (attr.equals("rightport"))
      myRightPort = (JGoPort)referencedObject;
    else if (attr.equals("bottomport"))
      myBottomPort = (JGoPort)referencedObject;
    else if (attr.equals("leftport"))
      myLeftPort = (JGoPort)referencedObject;
  }

  private JGoText myLabel;
  private JGoObject myBack;
  private JGoPort myTopPort;
  private JGoPort myRightPort;
  private JGoPort myBottomPort;
  private JGoPort myLeftPort;
  private Insets myInsets = new Insets(2, 4, 2, 4);
  private boolean myAutoResize = true;
}
