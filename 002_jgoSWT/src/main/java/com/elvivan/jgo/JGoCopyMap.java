package com.elvivan.jgo;

/**
 * A JGoCopyEnvironment for copying objects outside of a document's own copying,
 * such as an item of a palette that becomes part of a new node.
 */
public class JGoCopyMap extends JGoCopyEnvironment
{
  public JGoCopyMap()
  {
    super();
  }
}
