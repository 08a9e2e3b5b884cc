package com.elvivan.jgo.layout;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Moves each of the document's nodes (the top-level objects that hold ports) to a random
 * place inside the given bounds; moving a node moves its links.
 *
 * The layout makes no transaction of its own: callers bracket performLayout with the
 * document's startTransaction and endTransaction so that a single undo reverts it.
 */
public class JGoRandomAutoLayout
{
  /**
   * @param doc the document whose nodes are moved
   * @param minX the least left edge of a node
   * @param maxX the greatest right edge of a node
   * @param minY the least top edge of a node
   * @param maxY the greatest bottom edge of a node
   */
  public JGoRandomAutoLayout(JGoDocument doc, int minX, int maxX, int minY, int maxY)
  {
    myDocument = doc;
    myMinX = minX;
    myMaxX = maxX;
    myMinY = minY;
    myMaxY = maxY;
  }

  public void performLayout()
  {
    ArrayList nodes = JGoLayeredDigraphAutoLayout.getNodes(myDocument);
    for (int i = 0; i < nodes.size(); i++) {
      JGoObject obj = (JGoObject)nodes.get(i);
      // a node larger than the bounds, or bounds given the wrong way round, leave the node at
      // the least corner
      int x = myMinX + myRandom.nextInt(Math.max(1, myMaxX - myMinX - obj.getWidth() + 1));
      int y = myMinY + myRandom.nextInt(Math.max(1, myMaxY - myMinY - obj.getHeight() + 1));
      obj.setTopLeft(x, y);
    }
  }


  protected JGoDocument myDocument;
  protected int myMinX;
  protected int myMaxX;
  protected int myMinY;
  protected int myMaxY;
  private Random myRandom = new Random();
}
