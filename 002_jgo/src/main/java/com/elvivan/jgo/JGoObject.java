package com.elvivan.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * JGoObject is the base class of everything that can be shown in a JGoView:
 * it has a bounding rectangle, a set of behaviour flags, and an owner, which is
 * a parent JGoArea, a document layer, or a view.
 */
public abstract class JGoObject implements JGoXMLSaveRestore, Serializable
{
  // spots: where on an object's bounds a point lies
  public static final int NoSpot = -1;
  public static final int Center = 0;
  public static final int TopLeft = 1;
  public static final int TopCenter = 2;
  public static final int TopRight = 3;
  public static final int RightCenter = 4;
  public static final int BottomRight = 5;
  public static final int BottomCenter = 6;
  public static final int BottomLeft = 7;
  public static final int LeftCenter = 8;

  // the flags of update(...): what changed
  public static final int ChangedGeometry = 1;
  public static final int ChangedVisible = 2;
  public static final int ChangedSelectable = 3;
  public static final int ChangedDraggable = 4;
  public static final int ChangedResizable = 5;
  public static final int ChangedDragsNode = 7;
  public static final int ChangedUpdatePartner = 9;
  public static final int ChangedZOrder = 10;
  public static final int ChangedPen = 100;
  public static final int ChangedBrush = 101;

  // resize events (the phase argument of handleResize)
  public static final int EndResize = 3;

  // bits of getFlags()
  static final int flagVisible = 0x0001;
  static final int flagSelectable = 0x0002;
  static final int flagResizable = 0x0004;
  static final int flagDraggable = 0x0008;
  static final int flagGrabChildSelection = 0x0010;
  static final int flagDragsNode = 0x0020;
  static final int flagSkipsUndoManager = 0x0040;
  static final int flagHasPreviousBounds = 0x0100;
  static final int flagInitializing = 0x0200;
  static final int flagUpdatePartner = 0x0400;

  public JGoObject()
  {
    myBoundingRect = new Rectangle(0, 0, 10, 10);
    myFlags = flagVisible | flagSelectable | flagResizable | flagDraggable;
  }

  public JGoObject(Rectangle rect)
  {
    this();
    myBoundingRect.setBounds(rect);
  }

  public JGoObject(Point location, Dimension size)
  {
    this();
    myBoundingRect.setBounds(location.x, location.y, size.width, size.height);
  }

  // ---------------------------------------------------------------- copying

