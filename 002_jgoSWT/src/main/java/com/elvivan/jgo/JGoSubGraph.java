package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A node that holds other nodes and links. Expanded, it shows them inside a border (its
 * insets around them, and a row on top for its handle and label), filled with its background
 * colour and drawn with its border pen. Collapsed, it hides them and shows its collapsed
 * object instead, with the label at the collapsed label spot. Its handle collapses and expands
 * it; its port covers the border, or the collapsed object.
 */
public class JGoSubGraph extends JGoSubGraphBase implements JGoLabeledPart
{
  public static final int ChangedExpanded = 601;

  public JGoSubGraph()
  {
    super();
  }

  public JGoSubGraph(String label)
  {
    super();
    initialize(label);
  }

  /** Make the parts: the port, the handle and the label. */
  public void initialize(String label)
  {
    setInitializing(true);
    setResizable(false);
    myPort = createPort();
    addObjectAtHead(myPort);
    myHandle = new JGoSubGraphHandle();
    addObjectAtTail(myHandle);
    myLabel = new JGoText(label);
    myLabel.setSelectable(false);
    addObjectAtTail(myLabel);
    setInitializing(false);
    layoutChildren(null);
  }

  /** The port of a new subgraph: hidden, links meet it at its edge. */
  protected JGoPort createPort()
  {
    JGoPort port = new JGoPort();
    port.setStyle(JGoPort.StyleHidden);
    port.setSelectable(false);
    return port;
  }

  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
  {
    super.copyChildren(newarea, env);
    JGoSubGraph sg = (JGoSubGraph)newarea;
    sg.myPort = (JGoPort)env.get(myPort);
    sg.myHandle = (JGoSubGraphHandle)env.get(myHandle);
    sg.myLabel = (JGoText)env.get(myLabel);
    sg.myCollapsedObject = (JGoObject)env.get(myCollapsedObject);
    sg.myExpanded = myExpanded;
    sg.myCollapsible = myCollapsible;
    sg.myBackgroundColor = myBackgroundColor;
    sg.myBorderPen = myBorderPen;
    sg.myInsets = myInsets;
    sg.myCollapsedInsets = myCollapsedInsets;
    sg.myCollapsedLabelSpot = myCollapsedLabelSpot;
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    JGoObject obj = super.removeObjectAtPos(pos);
    if (obj == myPort) myPort = null;
    else if (obj == myHandle) myHandle = null;
    else if (obj == myLabel) myLabel = null;
    else if (obj == myCollapsedObject) myCollapsedObject = null;
    return obj;
  }

