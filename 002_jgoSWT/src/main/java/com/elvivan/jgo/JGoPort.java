package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * JGoPort is where links connect to a node. Its location is its centre.
 * When it moves, its links follow.
 */
public class JGoPort extends JGoDrawable
{
  public static final int StyleHidden = 0;
  public static final int StyleObject = 1;
  public static final int StyleEllipse = 2;
  public static final int StyleTriangle = 3;
  public static final int StyleRectangle = 4;
  public static final int StyleDiamond = 5;

  public static final int ChangedStyle = 401;
  public static final int ChangedFromSpot = 403;
  public static final int ChangedToSpot = 404;

  public JGoPort()
  {
    super();
    getBoundingRect().width = 6;
    getBoundingRect().height = 6;
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoPort newobj = (JGoPort)super.copyObject(env);
    newobj.myStyle = myStyle;
    newobj.myFromSpot = myFromSpot;
    newobj.myToSpot = myToSpot;
    newobj.myValidSource = myValidSource;
    newobj.myValidDestination = myValidDestination;
    newobj.myValidSelfNode = myValidSelfNode;
    newobj.myPortObject = myPortObject;
    return newobj;
  }

  public int getStyle() { return myStyle; }
  public void setStyle(int s)
  {
    int old = myStyle;
    if (old != s) {
      foredate(ChangedStyle);
      myStyle = s;
      update(ChangedStyle, old, null);
    }
  }

  /** Where outgoing links start: a spot of this port, or NoSpot (-1) for the edge facing the other end. */
  public int getFromSpot() { return myFromSpot; }
  public void setFromSpot(int spot)
  {
    int old = myFromSpot;
    if (old != spot) {
      foredate(ChangedFromSpot);
      myFromSpot = spot;
      update(ChangedFromSpot, old, null);
      linksChange();
    }
  }

  /** Where incoming links end: a spot of this port, or NoSpot (-1) for the edge facing the other end. */
  public int getToSpot() { return myToSpot; }
  public void setToSpot(int spot)
  {
    int old = myToSpot;
    if (old != spot) {
      foredate(ChangedToSpot);
      myToSpot = spot;
      update(ChangedToSpot, old, null);
      linksChange();
    }
  }

  public boolean isValidSource() { return myValidSource; }
  public void setValidSource(boolean b) { myValidSource = b; }
  public boolean isValidDestination() { return myValidDestination; }
  public void setValidDestination(boolean b) { myValidDestination = b; }

  /** Whether links may go from this port to itself or to another port of its node. */
  public boolean isValidSelfNode() { return myValidSelfNode; }
  public void setValidSelfNode(boolean b) { myValidSelfNode = b; }

  /** What a port of StyleObject paints in its bounds. */
  public JGoObject getPortObject() { return myPortObject; }
  public void setPortObject(JGoObject obj) { myPortObject = obj; }

  /** The mark that a view sets while a link is drawn: whether this port may be the other end. */
  public boolean isValidLink() { return myValidLink; }
  public void setValidLink(boolean b) { myValidLink = b; }

  /** Whether a new link may go from this port to the given one: not twice, and not to itself nor within one node unless both allow it. */
  public boolean validLink(JGoPort to)
  {
    if (to == null || !isValidSource() || !to.isValidDestination())
      return false;
    if ((to == this || getParent() != null && getParent() == to.getParent()) && !(isValidSelfNode() && to.isValidSelfNode()))
      return false;
    for (JGoListPosition pos = getFirstLinkPos(); pos != null; pos = getNextLinkPos(pos)) {
      JGoLink link = getLinkAtPos(pos);
      if (link.getFromPort() == this && link.getToPort() == to)
        return false;
    }
    return true;
  }

  /** The point of the given spot; the centre for NoSpot. */
  public Point getLinkPoint(int spot, Point result)
  {
    return getSpotLocation(spot == NoSpot ? Center : spot, result);
  }

  public Point getFromLinkPoint(Point result)
  {
    return getLinkPoint(getFromSpot(), result);
  }

  public Point getToLinkPoint(Point result)
  {
    return getLinkPoint(getToSpot(), result);
  }

  public Point getLocation(Point result)
  {
    return getSpotLocation(Center, result);
  }

  public void setLocation(int x, int y)
  {
    setSpotLocation(Center, x, y);
  }

  // ---------------------------------------------------------------- links

  public JGoListPosition getFirstLinkPos() { return myLinks.getFirstObjectPos(); }
  public JGoListPosition getNextLinkPos(JGoListPosition pos) { return myLinks.getNextObjectPos(pos); }
  public JGoLink getLinkAtPos(JGoListPosition pos) { return (JGoLink)myLinks.getObjectAtPos(pos); }

  /** Register a link that ends at this port (links call this themselves). */
  public void addLink(JGoLink link)
  {
    if (myLinks.findObject(link) == null)
      myLinks.addObjectAtTail(link);
  }

  public void removeLink(JGoLink link)
  {
    myLinks.removeObject(link);
  }

  /** Let the links recompute their points. */
  void linksChange()
  {
    for (JGoListPosition pos = getFirstLinkPos(); pos != null; pos = getNextLinkPos(pos))
      getLinkAtPos(pos).portChange(this, ChangedGeometry, 0, null);
  }

