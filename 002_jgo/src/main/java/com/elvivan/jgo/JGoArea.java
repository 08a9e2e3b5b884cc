package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * JGoArea is a group of child objects that move, paint and copy as one.
 * Its bounds are the union of its children's bounds.
 */
public class JGoArea extends JGoObject implements JGoObjectCollection
{
  public JGoArea()
  {
    super();
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoArea newarea = (JGoArea)super.copyObject(env);
    newarea.setInitializing(true);
    copyChildren(newarea, env);
    newarea.setInitializing(isInitializing());
    return newarea;
  }

  /** Copy the children of this area into the new area, keeping their order. */
  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
  {
    JGoObjList copies = copyObjects(getFirstObjectPos(), env);
    for (JGoListPosition pos = copies.getFirstObjectPos(); pos != null; pos = pos.next)
      newarea.addObjectAtTail(pos.obj);
  }

  /**
   * Copy the objects from first on, and return the copies in the same order. Links are
   * copied after the other objects, so that they find the copies of their ports; a link's
   * label is copied only along with its link.
   */
  static JGoObjList copyObjects(JGoListPosition first, JGoCopyEnvironment env)
  {
    for (JGoListPosition pos = first; pos != null; pos = pos.next) {
      if (!(pos.obj instanceof JGoLink) && !(pos.obj instanceof JGoLinkLabel && ((JGoLinkLabel)pos.obj).getLabeledLink() != null))
        pos.obj.copyObject(env);
    }
    JGoObjList copies = new JGoObjList();
    for (JGoListPosition pos = first; pos != null; pos = pos.next) {
      JGoObject copy = (pos.obj instanceof JGoLink) ? pos.obj.copyObject(env) : (JGoObject)env.get(pos.obj);
      if (copy != null)
        copies.addObjectAtTail(copy);
    }
    return copies;
  }

  /** Position the children after one of them (or this area, when null) changed. */
  public void layoutChildren(JGoObject childchanged)
  {
  }

