package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.JGoBasicNode;

import org.eclipse.swt.graphics.Point;

/**
 * This is an example use of the JGoBasicNode class.
 * <p>
 * This subclass is an example of how can override the <code>computeMove</code> method
 * to restrict the movement of the node.  In this example the node can only move
 * between two x-coordinates.
 */
public class LimitedNode extends JGoBasicNode {

  /**
   * Creates a LimitedNode with no label.
   */
  public LimitedNode() {
    super();
  }

  /**
   * Creates a LimitedNode with the specified <code>text</code> for its label.
   * @param text           the text for the label
   */
  public LimitedNode(String text) {
    super(text);
  }


  /**
   * Make sure that the horizontal motion is limited between x=50 and x=500.
   */
  public Point computeMove(int oldx, int oldy, int x, int y, Point copy) {
    // A null copy gets a fresh Point; otherwise the given Point is filled in and returned.
    if (copy == null) copy = new Point(0,0);
    // Only x is clamped to 50..500, so x=20 gives 50 and x=700 gives 500; y is passed through
    // unchanged.
    if (x < 50) copy.x = 50;
    else if (x > 500) copy.x = 500;
    else copy.x = x;
    copy.y = y;
    return copy;
  }
}
