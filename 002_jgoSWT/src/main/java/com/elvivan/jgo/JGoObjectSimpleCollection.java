package com.elvivan.jgo;

/**
 * A read-only sequence of JGoObjects that can be walked with JGoListPositions.
 */
public interface JGoObjectSimpleCollection
{
  public int getNumObjects();
  public boolean isEmpty();
  public JGoListPosition getFirstObjectPos();
  public JGoListPosition getLastObjectPos();
  /** The next position in a depth-first walk that goes into collections. */
  public JGoListPosition getNextObjectPos(JGoListPosition pos);
  /** The next position at the top level, skipping the parts of collections. */
  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos);
  public JGoListPosition getPrevObjectPos(JGoListPosition pos);
  public JGoObject getObjectAtPos(JGoListPosition pos);
}
