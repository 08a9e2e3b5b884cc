package com.elvivan.jgo;

/**
 * The base of nodes that hold other nodes and links.
 */
public class JGoSubGraphBase extends JGoArea
{
  public JGoSubGraphBase()
  {
    super();
  }
}
