/*
 * Checks the layered and random automatic layouts on small graphs of basic nodes. graph builds a
 * fresh document on every call, places the nodes at scattered, partly overlapping spots and links
 * them by index pairs; each test then runs a layout and measures the resulting positions.
 */
package com.elvivan.jgo.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;

import java.awt.Rectangle;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class AutoLayoutTest
{
  /**
   * Set by graph, so each call starts from an empty document.
   */
  private JGoDocument doc;

  /** Adds count nodes, scattered, and a link for each {from, to} pair. */
  private JGoBasicNode[] graph(int count, int[][] links)
  {
    doc = new JGoDocument();
    JGoBasicNode[] n = new JGoBasicNode[count];
    for (int i = 0; i < count; i++) {
      n[i] = new JGoBasicNode("n");
      // Node i starts at 300-40i, 50*(i%3), e.g. node 4 at 140,50, so the nodes run right to left
      // and the layout has to move them.
      n[i].setTopLeft(300 - 40*i, 50*(i % 3));
      doc.addObjectAtTail(n[i]);
    }
    for (int i = 0; i < links.length; i++)
      doc.addObjectAtTail(new JGoLink(n[links[i][0]].getPort(), n[links[i][1]].getPort()));
    return n;
  }

  @Test
  void layeredLayoutPutsChainAndTreeInLayersRunningRight()
  {
    // a chain 0-1-2 and a tree 3-(4,5), 4-6; first the sample app's settings, then the Flower's
    int[][] links = { {0, 1}, {1, 2}, {3, 4}, {3, 5}, {4, 6} };
    for (int config = 0; config < 2; config++) {
      JGoBasicNode[] n = graph(7, links);
      int spacing = (config == 0 ? 10 : 30);
      if (config == 0) {
        JGoLayeredDigraphAutoLayout layout = new JGoLayeredDigraphAutoLayout(doc);
        layout.setDirectionOption(3);
        layout.setLayerSpacing(10);
        layout.setColumnSpacing(10);
        layout.performLayout();
      } else {
        new JGoLayeredDigraphAutoLayout(doc, 30, 30, 3, 1, 2, 1, 4, 1).performLayout();
      }
      // Along every link the target must sit exactly one node width plus the spacing to the right
      // of its source, so the layers run left to right; this assumes every node shares node 0's
      // width.
      for (int i = 0; i < links.length; i++)
        assertEquals(n[0].getWidth() + spacing,
                     n[links[i][1]].getLeft() - n[links[i][0]].getLeft());
      // After layout no two nodes may overlap.
      for (int i = 0; i < n.length; i++)
        for (int j = i+1; j < n.length; j++)
          assertFalse(n[i].getBoundingRect().intersects(n[j].getBoundingRect()));
    }
  }

  @Test
  void layeredLayoutBreaksCycle()
  {
    JGoBasicNode[] n = graph(3, new int[][] { {0, 1}, {1, 2}, {2, 0} });
    new JGoLayeredDigraphAutoLayout(doc, 30, 30, 3, 1, 2, 1, 4, 1).performLayout();
    HashSet lefts = new HashSet();
    for (int i = 0; i < n.length; i++)
      lefts.add(Integer.valueOf(n[i].getLeft()));
    // Three different lefts mean the cycle 0-1-2-0 was broken and each node was given its own
    // layer.
    assertEquals(3, lefts.size());
  }

  @Test
  void randomLayoutKeepsNodesInBounds()
  {
    JGoBasicNode[] n = graph(6, new int[][] { {0, 1} });
    new JGoRandomAutoLayout(doc, 100, 400, 50, 300).performLayout();
    for (int i = 0; i < n.length; i++)
      assertTrue(new Rectangle(100, 50, 300, 250).contains(n[i].getBoundingRect()));
    // bounds too small for a node leave it at their least corner
    new JGoRandomAutoLayout(doc, 10, 12, 20, 22).performLayout();
    assertEquals(10, n[0].getLeft());
    assertEquals(20, n[0].getTop());
  }
}
