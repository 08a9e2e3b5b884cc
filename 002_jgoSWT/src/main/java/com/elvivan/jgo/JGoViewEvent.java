package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;
import java.util.EventObject;

/**
 * A change in a JGoView, or a user action in it, told to its JGoViewListeners.
 */
public class JGoViewEvent extends EventObject
{
  /** The view scrolled, or it or its document changed. */
  public static final int UPDATE_ALL = 1;
  public static final int SELECTION_GAINED = 20;
  public static final int SELECTION_LOST = 21;
  public static final int CLICKED = 22;
  public static final int DOUBLE_CLICKED = 23;
  public static final int BACKGROUND_CLICKED = 24;
  public static final int BACKGROUND_DOUBLE_CLICKED = 25;
  public static final int SELECTION_MOVED = 26;
  public static final int SELECTION_COPIED = 27;
  public static final int LINK_CREATED = 31;
  /** Before and after a run of selection changes. */
  public static final int SELECTION_STARTING = 37;
  public static final int SELECTION_FINISHED = 38;

  public JGoViewEvent(JGoView source, int hint, int flags, Object value, Point viewPt, Point docPt, int modifiers)
  {
    super(source);
    myHint = hint;
    myFlags = flags;
    myValue = value;
    myViewPoint = viewPt;
    myDocPoint = docPt;
    myModifiers = modifiers;
  }

  public JGoView getView() { return (JGoView)getSource(); }

  public int getHint() { return myHint; }
  public void setHint(int h) { myHint = h; }
  public int getFlags() { return myFlags; }
  public void setFlags(int f) { myFlags = f; }
  public Object getValue() { return myValue; }
  public void setValue(Object v) { myValue = v; }
  public JGoObject getJGoObject() { return (myValue instanceof JGoObject) ? (JGoObject)myValue : null; }
  public Point getPointDocCoords() { return myDocPoint; }
  public void setViewPoint(Point p) { myViewPoint = p; }
  public void setDocPoint(Point p) { myDocPoint = p; }
  /** The SWT state mask of the event: keyboard modifiers and mouse buttons (SWT.BUTTON3, ...). */
  public int getModifiers() { return myModifiers; }
  public void setModifiers(int m) { myModifiers = m; }

  private int myHint;
  private int myFlags;
  private Object myValue;
  private Point myViewPoint;
  private Point myDocPoint;
  private int myModifiers;
}
