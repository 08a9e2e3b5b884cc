package com.elvivan.jgo;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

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
  public static final int ChangedCubic = 305;
  public static final int ChangedJumpsOver = 306;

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
    newobj.myCubic = myCubic;
    newobj.myJumpsOver = myJumpsOver;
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

  /**
   * Leaving a document or view, the link is unlinked; coming back, it registers with its ports
   * again, and one that avoids nodes is routed again, around the nodes of its document.
   */
  void ownerAttached(boolean attached)
  {
    if (!attached) {
      unlink();
      return;
    }
    if (myFromPort != null) myFromPort.addLink(this);
    if (myToPort != null) myToPort.addLink(this);
    if (myAvoidsNodes) calculateStroke();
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

  /**
   * Recompute the points from the ports: straight, curved when cubic, or with right angles when
   * orthogonal, going around the nodes in the way when it avoids nodes. A link from a port to
   * itself loops out of the port's right side into its top. A port hidden in a collapsed
   * subgraph is met at the subgraph's port instead.
   */
  public void calculateStroke()
  {
    if (myFromPort == null || myToPort == null)
      return;
    ArrayList points = new ArrayList();
    if (myFromPort == myToPort) {
      Rectangle r = myFromPort.getBoundingRect();
      int cx = r.x + r.width/2, cy = r.y + r.height/2, right = r.x + r.width, s = 10;
      int[] xy = { right, cy, right + s, cy, right + s, r.y - s, cx, r.y - s, cx, r.y };
      for (int i = 0; i < xy.length; i += 2)
        points.add(new Point(xy[i], xy[i+1]));
      setPoints(points);
      return;
    }
    JGoPort from = JGoSubGraph.getShownPort(myFromPort), to = JGoSubGraph.getShownPort(myToPort);
    Point a = from.getFromLinkPoint(new Point(0, 0));
    Point b = to.getToLinkPoint(new Point(0, 0));
    if (from.getFromSpot() == NoSpot)
      from.getNearestIntersectionPoint(b.x, b.y, a.x, a.y, a);
    if (to.getToSpot() == NoSpot)
      to.getNearestIntersectionPoint(a.x, a.y, b.x, b.y, b);
    points.add(a);
    if (myOrthogonal && a.x != b.x && a.y != b.y) {
      int spot = from.getFromSpot();
      boolean vertical = (spot == TopCenter || spot == BottomCenter);
      int mid = vertical ? (a.y + b.y)/2 : (a.x + b.x)/2;
      if (myAvoidsNodes)
        mid = avoidingMiddle(a, b, vertical, mid);
      points.add(vertical ? new Point(a.x, mid) : new Point(mid, a.y));
      points.add(vertical ? new Point(b.x, mid) : new Point(mid, b.y));
    } else if (myCubic && !myOrthogonal) {
      int dx = b.x - a.x, dy = b.y - a.y;
      points.add(new Point(a.x + dx/3 - dy/6, a.y + dy/3 + dx/6));
      points.add(new Point(a.x + 2*dx/3 - dy/6, a.y + 2*dy/3 + dx/6));
    }
    points.add(b);
    setPoints(points);
  }

  /**
   * Where the middle segment of an orthogonal route from a to b (vertical: leaving a upwards or
   * downwards) runs: the given middle if the route meets no node but the ports' own, else the
   * nearest line just beside one of the nodes in the way that does.
   */
  private int avoidingMiddle(Point a, Point b, boolean vertical, int mid)
  {
    JGoDocument doc = getDocument();
    if (doc == null) return mid;
    ArrayList nodes = new ArrayList();
    for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos)) {
      JGoObject obj = doc.getObjectAtPos(pos);
      if (obj instanceof JGoArea && obj.isVisible() && obj != myFromPort.getTopLevelObject() && obj != myToPort.getTopLevelObject())
        nodes.add(obj.getBoundingRect());
    }
    ArrayList tries = new ArrayList();
    tries.add(Integer.valueOf(mid));
    for (int i = 0; i < nodes.size(); i++) {
      Rectangle r = (Rectangle)nodes.get(i);
      tries.add(Integer.valueOf((vertical ? r.y : r.x) - 10));
      tries.add(Integer.valueOf((vertical ? r.y + r.height : r.x + r.width) + 10));
    }
    int best = mid, bestDistance = Integer.MAX_VALUE;
    for (int i = 0; i < tries.size(); i++) {
      int m = ((Integer)tries.get(i)).intValue();
      Rectangle[] legs = vertical
        ? new Rectangle[] { span(a.x, a.y, a.x, m), span(a.x, m, b.x, m), span(b.x, m, b.x, b.y) }
        : new Rectangle[] { span(a.x, a.y, m, a.y), span(m, a.y, m, b.y), span(m, b.y, b.x, b.y) };
      boolean clear = true;
      for (int j = 0; j < nodes.size() && clear; j++)
        for (int k = 0; k < legs.length; k++)
          clear = clear && !legs[k].intersects((Rectangle)nodes.get(j));
      if (clear && Math.abs(m - mid) < bestDistance) {
        best = m;
        bestDistance = Math.abs(m - mid);
      }
    }
    return best;
  }

  private static Rectangle span(int x1, int y1, int x2, int y2)
  {
    return new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
  }

  /** A cubic link is drawn as a curve through its two middle points; one that jumps over hops over the links it crosses. */
  protected void drawPath(Graphics2D g, int[] xy)
  {
    if (myCubic && xy.length == 8) {
      Path path = new Path(g.Device);
      path.moveTo(xy[0], xy[1]);
      path.cubicTo(xy[2], xy[3], xy[4], xy[5], xy[6], xy[7]);
      g.GC.drawPath(path);
      path.dispose();
      return;
    }
    JGoDocument doc = getDocument();
    if (!myJumpsOver || doc == null) {
      super.drawPath(g, xy);
      return;
    }
    int r = 4;
    Point p = new Point(0, 0);
    for (int i = 2; i < xy.length; i += 2) {
      int ax = xy[i-2], ay = xy[i-1], bx = xy[i], by = xy[i+1];
      double len = Math.hypot(bx - ax, by - ay);
      if (len == 0) continue;
      double ux = (bx - ax)/len, uy = (by - ay)/len;
      ArrayList cuts = new ArrayList();
      for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPos(pos)) {
        JGoObject obj = doc.getObjectAtPos(pos);
        if (!(obj instanceof JGoLink) || obj == this || !obj.isVisible()) continue;
        int[] o = ((JGoLink)obj).makePolyline();
        for (int j = 2; j < o.length; j += 2) {
          if (JGoStroke.getNearestIntersectionOnLine(o[j-2], o[j-1], o[j], o[j+1], ax, ay, bx, by, p) &&
              JGoStroke.getNearestIntersectionOnLine(ax, ay, bx, by, o[j-2], o[j-1], o[j], o[j+1], p)) {
            double t = Math.hypot(p.x - ax, p.y - ay);
            if (t > 2*r && t < len - 2*r) cuts.add(Double.valueOf(t));
          }
        }
      }
      java.util.Collections.sort(cuts);
      double t0 = 0;
      for (int j = 0; j < cuts.size(); j++) {
        double t = ((Double)cuts.get(j)).doubleValue();
        if (t - r < t0) continue;
        g.GC.drawLine((int)Math.round(ax + ux*t0), (int)Math.round(ay + uy*t0), (int)Math.round(ax + ux*(t - r)), (int)Math.round(ay + uy*(t - r)));
        g.GC.drawArc((int)Math.round(ax + ux*t) - r, (int)Math.round(ay + uy*t) - r, 2*r, 2*r,
                     (int)Math.round(Math.toDegrees(Math.atan2(-uy, ux))), 180);
        t0 = t + r;
      }
      g.GC.drawLine((int)Math.round(ax + ux*t0), (int)Math.round(ay + uy*t0), bx, by);
    }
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

  public void setOrthogonal(boolean b)
  {
    if (myOrthogonal != b) {
      foredate(ChangedOrthogonal);
      myOrthogonal = b;
      update(ChangedOrthogonal, b ? 0 : 1, null);
      calculateStroke();
    }
  }

  /** Whether an orthogonal route goes around the nodes in its way. */
  public void setAvoidsNodes(boolean b)
  {
    if (myAvoidsNodes != b) {
      foredate(ChangedAvoidsNodes);
      myAvoidsNodes = b;
      update(ChangedAvoidsNodes, b ? 0 : 1, null);
      calculateStroke();
    }
  }

  /** Whether a link that is not orthogonal is a curve. */
  public void setCubic(boolean b)
  {
    if (myCubic != b) {
      foredate(ChangedCubic);
      myCubic = b;
      update(ChangedCubic, b ? 0 : 1, null);
      calculateStroke();
    }
  }

  /** Whether the link hops over the links it crosses. */
  public void setJumpsOver(boolean b)
  {
    if (myJumpsOver != b) {
      foredate(ChangedJumpsOver);
      myJumpsOver = b;
      update(ChangedJumpsOver, b ? 0 : 1, null);
    }
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      case ChangedFromPort: e.setNewValue(myFromPort); break;
      case ChangedToPort: e.setNewValue(myToPort); break;
      case ChangedOrthogonal: e.setNewValueBoolean(myOrthogonal); break;
      case ChangedAvoidsNodes: e.setNewValueBoolean(myAvoidsNodes); break;
      case ChangedCubic: e.setNewValueBoolean(myCubic); break;
      case ChangedJumpsOver: e.setNewValueBoolean(myJumpsOver); break;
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
      case ChangedCubic: setCubic(e.getValueBoolean(undo)); break;
      case ChangedJumpsOver: setJumpsOver(e.getValueBoolean(undo)); break;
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
      jGoClass.setAttribute("cubic", myCubic ? "true" : "false");
      jGoClass.setAttribute("jumpsover", myJumpsOver ? "true" : "false");
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  /** The ports are connected once the whole document is read, through SVGUpdateReference. */
  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      myOrthogonal = jGoChildElement.getAttribute("orthogonal").equals("true");
      myAvoidsNodes = jGoChildElement.getAttribute("avoidsnodes").equals("true");
      myCubic = jGoChildElement.getAttribute("cubic").equals("true");
      myJumpsOver = jGoChildElement.getAttribute("jumpsover").equals("true");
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

  private JGoPort myFromPort;
  private JGoPort myToPort;
  private boolean myOrthogonal = false;
  private boolean myAvoidsNodes = false;
  private boolean myCubic = false;
  private boolean myJumpsOver = false;
}
