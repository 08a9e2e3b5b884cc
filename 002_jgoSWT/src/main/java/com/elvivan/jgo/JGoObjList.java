package com.elvivan.jgo;

import java.io.Serializable;

/**
 * A doubly linked list of JGoObjects, in painting order (head first).
 * When the list owns its objects (the flag given to the constructor),
 * each object remembers its position in it.
 */
public class JGoObjList implements JGoObjectSimpleCollection, Serializable
{
  public JGoObjList()
  {
    this(false);
  }

  public JGoObjList(boolean owner)
  {
    myOwner = owner;
  }

  public int getNumObjects() { return myCount; }

  public boolean isEmpty() { return myCount == 0; }

  public JGoListPosition addObjectAtHead(JGoObject obj)
  {
    return insertObjectAfter(null, obj);
  }

  public JGoListPosition addObjectAtTail(JGoObject obj)
  {
    return insertObjectBefore(null, obj);
  }

  /** Insert before pos; a null pos appends at the tail. */
  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj)
  {
    JGoListPosition p = new JGoListPosition(obj);
    JGoListPosition prev = (pos == null ? myTail : pos.prev);
    p.prev = prev;
    p.next = pos;
    if (prev == null) myHead = p; else prev.next = p;
    if (pos == null) myTail = p; else pos.prev = p;
    myCount++;
    if (myOwner) obj.setObjectPos(p);
    return p;
  }

  /** Insert after pos; a null pos inserts at the head. */
  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj)
  {
    return insertObjectBefore(pos == null ? myHead : pos.next, obj);
  }

  /** Insert before pos (at the tail when null) or after pos (at the head when null). */
  JGoListPosition insertObject(JGoListPosition pos, JGoObject obj, boolean before)
  {
    return before ? insertObjectBefore(pos, obj) : insertObjectAfter(pos, obj);
  }

  /** Move an object of this list before or after pos; returns the object that followed it before. */
  JGoObject moveObject(JGoListPosition pos, JGoObject obj, boolean before)
  {
    JGoListPosition old = findObject(obj);
    JGoObject next = (old.next == null ? null : old.next.obj);
    removeObjectAtPos(old);
    insertObject(pos, obj, before);
    return next;
  }

  public JGoListPosition getFirstObjectPos() { return myHead; }

  public JGoListPosition getLastObjectPos() { return myTail; }

  public JGoListPosition getNextObjectPos(JGoListPosition pos) { return pos == null ? null : pos.next; }

  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) { return pos == null ? null : pos.next; }

  public JGoListPosition getPrevObjectPos(JGoListPosition pos) { return pos == null ? null : pos.prev; }

  public JGoObject getObjectAtPos(JGoListPosition pos) { return pos == null ? null : pos.obj; }

  public JGoListPosition findObject(JGoObject obj)
  {
    for (JGoListPosition p = myHead; p != null; p = p.next)
      if (p.obj == obj) return p;
    return null;
  }

  /** Remove the object at pos; returns it, or null when pos is null. */
  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    if (pos == null) return null;
    if (pos.prev == null) myHead = pos.next; else pos.prev.next = pos.next;
    if (pos.next == null) myTail = pos.prev; else pos.next.prev = pos.prev;
    pos.prev = null;
    pos.next = null;
    myCount--;
    JGoObject obj = pos.obj;
    if (myOwner && obj.getObjectPos() == pos) obj.setObjectPos(null);
    return obj;
  }

  public JGoObject removeObject(JGoObject obj)
  {
    return removeObjectAtPos(findObject(obj));
  }

  private boolean myOwner;
  private JGoListPosition myHead;
  private JGoListPosition myTail;
  private int myCount;
}