  /** The union of the bounds of the children; the current bounds when there are none. */
  public Rectangle computeBoundingRect()
  {
    Rectangle r = null;
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next) {
      if (r == null)
        r = new Rectangle(pos.obj.getBoundingRect());
      else
        r.add(pos.obj.getBoundingRect());
    }
    return (r == null ? new Rectangle(getBoundingRect()) : r);
  }

  /** Move or scale the children along with this area's bounds. */
  protected void geometryChange(Rectangle prevRect)
  {
    Rectangle r = getBoundingRect();
    if (isEmpty() || prevRect.equals(r))
      return;
    myMovingChildren = true;
    if (prevRect.width == r.width && prevRect.height == r.height) {
      int dx = r.x - prevRect.x, dy = r.y - prevRect.y;
      for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next) {
        JGoObject obj = pos.obj;
        obj.setBoundingRect(obj.getLeft() + dx, obj.getTop() + dy, obj.getWidth(), obj.getHeight());
      }
    } else {
      double sx = (prevRect.width == 0 ? 1 : (double)r.width/prevRect.width);
      double sy = (prevRect.height == 0 ? 1 : (double)r.height/prevRect.height);
      for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next) {
        JGoObject obj = pos.obj;
        Rectangle c = obj.getBoundingRect();
        int left = r.x + (int)Math.round((c.x - prevRect.x)*sx);
        int top = r.y + (int)Math.round((c.y - prevRect.y)*sy);
        obj.setBoundingRect(left, top, (int)Math.round(c.width*sx), (int)Math.round(c.height*sy));
      }
    }
    myMovingChildren = false;
    if (!isInitializing())
      layoutChildren(null);
  }

  void ownerAttached(boolean attached)
  {
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next)
      pos.obj.ownerAttached(attached);
  }

  /** A child's bounds changed: lay out the other children and fit the bounds to them. */
  void childGeometryChange(JGoObject child)
  {
    if (myMovingChildren)
      return;
    // a change made by layoutChildren itself does not start another layout
    if (!isInitializing() && !myLayingOut) {
      myLayingOut = true;
      try {
        layoutChildren(child);
      } finally {
        myLayingOut = false;
      }
    }
    setBoundsInternal(computeBoundingRect());
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle clip = g.getClipBounds();
    Rectangle r = new Rectangle();
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next) {
      JGoObject obj = pos.obj;
      if (!obj.isVisible())
        continue;
      r.setBounds(obj.getBoundingRect());
      obj.expandRectByPenWidth(r);
      if (clip == null || r.intersects(clip))
        obj.paint(g, view);
    }
  }

  public boolean isPointInObj(Point p)
  {
    if (!isVisible())
      return false;
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next) {
      if (pos.obj.isVisible() && pos.obj.isPointInObj(p))
        return true;
    }
    return false;
  }

  public void expandRectByPenWidth(Rectangle rect)
  {
    Rectangle r = new Rectangle();
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next) {
      r.setBounds(pos.obj.getBoundingRect());
      pos.obj.expandRectByPenWidth(r);
      rect.add(r);
    }
  }

  /**
   * Move the top-level objects of the collection from where they are into this area.
   * Links stay where they are. Returns the objects that were moved.
   */
  public JGoObjectSimpleCollection addCollection(JGoObjectSimpleCollection coll, boolean reparentLinks, JGoLayer linksLayer)
  {
    JGoObjList moved = new JGoObjList();
    for (JGoListPosition pos = coll.getFirstObjectPos(); pos != null; pos = coll.getNextObjectPosAtTop(pos)) {
      JGoObject obj = coll.getObjectAtPos(pos);
      if (obj == this || isChildOf(obj) || moved.findObject(obj) != null)
        continue;
      moved.addObjectAtTail(obj);
    }
    for (JGoListPosition pos = moved.getFirstObjectPos(); pos != null; pos = pos.next) {
      JGoObject obj = pos.obj;
      JGoObjectCollection owner = obj.getOwner();
      if (owner != null)
        JGoDocument.moveOut(owner, obj, getDocument());
      addObjectAtTail(obj);
    }
    return moved;
  }

  // ---------------------------------------------------------------- the collection

  public int getNumObjects() { return myObjects.getNumObjects(); }
  public boolean isEmpty() { return myObjects.isEmpty(); }

  public JGoListPosition addObjectAtHead(JGoObject obj)
  {
    return insertObjectAfter(null, obj);
  }

  public JGoListPosition addObjectAtTail(JGoObject obj)
  {
    return insertObjectBefore(null, obj);
  }

  /** Insert the object before pos (at the tail when pos is null); an object already in this area is moved. */
  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj)
  {
    return insert(pos, obj, true);
  }

  /** Insert the object after pos (at the head when pos is null); an object already in this area is moved. */
  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj)
  {
    return insert(pos, obj, false);
  }

  private JGoListPosition insert(JGoListPosition pos, JGoObject obj, boolean before)
  {
    if (obj == null || obj == this || isChildOf(obj))
      return null;
    if (obj.getParent() == this) {
      if (pos != null && pos.obj == obj)
        return pos;
      // re-ordering within this area
      JGoObject next = myObjects.moveObject(pos, obj, before);
      JGoDocument doc = getDocument();
      if (doc != null)
        doc.fireReorder(obj, this, next);
      return obj.getObjectPos();
    }
    if (obj.getParent() != null || obj.getLayer() != null || obj.getView() != null)
      return null;
    JGoDocument doc = getDocument();
    if (doc != null)
      doc.fireForedateUpdate(JGoDocumentEvent.INSERTED, 0, obj);
    JGoListPosition p = myObjects.insertObject(pos, obj, before);
    obj.setParent(this);
    obj.ownerChange(null, this, obj);
    if (doc != null) {
      doc.fireInsertion(obj, this);
      obj.ownerAttached(true);
    }
    setBoundsInternal(computeBoundingRect());
    return p;
  }

  public void bringObjectToFront(JGoObject obj)
  {
    addObjectAtTail(obj);
  }

  public void sendObjectToBack(JGoObject obj)
  {
    addObjectAtHead(obj);
  }

  public void removeObject(JGoObject obj)
  {
    if (obj != null && obj.getParent() == this)
      removeObjectAtPos(obj.getObjectPos());
  }

  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    if (pos == null || pos.obj.getParent() != this)
      return null;
    JGoObject obj = pos.obj;
    JGoDocument doc = getDocument();
    if (doc != null)
      doc.fireForedateUpdate(JGoDocumentEvent.REMOVED, 0, obj);
    JGoObject next = (pos.next == null ? null : pos.next.obj);
    myObjects.removeObjectAtPos(pos);
    obj.setParent(null);
    obj.ownerChange(this, null, obj);
    if (doc != null) {
      doc.fireRemoval(obj, this, next);
      obj.ownerAttached(false);
    }
    setBoundsInternal(computeBoundingRect());
    return obj;
  }

  public JGoListPosition getFirstObjectPos() { return myObjects.getFirstObjectPos(); }
  public JGoListPosition getLastObjectPos() { return myObjects.getLastObjectPos(); }

  /** The next position of a depth-first walk that goes into child areas and stays inside this one. */
  public JGoListPosition getNextObjectPos(JGoListPosition pos)
  {
    return getNextObjectPos(pos, this);
  }

  /** The next position of a depth-first walk that goes into areas, but not out of the area "within" (if any). */
  static JGoListPosition getNextObjectPos(JGoListPosition pos, JGoArea within)
  {
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    if (obj instanceof JGoArea && !((JGoArea)obj).isEmpty())
      return ((JGoArea)obj).getFirstObjectPos();
    while (pos.next == null) {
      JGoArea parent = obj.getParent();
      if (parent == null || parent == within) return null;
      pos = parent.getObjectPos();
      obj = parent;
    }
    return pos.next;
  }

  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) { return myObjects.getNextObjectPos(pos); }
  public JGoListPosition getPrevObjectPos(JGoListPosition pos) { return myObjects.getPrevObjectPos(pos); }
  public JGoObject getObjectAtPos(JGoListPosition pos) { return myObjects.getObjectAtPos(pos); }
  public JGoListPosition findObject(JGoObject obj) { return myObjects.findObject(obj); }

  /**
   * A click picks the area when its parts cannot be selected; the click then goes to the part
   * under it (a label that is edited on a single click, say), and on up to this area.
   */
  public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view)
  {
    for (JGoObject part = pickObject(dc, false); part != null && part != this; part = part.getParent()) {
      if (part.doMouseClick(modifiers, dc, vc, view))
        return true;
    }
    return false;
  }

  /** The top-most child at the point: a selectable one if selectableOnly; goes into child areas. */
  public JGoObject pickObject(Point p, boolean selectableOnly)
  {
    return pickObject(getLastObjectPos(), p, selectableOnly);
  }

  /** The first object at the point, walking back from pos; goes into collections. */
  static JGoObject pickObject(JGoListPosition pos, Point p, boolean selectableOnly)
  {
    for (; pos != null; pos = pos.prev) {
      JGoObject obj = pos.obj;
      if (!obj.isVisible() || !obj.isPointInObj(p))
        continue;
      if (obj instanceof JGoObjectCollection) {
        JGoObject picked = ((JGoObjectCollection)obj).pickObject(p, selectableOnly);
        if (picked != null)
          return picked;
      }
      if (!selectableOnly || obj.isSelectable())
        return obj;
    }
    return null;
  }

  // ---------------------------------------------------------------- XML

  /** The children, each in its own group inside this area's group. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoArea", jGoElementGroup);
    for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = pos.next) {
      DomElement group = svgDoc.createElement("g");
      jGoElementGroup.appendChild(group);
      pos.obj.SVGWriteObject(svgDoc, group);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  /** The bounds and flags are read first, while the area is empty; then the children join it. */
  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
      svgDoc.SVGTraverseChildren(jGoDoc, svgElement, this, false);
    }
    return svgElement.getNextSibling();
  }

  private JGoObjList myObjects = new JGoObjList(true);
  transient boolean myMovingChildren = false;
  private transient boolean myLayingOut = false;
}