  protected void geometryChange(Rectangle prevRect)
  {
    super.geometryChange(prevRect);
    linksChange();
  }

  /** Leaving the document, the port takes its links along out of it; moving within it, it keeps them. */
  void ownerAttached(boolean attached)
  {
    if (attached) return;
    JGoObjList links = new JGoObjList();
    for (JGoListPosition pos = getFirstLinkPos(); pos != null; pos = getNextLinkPos(pos))
      links.addObjectAtTail(getLinkAtPos(pos));
    for (JGoListPosition pos = links.getFirstObjectPos(); pos != null; pos = pos.next) {
      JGoLink link = (JGoLink)pos.obj;
      if (link.getLayer() != null && !link.getDocument().myMoving)
        link.getLayer().removeObject(link);
    }
  }

  /** The node this port belongs to: its parent. */
  public JGoObject getParentNode()
  {
    return getParent();
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    switch (myStyle) {
      case StyleHidden:
        break;
      case StyleObject:
        if (myPortObject != null) {
          myPortObject.setBoundingRect(r);
          myPortObject.paint(g, view);
        }
        break;
      case StyleTriangle:
        drawPolygon(g, getPen(), getBrush(), new int[] { r.x, r.x + r.width, r.x },
                    new int[] { r.y, r.y + r.height/2, r.y + r.height }, 3);
        break;
      case StyleRectangle:
        drawRect(g, getPen(), getBrush(), r.x, r.y, r.width, r.height);
        break;
      case StyleDiamond:
        drawPolygon(g, getPen(), getBrush(),
                    new int[] { r.x + r.width/2, r.x + r.width, r.x + r.width/2, r.x },
                    new int[] { r.y, r.y + r.height/2, r.y + r.height, r.y + r.height/2 }, 4);
        break;
      default:
        drawEllipse(g, getPen(), getBrush(), r.x, r.y, r.width, r.height);
        break;
    }
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      case ChangedStyle: e.setNewValueInt(myStyle); break;
      case ChangedFromSpot: e.setNewValueInt(myFromSpot); break;
      case ChangedToSpot: e.setNewValueInt(myToSpot); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      case ChangedStyle: setStyle(e.getValueInt(undo)); break;
      case ChangedFromSpot: setFromSpot(e.getValueInt(undo)); break;
      case ChangedToSpot: setToSpot(e.getValueInt(undo)); break;
      default: super.changeValue(e, undo); break;
    }
  }

  // ---------------------------------------------------------------- XML

  /** The style, spots and link rules; the SVG draws the style as paint does. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoPort", jGoElementGroup);
      jGoClass.setAttribute("style", Integer.toString(myStyle));
      jGoClass.setAttribute("fromspot", Integer.toString(myFromSpot));
      jGoClass.setAttribute("tospot", Integer.toString(myToSpot));
      jGoClass.setAttribute("validsource", myValidSource ? "true" : "false");
      jGoClass.setAttribute("validdestination", myValidDestination ? "true" : "false");
    }
    Rectangle r = getBoundingRect();
    String x = Integer.toString(r.x), y = Integer.toString(r.y), right = Integer.toString(r.x + r.width);
    String bottom = Integer.toString(r.y + r.height);
    String cx = Float.toString(r.x + r.width/2f), cy = Float.toString(r.y + r.height/2f);
    switch (myStyle) {
      case StyleHidden:
      case StyleObject:
        break;
      case StyleTriangle:
        SVGWriteShape(svgDoc, jGoElementGroup, "polygon", new String[] { "points", x + "," + y + " " + right + "," + cy + " " + x + "," + bottom });
        break;
      case StyleRectangle:
        SVGWriteShape(svgDoc, jGoElementGroup, "rect", new String[] { "x", x, "y", y,
          "width", Integer.toString(r.width), "height", Integer.toString(r.height) });
        break;
      case StyleDiamond:
        SVGWriteShape(svgDoc, jGoElementGroup, "polygon", new String[] { "points",
          cx + "," + y + " " + right + "," + cy + " " + cx + "," + bottom + " " + x + "," + cy });
        break;
      default:
        SVGWriteShape(svgDoc, jGoElementGroup, "ellipse", new String[] { "cx", cx, "cy", cy,
          "rx", Float.toString(r.width/2f), "ry", Float.toString(r.height/2f) });
        break;
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      myStyle = Integer.parseInt(jGoChildElement.getAttribute("style"));
      myFromSpot = Integer.parseInt(jGoChildElement.getAttribute("fromspot"));
      myToSpot = Integer.parseInt(jGoChildElement.getAttribute("tospot"));
      myValidSource = jGoChildElement.getAttribute("validsource").equals("true");
      myValidDestination = jGoChildElement.getAttribute("validdestination").equals("true");
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  private int myStyle = StyleEllipse;
  private int myFromSpot = NoSpot;
  private int myToSpot = NoSpot;
  private boolean myValidSource = true;
  private boolean myValidDestination = true;
  private boolean myValidSelfNode = false;
  private JGoObject myPortObject = null;
  private transient boolean myValidLink = false;
  private JGoObjList myLinks = new JGoObjList(false);
}
