package com.elvivan.jgo;

/**
 * A view that shows a document of sample objects to drag into other views.
 */
public class JGoPalette extends JGoView
{
  public JGoPalette()
  {
    super();
  }

  public void layoutItems()
  {
    throw new UnsupportedOperationException("skeleton");
  }
}