  /**
   * Make a copy of this object: a new instance of the same class made with its
   * no-argument constructor, with the same bounds and flags.
   */
  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoObject newobj;
    try {
      newobj = (JGoObject)getClass().newInstance();
    } catch (Exception e) {
      throw new IllegalStateException(getClass().getName() + " needs a public no-argument constructor to be copied");
    }
    env.put(this, newobj);
    newobj.myFlags = myFlags & ~flagHasPreviousBounds;
    newobj.myBoundingRect = new Rectangle(myBoundingRect);
    return newobj;
  }

  // ---------------------------------------------------------------- flags

  public int getFlags() { return myFlags; }
  public void setFlags(int flags) { myFlags = flags; }

  public boolean isVisible() { return (myFlags & flagVisible) != 0; }
  public void setVisible(boolean b) { setFlag(flagVisible, b, ChangedVisible); }

  public boolean isSelectable() { return (myFlags & flagSelectable) != 0; }
  public void setSelectable(boolean b) { setFlag(flagSelectable, b, ChangedSelectable); }

  public boolean isResizable() { return (myFlags & flagResizable) != 0; }
  public void setResizable(boolean b) { setFlag(flagResizable, b, ChangedResizable); }

  public boolean isDraggable() { return (myFlags & flagDraggable) != 0; }
  public void setDraggable(boolean b) { setFlag(flagDraggable, b, ChangedDraggable); }

  public boolean isGrabChildSelection() { return (myFlags & flagGrabChildSelection) != 0; }

  public void setDragsNode(boolean b) { setFlag(flagDragsNode, b, ChangedDragsNode); }

  public boolean isSkipsUndoManager() { return (myFlags & flagSkipsUndoManager) != 0; }
  public void setSkipsUndoManager(boolean b)
  {
    if (b) myFlags |= flagSkipsUndoManager; else myFlags &= ~flagSkipsUndoManager;
  }

  /** Whether the changes of this object skip the undo manager: it or one of its parents skips it. */
  boolean skipsUndoManager()
  {
    for (JGoObject obj = this; obj != null; obj = obj.getParent())
      if (obj.isSkipsUndoManager()) return true;
    return false;
  }

  public boolean isInitializing() { return (myFlags & flagInitializing) != 0; }
  public void setInitializing(boolean b)
  {
    if (b) myFlags |= flagInitializing; else myFlags &= ~flagInitializing;
  }

  public boolean isUpdatePartner() { return (myFlags & flagUpdatePartner) != 0; }
  public void setUpdatePartner(boolean b) { setFlag(flagUpdatePartner, b, ChangedUpdatePartner); }

  private static int flagBit(int hint)
  {
    switch (hint) {
      case ChangedVisible: return flagVisible;
      case ChangedSelectable: return flagSelectable;
      case ChangedDraggable: return flagDraggable;
      case ChangedResizable: return flagResizable;
      case ChangedDragsNode: return flagDragsNode;
      case ChangedUpdatePartner: return flagUpdatePartner;
      default: return 0;
    }
  }

  private void setFlag(int bit, boolean b, int hint)
  {
    boolean old = (myFlags & bit) != 0;
    if (old != b) {
      foredate(hint);
      if (b) myFlags |= bit; else myFlags &= ~bit;
      update(hint, old ? 1 : 0, null);
    }
  }

  // ---------------------------------------------------------------- ownership

  public JGoArea getParent() { return myParent; }
  void setParent(JGoArea parent) { myParent = parent; }

  public JGoLayer getLayer() {
    return (myParent != null) ? myParent.getLayer() : myLayer;
  }
  void setLayer(JGoLayer layer) { myLayer = layer; }

  public JGoDocument getDocument()
  {
    JGoLayer layer = getLayer();
    if (layer == null) return null;
    return layer.getDocument();
  }

  public JGoView getView() {
    return (myParent != null) ? myParent.getView() : myView;
  }
  void setView(JGoView view)
  {
    JGoView old = myView;
    if (old != null && old != view)
      old.fireUpdate(4, 0, this);
    myView = view;
    if (view != null)
      view.fireUpdate(4, 0, this);
  }

  /** The collection that holds this object: its parent, its layer or its view. */
  JGoObjectCollection getOwner()
  {
    if (myParent != null) return myParent;
    if (myLayer != null) return myLayer;
    return myView;
  }

  public JGoListPosition getObjectPos() { return myListPos; }
  void setObjectPos(JGoListPosition pos) { myListPos = pos; }

  public boolean isTopLevel() { return myParent == null; }

  /**
   * The object that moves, copies and is deleted as a whole with this one: its outermost
   * ancestor, or the ancestor just inside the nearest JGoSubGraphBase, whose children are
   * objects of their own.
   */
  public JGoObject getTopLevelObject()
  {
    JGoObject obj = this;
    while (obj.getParent() != null && !(obj.getParent() instanceof JGoSubGraphBase))
      obj = obj.getParent();
    return obj;
  }

  public boolean isChildOf(JGoObject obj)
  {
    for (JGoObject p = getParent(); p != null; p = p.getParent())
      if (p == obj) return true;
    return false;
  }

  /** Called when this object (or its top-level object) enters (true) or leaves (false) a document. */
  void ownerAttached(boolean attached)
  {
  }

  /** Called when the owner of this object changes; host is the object that got added or removed. */
  protected void ownerChange(JGoObjectCollection oldOwner, JGoObjectCollection newOwner, JGoObject host)
  {
  }

  // ---------------------------------------------------------------- geometry

  public Rectangle getBoundingRect() { return myBoundingRect; }

  public void setBoundingRect(Rectangle r) { setBoundingRect(r.x, r.y, r.width, r.height); }

  public void setBoundingRect(Point location, Dimension size)
  {
    setBoundingRect(location.x, location.y, size.width, size.height);
  }

  public void setBoundingRect(int left, int top, int width, int height)
  {
    Rectangle r = myBoundingRect;
    if (r.x == left && r.y == top && r.width == width && r.height == height)
      return;
    foredate(ChangedGeometry);
    Rectangle old = new Rectangle(r);
    r.setBounds(left, top, width, height);
    myPrevBoundingRect = old;
    myFlags |= flagHasPreviousBounds;
    geometryChange(old);
    update(ChangedGeometry, 0, old);
    myFlags &= ~flagHasPreviousBounds;
    if (myParent != null)
      myParent.childGeometryChange(this);
  }

  /** Called after the bounding rectangle changed, before the change is reported; prevRect is the old one. */
  protected void geometryChange(Rectangle prevRect)
  {
  }

  /**
   * Set the bounds without moving parts or telling the parent: for a group fitting itself to its parts.
   * The change is reported with 1 as its old int, so that undo and redo set the bounds this way too.
   */
  void setBoundsInternal(Rectangle r)
  {
    if (r.equals(myBoundingRect))
      return;
    foredate(ChangedGeometry);
    Rectangle old = new Rectangle(myBoundingRect);
    myBoundingRect.setBounds(r);
    myPrevBoundingRect = old;
    myFlags |= flagHasPreviousBounds;
    update(ChangedGeometry, 1, old);
    myFlags &= ~flagHasPreviousBounds;
  }

  public boolean hasPreviousBounds() { return (myFlags & flagHasPreviousBounds) != 0; }
  public Rectangle getPreviousBoundingRect() { return myPrevBoundingRect; }

  public int getLeft() { return myBoundingRect.x; }
  public int getTop() { return myBoundingRect.y; }
  public int getWidth() { return myBoundingRect.width; }
  public int getHeight() { return myBoundingRect.height; }

  public void setLeft(int x) { setBoundingRect(x, getTop(), getWidth(), getHeight()); }
  public void setWidth(int w) { setBoundingRect(getLeft(), getTop(), w, getHeight()); }
  public void setHeight(int h) { setBoundingRect(getLeft(), getTop(), getWidth(), h); }

  public Point getTopLeft() { return new Point(getLeft(), getTop()); }
  public void setTopLeft(int x, int y) { setBoundingRect(x, y, getWidth(), getHeight()); }

  public Dimension getSize() { return new Dimension(getWidth(), getHeight()); }
  public void setSize(int w, int h) { setBoundingRect(getLeft(), getTop(), w, h); }
  public void setSize(Dimension d) { setSize(d.width, d.height); }

  /** The anchor point of this object: its top-left corner. */
  public Point getLocation() { return getLocation(null); }
  public Point getLocation(Point result) { return getSpotLocation(TopLeft, result); }
  public void setLocation(int x, int y) { setSpotLocation(TopLeft, x, y); }
  public void setLocation(Point p) { setLocation(p.x, p.y); }

  /** The point of the bounds at the given spot (0 centre, 1 top-left, 2 top-centre, ... clockwise, 8 left-centre). */
  public Point getSpotLocation(int spot)
  {
    return getSpotLocation(spot, null);
  }

  public Point getSpotLocation(int spot, Point result)
  {
    if (result == null) result = new Point();
    Rectangle r = myBoundingRect;
    int x = r.x, y = r.y;
    switch (spot) {
      case TopLeft: break;
      case TopCenter: x += r.width/2; break;
      case TopRight: x += r.width; break;
      case RightCenter: x += r.width; y += r.height/2; break;
      case BottomRight: x += r.width; y += r.height; break;
      case BottomCenter: x += r.width/2; y += r.height; break;
      case BottomLeft: y += r.height; break;
      case LeftCenter: y += r.height/2; break;
      default: x += r.width/2; y += r.height/2; break;
    }
    result.x = x;
    result.y = y;
    return result;
  }

  /** Move this object so that its given spot lies at (x, y). */
  public void setSpotLocation(int spot, int x, int y)
  {
    Point p = getSpotLocation(spot, null);
    setTopLeft(getLeft() + x - p.x, getTop() + y - p.y);
  }

  public void setSpotLocation(int spot, Point p) { setSpotLocation(spot, p.x, p.y); }

  /** Move this object so that its spot lies at the other object's spot. */
  public void setSpotLocation(int spot, JGoObject obj, int otherSpot)
  {
    setSpotLocation(spot, obj.getSpotLocation(otherSpot, null));
  }

  public boolean isPointInObj(Point p)
  {
    Rectangle r = new Rectangle(myBoundingRect);
    expandRectByPenWidth(r);
    return r.contains(p.x, p.y);
  }

  /** Grow the rectangle so that what this object paints lies inside it. */
  public void expandRectByPenWidth(Rectangle rect)
  {
  }

  public static Rectangle copyRect(Rectangle r)
  {
    return new Rectangle(r.x, r.y, r.width, r.height);
  }

  public static void growRect(Rectangle r, int w, int h)
  {
    r.x -= w;
    r.y -= h;
    r.width += 2*w;
    r.height += 2*h;
  }

  // ---------------------------------------------------------------- painting

  public void paint(Graphics2D g, JGoView view)
  {
  }

  // ---------------------------------------------------------------- selection

  public JGoObject redirectSelection() { return this; }

  public void showSelectionHandles(JGoSelection selection)
  {
    selection.deleteHandles(this);
    if (!isResizable()) {
      selection.createBoundingHandle(this);
      return;
    }
    Rectangle r = getBoundingRect();
    int x1 = r.x, x2 = r.x + r.width/2, x3 = r.x + r.width;
    int y1 = r.y, y2 = r.y + r.height/2, y3 = r.y + r.height;
    selection.createResizeHandle(this, x1, y1, TopLeft, true);
    selection.createResizeHandle(this, x2, y1, TopCenter, true);
    selection.createResizeHandle(this, x3, y1, TopRight, true);
    selection.createResizeHandle(this, x3, y2, RightCenter, true);
    selection.createResizeHandle(this, x3, y3, BottomRight, true);
    selection.createResizeHandle(this, x2, y3, BottomCenter, true);
    selection.createResizeHandle(this, x1, y3, BottomLeft, true);
    selection.createResizeHandle(this, x1, y2, LeftCenter, true);
  }

  public void hideSelectionHandles(JGoSelection selection)
  {
    selection.deleteHandles(this);
  }

  protected void gainedSelection(JGoSelection selection)
  {
    showSelectionHandles(selection);
  }

  protected void lostSelection(JGoSelection selection)
  {
    hideSelectionHandles(selection);
  }

  /**
   * Interactive resize through the handle of the given type. Phase 1 starts,
   * 2 continues and 3 ends the gesture; returns the rectangle the view shows as an outline,
   * or null when this object resized itself.
   */
  protected Rectangle handleResize(Graphics2D g, JGoView view, Rectangle origRect, Point newPoint,
                                   int whichHandle, int event, int minWidth, int minHeight)
  {
    Rectangle r = computeResize(origRect, newPoint, whichHandle, minWidth, minHeight);
    if (event == EndResize)
      setBoundingRect(r);
    return r;
  }

  /** The bounds that result from dragging the given handle to newPoint. */
  protected Rectangle computeResize(Rectangle origRect, Point newPoint, int whichHandle, int minWidth, int minHeight)
  {
    int left = origRect.x, top = origRect.y;
    int right = left + origRect.width, bottom = top + origRect.height;
    int minW = Math.max(minWidth, 0), minH = Math.max(minHeight, 0);
    // the handle's side or corner follows the point; the opposite side stays
    if (whichHandle == TopLeft || whichHandle == LeftCenter || whichHandle == BottomLeft)
      left = Math.min(newPoint.x, right - minW);
    if (whichHandle == TopRight || whichHandle == RightCenter || whichHandle == BottomRight)
      right = Math.max(newPoint.x, left + minW);
    if (whichHandle == TopLeft || whichHandle == TopCenter || whichHandle == TopRight)
      top = Math.min(newPoint.y, bottom - minH);
    if (whichHandle == BottomLeft || whichHandle == BottomCenter || whichHandle == BottomRight)
      bottom = Math.max(newPoint.y, top + minH);
    return new Rectangle(left, top, right - left, bottom - top);
  }

  // ---------------------------------------------------------------- mouse

  public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view) { return false; }
  public boolean doMouseDblClick(int modifiers, Point dc, Point vc, JGoView view) { return false; }
  public boolean doUncapturedMouseMove(int flags, Point dc, Point vc, JGoView view) { return false; }

  public String getToolTipText() { return null; }

  // ---------------------------------------------------------------- changes and undo

  /**
   * Report a change of this object: to its view if it is a view object, otherwise
   * to its document, which records it for undo. oldInt and oldVal are the previous value.
   */
  protected void update(int flag, int oldInt, Object oldVal)
  {
    JGoView view = getView();
    if (view != null) {
      view.fireUpdate(3, flag, this);
      return;
    }
    JGoDocument doc = getDocument();
    if (doc != null)
      doc.fireUpdate(JGoDocumentEvent.CHANGED, flag, this, oldInt, oldVal);
  }

  /** Tell the document, before a change, that this object is about to change. */
  protected void foredate(int flag)
  {
    JGoDocument doc = getDocument();
    if (doc != null && getView() == null)
      doc.fireForedateUpdate(JGoDocumentEvent.CHANGED, flag, this);
  }

  /** Called when a partner object (for example a link's label) changed. */
  protected void partnerUpdate(JGoObject partner, int hint, int flag, Object oldVal)
  {
  }

  /** Store the current value for the change described by the edit, so that redo can restore it. */
  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      case ChangedGeometry:
        e.setNewValue(new Rectangle(getBoundingRect()));
        break;
      default:
        if (flagBit(e.getFlags()) != 0)
          e.setNewValueBoolean((myFlags & flagBit(e.getFlags())) != 0);
        break;
    }
  }

  /** Restore the old (undo) or the new (redo) value of the change described by the edit. */
  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      case ChangedGeometry: {
        Rectangle r = (Rectangle)e.getValue(undo);
        // redone, an area's parts are already where its move put them, by their own earlier records
        if (r != null && (e.getValueInt(true) != 0 || (!undo && this instanceof JGoArea)))
          setBoundsInternal(r);
        else if (r != null)
          setBoundingRect(r);
        break; }
      default:
        if (flagBit(e.getFlags()) != 0)
          setFlag(flagBit(e.getFlags()), e.getValueBoolean(undo), e.getFlags());
        break;
    }
  }

  // ---------------------------------------------------------------- XML

  /**
   * Write this object into its group element: each class writes its own JGo class element
   * (and, with SVG output, the SVG elements that draw it) and then lets its superclass write;
   * JGoObject's element, the last one, holds the bounds and flags.
   */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoObject", jGoElementGroup);
      svgDoc.registerObject(this, jGoClass);
      jGoClass.setAttribute("left", Integer.toString(getLeft()));
      jGoClass.setAttribute("top", Integer.toString(getTop()));
      jGoClass.setAttribute("width", Integer.toString(getWidth()));
      jGoClass.setAttribute("height", Integer.toString(getHeight()));
      jGoClass.setAttribute("flags", Integer.toString(myFlags & ~(flagHasPreviousBounds | flagInitializing)));
    }
  }

  /**
   * Read this object from its group element, given its class's JGo class element, and
   * return the node after the group, where reading goes on. The bounds are set as they
   * were written, without geometryChange, since the subclasses' state read with them
   * already fits them.
   */
  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      String id = jGoChildElement.getAttribute("id");
      if (id.length() > 0)
        svgDoc.registerTag(id, this);
      myFlags = Integer.parseInt(jGoChildElement.getAttribute("flags")) | (myFlags & flagInitializing);
      myBoundingRect.setBounds(Integer.parseInt(jGoChildElement.getAttribute("left")),
                               Integer.parseInt(jGoChildElement.getAttribute("top")),
                               Integer.parseInt(jGoChildElement.getAttribute("width")),
                               Integer.parseInt(jGoChildElement.getAttribute("height")));
    }
    return svgElement.getNextSibling();
  }

  public void SVGUpdateReference(String attr, Object referencedObject)
  {
  }

  private int myFlags;
  private Rectangle myBoundingRect;
  private transient Rectangle myPrevBoundingRect;
  private JGoArea myParent;
  private JGoLayer myLayer;
  private transient JGoView myView;
  private transient JGoListPosition myListPos;
}
