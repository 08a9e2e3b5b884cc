package com.elvivan.jgo;

import java.io.Serializable;

/**
 * A position in a list of JGoObjects: one node of the list, holding the object
 * and the links to its neighbours.
 */
public final class JGoListPosition implements Serializable
{
  JGoListPosition(JGoObject obj)
  {
    this.obj = obj;
  }

  JGoObject obj;
  JGoListPosition next;
  JGoListPosition prev;
}