  /** An object joining the subgraph is laid out with the others. */
  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj)
  {
    JGoListPosition p = super.insertObjectBefore(pos, obj);
    childrenChanged();
    return p;
  }

  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj)
  {
    JGoListPosition p = super.insertObjectAfter(pos, obj);
    childrenChanged();
    return p;
  }

  /** Lay out the parts again and fit the bounds; a subgraph holding this one fits itself in turn. */
  private void childrenChanged()
  {
    if (isInitializing()) return;
    layoutChildren(null);
    setBoundsInternal(computeBoundingRect());
    if (getParent() != null)
      getParent().childGeometryChange(this);
  }

  // ---------------------------------------------------------------- parts and properties

  public JGoText getLabel() { return myLabel; }
  public String getText() { return (myLabel != null) ? myLabel.getText() : ""; }
  public void setText(String s) { if (myLabel != null) myLabel.setText(s); }
  public JGoPort getPort() { return myPort; }
  public JGoSubGraphHandle getHandle() { return myHandle; }

  public JGoObject getCollapsedObject() { return myCollapsedObject; }
  /** The object shown in place of the members while collapsed; it becomes a part, hidden while expanded. */
  public void setCollapsedObject(JGoObject obj)
  {
    if (myCollapsedObject != null)
      removeObject(myCollapsedObject);
    myCollapsedObject = obj;
    if (obj != null) {
      obj.setVisible(!myExpanded);
      addObjectAtTail(obj);
    }
  }

  public boolean isCollapsible() { return myCollapsible; }
  public void setCollapsible(boolean b)
  {
    myCollapsible = b;
    if (myHandle != null) myHandle.setVisible(b);
    childrenChanged();
  }

  public RGB getBackgroundColor() { return myBackgroundColor; }
  public void setBackgroundColor(RGB c) { myBackgroundColor = c; update(ChangedBrush, 0, null); }
  public JGoPen getBorderPen() { return myBorderPen; }
  public void setBorderPen(JGoPen pen) { myBorderPen = pen; update(ChangedPen, 0, null); }

  public Insets getInsets() { return myInsets; }
  public void setInsets(Insets insets) { myInsets = insets; childrenChanged(); }
  public Insets getCollapsedInsets() { return myCollapsedInsets; }
  public void setCollapsedInsets(Insets insets) { myCollapsedInsets = insets; childrenChanged(); }
  public int getCollapsedLabelSpot() { return myCollapsedLabelSpot; }
  public void setCollapsedLabelSpot(int spot) { myCollapsedLabelSpot = spot; childrenChanged(); }

  /** Whether the object is one of the subgraph's own parts, not a member. */
  private boolean isPart(JGoObject obj)
  {
    return obj == myPort || obj == myHandle || obj == myLabel || obj == myCollapsedObject;
  }

  // ---------------------------------------------------------------- collapsing

  public boolean isExpanded() { return myExpanded; }

  /** Hide the members and show the collapsed object where the members began. */
  public void collapse()
  {
    if (!myExpanded) return;
    Rectangle border = computeBorder();
    setExpanded(false);
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos))
      if (!isPart(pos.obj)) pos.obj.setVisible(false);
    if (myCollapsedObject != null) {
      myCollapsedObject.setTopLeft(border.x + (myHandle != null ? myHandle.getWidth() + 2 : 0), border.y);
      myCollapsedObject.setVisible(true);
    }
    childrenChanged();
    routeMembersLinks();
  }

  /** Show the members again and hide the collapsed object. */
  public void expand()
  {
    if (myExpanded) return;
    setExpanded(true);
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos))
      if (!isPart(pos.obj)) pos.obj.setVisible(true);
    if (myCollapsedObject != null)
      myCollapsedObject.setVisible(false);
    // the links go back to the members first, so that nested subgraphs have their bounds again
    routeMembersLinks();
    childrenChanged();
  }

  private void setExpanded(boolean b)
  {
    foredate(ChangedExpanded);
    myExpanded = b;
    update(ChangedExpanded, b ? 0 : 1, null);
  }

  /** The port that links of the given one meet: the port of the outermost collapsed subgraph that holds it, or itself. */
  static JGoPort getShownPort(JGoPort port)
  {
    JGoPort shown = port;
    for (JGoArea a = port.getParent(); a != null; a = a.getParent()) {
      if (a instanceof JGoSubGraph && !((JGoSubGraph)a).isExpanded() && ((JGoSubGraph)a).getPort() != null
          && ((JGoSubGraph)a).getPort() != port)
        shown = ((JGoSubGraph)a).getPort();
    }
    return shown;
  }

  /** The links of the members' ports go to this subgraph's port while it is collapsed, and back when it expands. */
  private void routeMembersLinks()
  {
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPos(pos))
      if (pos.obj instanceof JGoPort) ((JGoPort)pos.obj).linksChange();
  }

  // ---------------------------------------------------------------- layout

  /**
   * The border of the expanded subgraph: the members' bounds with the insets around them, and
   * a row on top as high as the handle or the label.
   */
  public Rectangle computeBorder()
  {
    Rectangle r = null;
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos)) {
      if (isPart(pos.obj) || !pos.obj.isVisible()) continue;
      if (r == null) r = copyRect(pos.obj.getBoundingRect()); else r.add(pos.obj.getBoundingRect());
    }
    if (r == null) {
      Point p = (myHandle != null ? myHandle.getLocation() : getLocation());
      r = new Rectangle(p.x, p.y, 0, 0);
    } else {
      int row = Math.max(myHandle != null ? myHandle.getHeight() : 0, myLabel != null ? myLabel.getHeight() : 0);
      r = new Rectangle(r.x - myInsets.left, r.y - myInsets.top - row,
                        r.width + myInsets.left + myInsets.right, r.height + myInsets.top + myInsets.bottom + row);
    }
    return r;
  }

  /** The bounds of the visible parts and members, and of the border while expanded. */
  public Rectangle computeBoundingRect()
  {
    Rectangle r = (myExpanded ? computeBorder() : null);
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos)) {
      if (!pos.obj.isVisible()) continue;
      if (r == null) r = copyRect(pos.obj.getBoundingRect()); else r.add(pos.obj.getBoundingRect());
    }
    return (r == null ? copyRect(getBoundingRect()) : r);
  }

  /** Place the handle, the label and the port. */
  public void layoutChildren(JGoObject childchanged)
  {
    if (isInitializing()) return;
    setInitializing(true);
    layoutHandle();
    if (myLabel != null) {
      if (!myExpanded && myCollapsedObject != null && myCollapsedObject.isVisible()) {
        Point p = myCollapsedObject.getSpotLocation(myCollapsedLabelSpot, null);
        myLabel.setSpotLocation(myCollapsedLabelSpot == Center ? Center : (myCollapsedLabelSpot + 3) % 8 + 1, p);
      } else {
        Rectangle b = computeBorder();
        myLabel.setTopLeft(b.x + (myHandle != null && myHandle.isVisible() ? myHandle.getWidth() + 2 : 0), b.y);
      }
    }
    layoutPort();
    setInitializing(false);
  }

  /** The handle sits at the border's top-left corner (collapsed: left of the collapsed object). */
  protected void layoutHandle()
  {
    if (myHandle == null) return;
    if (!myExpanded && myCollapsedObject != null && myCollapsedObject.isVisible())
      myHandle.setSpotLocation(TopRight, myCollapsedObject.getLeft() - 2, myCollapsedObject.getTop());
    else {
      Rectangle b = computeBorder();
      myHandle.setTopLeft(b.x, b.y);
    }
  }

  /** The port covers the collapsed object while collapsed, otherwise the border. */
  public void layoutPort()
  {
    if (myPort == null || !myPort.isVisible()) return;
    if (!myExpanded && myCollapsedObject != null && myCollapsedObject.isVisible())
      myPort.setBoundingRect(myCollapsedObject.getBoundingRect());
    else
      myPort.setBoundingRect(computeBorder());
  }

  // ---------------------------------------------------------------- painting

  public void paint(Graphics2D g, JGoView view)
  {
    if (myExpanded) {
      Rectangle b = computeBorder();
      JGoDrawable.drawRect(g, myBorderPen, myBackgroundColor == null ? null : JGoBrush.makeStockBrush(myBackgroundColor), b.x, b.y, b.width, b.height);
    }
    super.paint(g, view);
  }

  public boolean isPointInObj(Point p)
  {
    return super.isPointInObj(p) || (isVisible() && myExpanded && computeBorder().contains(p.x, p.y));
  }

  public void expandRectByPenWidth(Rectangle rect)
  {
    super.expandRectByPenWidth(rect);
    int w = (myBorderPen == null ? 0 : myBorderPen.getWidth()/2 + 1);
    growRect(rect, w, w);
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    if (e.getFlags() == ChangedExpanded)
      e.setNewValueBoolean(myExpanded);
    else
      super.copyNewValueForRedo(e);
  }

  /** Undo and redo of the members' visibility come with their own edits; the state follows here. */
  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    if (e.getFlags() == ChangedExpanded) {
      myExpanded = e.getValueBoolean(undo);
      childrenChanged();
      routeMembersLinks();
    } else
      super.changeValue(e, undo);
  }

  // ---------------------------------------------------------------- XML

  private static final String[] ourSVGPartNames = { "port", "handle", "label", "collapsedobject" };

  /** Written under the object's own class name, so that a subclass that writes no element of its own reads back as itself. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement(getClass().getName(), jGoElementGroup);
      JGoObject[] parts = { myPort, myHandle, myLabel, myCollapsedObject };
      for (int i = 0; i < parts.length; i++)
        svgDoc.registerReferencingNode(jGoClass, ourSVGPartNames[i], parts[i]);
      jGoClass.setAttribute("expanded", myExpanded ? "true" : "false");
      jGoClass.setAttribute("collapsible", myCollapsible ? "true" : "false");
      if (myBackgroundColor != null)
        jGoClass.setAttribute("backgroundcolor", DomDoc.colorAttribute(myBackgroundColor));
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      setInitializing(true);
      for (int i = 0; i < ourSVGPartNames.length; i++)
        svgDoc.registerReferencingObject(this, ourSVGPartNames[i], jGoChildElement.getAttribute(ourSVGPartNames[i]));
      myExpanded = jGoChildElement.getAttribute("expanded").equals("true");
      myCollapsible = jGoChildElement.getAttribute("collapsible").equals("true");
      String c = jGoChildElement.getAttribute("backgroundcolor");
      myBackgroundColor = (c.length() == 0 ? null : DomDoc.colorAttribute(c));
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
      setInitializing(false);
    }
    return svgElement.getNextSibling();
  }

  public void SVGUpdateReference(String attr, Object referencedObject)
  {
    super.SVGUpdateReference(attr, referencedObject);
    if (attr.equals("port")) myPort = (JGoPort)referencedObject;
    else if (attr.equals("handle")) myHandle = (JGoSubGraphHandle)referencedObject;
    else if (attr.equals("label")) myLabel = (JGoText)referencedObject;
    else if (attr.equals("collapsedobject")) myCollapsedObject = (JGoObject)referencedObject;
    childrenChanged();
  }

  private JGoPort myPort;
  private JGoSubGraphHandle myHandle;
  private JGoText myLabel;
  private JGoObject myCollapsedObject;
  private boolean myExpanded = true;
  private boolean myCollapsible = true;
  private RGB myBackgroundColor = null;
  private JGoPen myBorderPen = JGoPen.black;
  private Insets myInsets = new Insets(4, 4, 4, 4);
  private Insets myCollapsedInsets = new Insets(0, 0, 0, 0);
  private int myCollapsedLabelSpot = BottomCenter;
}
