package com.elvivan.jgo.layout;

import com.elvivan.jgo.JGoDocument;

/**
 * Places the nodes of a document at random points of a rectangle.
 */
public class JGoRandomAutoLayout
{
  public JGoRandomAutoLayout(JGoDocument doc, int minX, int maxX, int minY, int maxY)
  {
    myDocument = doc;
  }

  public void performLayout()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoDocument myDocument;
}
