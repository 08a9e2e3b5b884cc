package com.elvivan.jgo;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * JGoLink is a stroke that connects two ports; its points follow the ports.
 * A link is registered with its ports while it is in a document or a view.
 */
public class JGoLink extends JGoStroke
{
  public static final int ChangedFromPort = 301;
  public static final int ChangedToPort = 302;
  public static final int ChangedOrthogonal = 303;
  public static final int ChangedAvoidsNodes = 304;
  public static final int ChangedRoundedCorners = 305;
  public static final int ChangedAdjustingStyle = 306;

  public JGoLink()
  {
    super();
  }

  public JGoLink(JGoPort from, JGoPort to)
  {
    super();
    setFromPort(from);
    setToPort(to);
  }

  /** The copy connects the copies of the ports, where they were copied; otherwise that end is loose. */
  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoLink newobj = (JGoLink)super.copyObject(env);
    newobj.myOrthogonal = myOrthogonal;
    newobj.myAvoidsNodes = myAvoidsNodes;
    newobj.myRoundedCorners = myRoundedCorners;
    newobj.myAdjustingStyle = myAdjustingStyle;
    newobj.setFromPort((JGoPort)env.get(myFromPort));
    newobj.setToPort((JGoPort)env.get(myToPort));
    return newobj;
  }

  public JGoPort getFromPort() { return myFromPort; }
  public JGoPort getToPort() { return myToPort; }

  public void setFromPort(JGoPort port)
  {
    JGoPort old = myFromPort;
    if (old == port) return;
    foredate(ChangedFromPort);
    if (old != null) old.removeLink(this);
    myFromPort = port;
    if (port != null) port.addLink(this);
    update(ChangedFromPort, 0, old);
    calculateStroke();
  }

  public void setToPort(JGoPort port)
  {
    JGoPort old = myToPort;
    if (old == port) return;
    foredate(ChangedToPort);
    if (old != null) old.removeLink(this);
    myToPort = port;
    if (port != null) port.addLink(this);
    update(ChangedToPort, 0, old);
    calculateStroke();
  }

  public JGoPort getOtherPort(JGoPort port)
  {
    if (port == myFromPort) return myToPort;
    if (port == myToPort) return myFromPort;
    return null;
  }

  /**
   * Remove this link from its document (or view) and let go of its ports.
   * A link that leaves its document or view in any other way is unlinked too.
   */
  public void unlink()
  {
    if (getLayer() != null)
      getLayer().removeObject(this);
    else if (getView() != null)
      getView().removeObject(this);
    if (myFromPort != null) myFromPort.removeLink(this);
    if (myToPort != null) myToPort.removeLink(this);
  }

  /** Leaving a document or view, the link is unlinked; coming back, it registers with its ports again. */
  void ownerAttached(boolean attached)
  {
    if (!attached) {
      unlink();
      return;
    }
    if (myFromPort != null) myFromPort.addLink(this);
    if (myToPort != null) myToPort.addLink(this);
  }

  void setView(JGoView view)
  {
    super.setView(view);
    ownerAttached(view != null);
  }

  /** A port of this link moved or changed. */
  public void portChange(JGoPort port, int hint, int flag, Object oldVal)
  {
    calculateStroke();
  }

  /** Recompute the points from the ports: straight, or with right angles when orthogonal. */
  public void calculateStroke()
  {
    if (myFromPort == null || myToPort == null)
      return;
    Point a = myFromPort.getFromLinkPoint(new Point());
    Point b = myToPort.getToLinkPoint(new Point());
    if (myFromPort.getFromSpot() == NoSpot)
      myFromPort.getNearestIntersectionPoint(b.x, b.y, a.x, a.y, a);
    if (myToPort.getToSpot() == NoSpot)
      myToPort.getNearestIntersectionPoint(a.x, a.y, b.x, b.y, b);
    ArrayList points = new ArrayList();
    points.add(a);
    if (myOrthogonal && a.x != b.x && a.y != b.y) {
      int spot = myFromPort.getFromSpot();
      if (spot == TopCenter || spot == BottomCenter) {
        int midy = (a.y + b.y)/2;
        points.add(new Point(a.x, midy));
        points.add(new Point(b.x, midy));
      } else {
        int midx = (a.x + b.x)/2;
        points.add(new Point(midx, a.y));
        points.add(new Point(midx, b.y));
      }
    }
    points.add(b);
    setPoints(points);
  }

  /**
   * With ports, moving the link means following its ports: once the move is reported, so that
   * undo takes back the following first and the move last, and the link ends on its ports.
   */
  protected void update(int flag, int oldInt, Object oldVal)
  {
    super.update(flag, oldInt, oldVal);
    if (flag == ChangedGeometry && oldInt == 0)
      calculateStroke();
  }

  /** The polyline, with its inner corners rounded when so set. */
  protected GeneralPath makePolyline()
  {
    if (!myRoundedCorners || getNumPoints() < 3)
      return super.makePolyline();
    GeneralPath path = new GeneralPath();
    Point p0 = getPoint(0);
    path.moveTo(p0.x, p0.y);
    for (int i = 1; i < getNumPoints()-1; i++) {
      Point p = getPoint(i), prev = getPoint(i-1), next = getPoint(i+1);
      double r = Math.min(CornerRadius, Math.min(p.distance(prev), p.distance(next))/2);
      float ax = (float)(p.x + (prev.x - p.x)*r/Math.max(1, p.distance(prev)));
      float ay = (float)(p.y + (prev.y - p.y)*r/Math.max(1, p.distance(prev)));
      float bx = (float)(p.x + (next.x - p.x)*r/Math.max(1, p.distance(next)));
      float by = (float)(p.y + (next.y - p.y)*r/Math.max(1, p.distance(next)));
      path.lineTo(ax, ay);
      path.quadTo(p.x, p.y, bx, by);
    }
    Point last = getPoint(getNumPoints()-1);
    path.lineTo(last.x, last.y);
    return path;
  }

  public boolean isOrthogonal() { return myOrthogonal; }
  public void setOrthogonal(boolean b)
  {
    if (myOrthogonal != b) {
      foredate(ChangedOrthogonal);
      myOrthogonal = b;
      update(ChangedOrthogonal, b ? 0 : 1, null);
      calculateStroke();
    }
  }

  /** Whether the route should go around nodes; recorded, the route stays as calculateStroke makes it. */
  public void setAvoidsNodes(boolean b)
  {
    if (myAvoidsNodes != b) {
      foredate(ChangedAvoidsNodes);
      myAvoidsNodes = b;
      update(ChangedAvoidsNodes, b ? 0 : 1, null);
    }
  }

  public void setRoundedCorners(boolean b)
  {
    if (myRoundedCorners != b) {
      foredate(ChangedRoundedCorners);
      myRoundedCorners = b;
      update(ChangedRoundedCorners, b ? 0 : 1, null);
    }
  }

  public void setAdjustingStyle(int s)
  {
    int old = myAdjustingStyle;
    if (old != s) {
      foredate(ChangedAdjustingStyle);
      myAdjustingStyle = s;
      update(ChangedAdjustingStyle, old, null);
    }
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      case ChangedFromPort: e.setNewValue(myFromPort); break;
      case ChangedToPort: e.setNewValue(myToPort); break;
      case ChangedOrthogonal: e.setNewValueBoolean(myOrthogonal); break;
      case ChangedAvoidsNodes: e.setNewValueBoolean(myAvoidsNodes); break;
      case ChangedRoundedCorners: e.setNewValueBoolean(myRoundedCorners); break;
      case ChangedAdjustingStyle: e.setNewValueInt(myAdjustingStyle); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      case ChangedFromPort: setFromPort((JGoPort)e.getValue(undo)); break;
      case ChangedToPort: setToPort((JGoPort)e.getValue(undo)); break;
      case ChangedOrthogonal: setOrthogonal(e.getValueBoolean(undo)); break;
      case ChangedAvoidsNodes: setAvoidsNodes(e.getValueBoolean(undo)); break;
      case ChangedRoundedCorners: setRoundedCorners(e.getValueBoolean(undo)); break;
      case ChangedAdjustingStyle: setAdjustingStyle(e.getValueInt(undo)); break;
      default: super.changeValue(e, undo); break;
    }
  }

  // ---------------------------------------------------------------- XML

  /** The ports are written as references to their elements. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoLink", jGoElementGroup);
      svgDoc.registerReferencingNode(jGoClass, "from", myFromPort);
      svgDoc.registerReferencingNode(jGoClass, "to", myToPort);
      jGoClass.setAttribute("orthogonal", myOrthogonal ? "true" : "false");
      jGoClass.setAttribute("avoidsnodes", myAvoidsNodes ? "true" : "false");
      jGoClass.setAttribute("roundedcorners", myRoundedCorners ? "true" : "false");
      jGoClass.setAttribute("adjustingstyle", Integer.toString(myAdjustingStyle));
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  /** The ports are connected once the whole document is read, through SVGUpdateReference. */
  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      myOrthogonal = jGoChildElement.getAttribute("orthogonal").equals("true");
      myAvoidsNodes = jGoChildElement.getAttribute("avoidsnodes").equals("true");
      myRoundedCorners = jGoChildElement.getAttribute("roundedcorners").equals("true");
      myAdjustingStyle = Integer.parseInt(jGoChildElement.getAttribute("adjustingstyle"));
      svgDoc.registerReferencingObject(this, "from", jGoChildElement.getAttribute("from"));
      svgDoc.registerReferencingObject(this, "to", jGoChildElement.getAttribute("to"));
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  public void SVGUpdateReference(String attr, Object referencedObject)
  {
    super.SVGUpdateReference(attr, referencedObject);
    if (attr.equals("from"))
      setFromPort((JGoPort)referencedObject);
    else if (attr.equals("to"))
      setToPort((JGoPort)referencedObject);
  }

  static final int CornerRadius = 8;

  private JGoPort myFromPort;
  private JGoPort myToPort;
  private boolean myOrthogonal = false;
  private boolean myAvoidsNodes = false;
  private boolean myRoundedCorners = false;
  private int myAdjustingStyle = 0;
}
