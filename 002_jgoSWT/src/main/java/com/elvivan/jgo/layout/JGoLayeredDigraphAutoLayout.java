package com.elvivan.jgo.layout;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Lays out the nodes of a document's directed graph in layers.
 *
 * The nodes are the document's top-level objects that hold ports; a link from a port of one
 * node to a port of another is an edge.  Every edge points from an earlier layer to a later one, except the
 * edges that must be turned round to break cycles.  The nodes of each layer are ordered to
 * reduce crossings, the layers are placed one after the other along the direction, layer
 * spacing apart, and the nodes within a layer column spacing apart.
 *
 * The layout makes no transaction of its own: callers bracket performLayout with the
 * document's startTransaction and endTransaction so that a single undo reverts it.
 */
public class JGoLayeredDigraphAutoLayout
{
  /**
   * Creates a layout of the document's graph with the default settings: layers and columns
   * 30 apart, layers running right, cycles broken from the sources, sources pulled towards
   * their successors, depth-first initial order and four aggressive crossing reduction passes.
   */
  public JGoLayeredDigraphAutoLayout(JGoDocument doc)
  {
    this(doc, 30, 30, 3, 1, 2, 1, 4, 1);
  }

  /**
   * Creates a layout of the document's graph.
   *
   * @param doc the document whose nodes are moved
   * @param layerSpacing the gap between one layer and the next
   * @param columnSpacing the gap between neighbouring nodes of a layer
   * @param directionOption which way the links point: 0 up, 1 down, 2 left, 3 right
   * @param cycleRemoveOption where the depth-first search that breaks cycles starts:
   *        0 at the nodes in document order, 1 at the nodes without incoming links first
   * @param layeringOption 0 puts every node as early as its predecessors allow, 1 as late as
   *        its successors allow, 2 as early, then pulls each node without predecessors up to
   *        the layer before its earliest successor
   * @param initializeOption the order of a layer before crossing reduction: 0 document order,
   *        1 depth-first order
   * @param iterations how many times crossing reduction sweeps down and up the layers
   * @param aggressiveOption above 0, each sweep is followed by swapping neighbouring nodes of
   *        a layer while that removes crossings
   */
  public JGoLayeredDigraphAutoLayout(JGoDocument doc, int layerSpacing, int columnSpacing,
                                     int directionOption, int cycleRemoveOption,
                                     int layeringOption, int initializeOption, int iterations,
                                     int aggressiveOption)
  {
    myDocument = doc;
    myLayerSpacing = layerSpacing;
    myColumnSpacing = columnSpacing;
    myDirectionOption = directionOption;
    myCycleRemoveOption = cycleRemoveOption;
    myLayeringOption = layeringOption;
    myInitializeOption = initializeOption;
    myIterations = iterations;
    myAggressiveOption = aggressiveOption;
  }

  public void setDirectionOption(int directionOption) { myDirectionOption = directionOption; }
  public void setLayerSpacing(int layerSpacing) { myLayerSpacing = layerSpacing; }
  public void setColumnSpacing(int columnSpacing) { myColumnSpacing = columnSpacing; }

  /**
   * Moves the document's nodes into layers; moving a node moves its links.
   */
  public void performLayout()
  {
    collectGraph();
    if (myNodes.size() == 0)
      return;
    removeCycles();
    assignLayers();
    orderLayers();
    placeNodes();
  }

  /** The outermost object that holds obj: a subgraph is laid out as one node with its contents. */
  static JGoObject getNode(JGoObject obj)
  {
    while (obj.getParent() != null)
      obj = obj.getParent();
    return obj;
  }

  /**
   * The document's nodes: the outermost objects that hold ports, in document order.
   */
  static ArrayList getNodes(JGoDocument doc)
  {
    ArrayList nodes = new ArrayList();
    JGoListPosition pos = doc.getFirstObjectPos();
    while (pos != null) {
      JGoObject obj = doc.getObjectAtPos(pos);
      pos = doc.getNextObjectPos(pos);
      if (obj instanceof JGoPort && !nodes.contains(getNode(obj)))
        nodes.add(getNode(obj));
    }
    return nodes;
  }

  /**
   * Finds the nodes and, through their ports' links, the edges between them.
   */
  protected void collectGraph()
  {
    myNodes = getNodes(myDocument);
    HashMap index = new HashMap();
    for (int i = 0; i < myNodes.size(); i++)
      index.put(myNodes.get(i), Integer.valueOf(i));
    int n = myNodes.size();
    mySucc = new ArrayList[n];
    myPred = new ArrayList[n];
    for (int i = 0; i < n; i++) {
      mySucc[i] = new ArrayList();
      myPred[i] = new ArrayList();
    }
    JGoListPosition pos = myDocument.getFirstObjectPos();
    while (pos != null) {
      JGoObject obj = myDocument.getObjectAtPos(pos);
      pos = myDocument.getNextObjectPos(pos);
      if (!(obj instanceof JGoPort))
        continue;
      JGoPort port = (JGoPort)obj;
      Integer from = (Integer)index.get(getNode(port));
      // only the link's own end counts, so each link is seen once
      JGoListPosition lpos = port.getFirstLinkPos();
      while (lpos != null) {
        JGoLink link = port.getLinkAtPos(lpos);
        lpos = port.getNextLinkPos(lpos);
        if (link.getFromPort() != port || link.getToPort() == null)
          continue;
        Integer to = (Integer)index.get(getNode(link.getToPort()));
        if (to != null && !from.equals(to) &&
            !mySucc[from.intValue()].contains(to)) {
          mySucc[from.intValue()].add(to);
          myPred[to.intValue()].add(from);
        }
      }
    }
  }

  /**
   * Turns round the edges that close a cycle, found by a depth-first search, and keeps the
   * reverse of the order in which the search finishes the nodes: a topological order.
   */
  protected void removeCycles()
  {
    int n = myNodes.size();
    myState = new int[n];
    myFinished = new ArrayList();
    myVisited = new ArrayList();
    if (myCycleRemoveOption == 1) {
      for (int i = 0; i < n; i++) {
        if (myPred[i].size() == 0)
          visit(i);
      }
    }
    for (int i = 0; i < n; i++) {
      if (myState[i] == 0)
        visit(i);
    }
  }

  private void visit(int v)
  {
    myState[v] = 1;  // on the search path
    myVisited.add(Integer.valueOf(v));
    Object[] succ = mySucc[v].toArray();
    for (int i = 0; i < succ.length; i++) {
      int w = ((Integer)succ[i]).intValue();
      if (myState[w] == 1) {
        // this edge closes a cycle: it now runs from w to v
        mySucc[v].remove(succ[i]);
        myPred[w].remove(Integer.valueOf(v));
        if (!mySucc[w].contains(Integer.valueOf(v))) {
          mySucc[w].add(Integer.valueOf(v));
          myPred[v].add(succ[i]);
        }
      } else if (myState[w] == 0) {
        visit(w);
      }
    }
    myState[v] = 2;  // done
    myFinished.add(0, Integer.valueOf(v));
  }

  /**
   * Gives each node a layer, later than the layers of all its predecessors.
   */
  protected void assignLayers()
  {
    int n = myNodes.size();
    myLayer = new int[n];
    int numLayers = 1;
    if (myLayeringOption == 1) {
      // as late as possible: count the layers each node needs after it
      for (int k = n-1; k >= 0; k--) {
        int v = ((Integer)myFinished.get(k)).intValue();
        for (int i = 0; i < mySucc[v].size(); i++)
          myLayer[v] = Math.max(myLayer[v], myLayer[((Integer)mySucc[v].get(i)).intValue()] + 1);
        numLayers = Math.max(numLayers, myLayer[v] + 1);
      }
      for (int v = 0; v < n; v++)
        myLayer[v] = numLayers - 1 - myLayer[v];
    } else {
      // as early as possible
      for (int k = 0; k < n; k++) {
        int v = ((Integer)myFinished.get(k)).intValue();
        for (int i = 0; i < myPred[v].size(); i++)
          myLayer[v] = Math.max(myLayer[v], myLayer[((Integer)myPred[v].get(i)).intValue()] + 1);
        numLayers = Math.max(numLayers, myLayer[v] + 1);
      }
      if (myLayeringOption == 2) {
        for (int v = 0; v < n; v++) {
          if (myPred[v].size() > 0 || mySucc[v].size() == 0)
            continue;
          int first = numLayers;
          for (int i = 0; i < mySucc[v].size(); i++)
            first = Math.min(first, myLayer[((Integer)mySucc[v].get(i)).intValue()]);
          myLayer[v] = first - 1;
        }
      }
    }
    myLayers = new ArrayList[numLayers];
    for (int k = 0; k < numLayers; k++)
      myLayers[k] = new ArrayList();
    for (int k = 0; k < n; k++) {
      int v = (myInitializeOption == 1 ? ((Integer)myVisited.get(k)).intValue() : k);
      myLayers[myLayer[v]].add(Integer.valueOf(v));
    }
  }

  /**
   * Reduces crossings by sorting each layer by the mean position of the node's neighbours in
   * the layers before it (sweeping down) or after it (sweeping up).
   */
  protected void orderLayers()
  {
    for (int it = 0; it < myIterations; it++) {
      for (int k = 1; k < myLayers.length; k++)
        sortLayer(k, myPred);
      for (int k = myLayers.length-2; k >= 0; k--)
        sortLayer(k, mySucc);
      if (myAggressiveOption > 0) {
        for (int k = 0; k < myLayers.length; k++)
          transposeLayer(k);
      }
    }
  }

  private void sortLayer(int k, ArrayList[] neighbours)
  {
    ArrayList layer = myLayers[k];
    int size = layer.size();
    double[] keys = new double[size];
    for (int i = 0; i < size; i++) {
      int v = ((Integer)layer.get(i)).intValue();
      keys[i] = i;
      if (neighbours[v].size() > 0) {
        double sum = 0;
        for (int j = 0; j < neighbours[v].size(); j++)
          sum += position(((Integer)neighbours[v].get(j)).intValue());
        keys[i] = sum / neighbours[v].size();
      }
    }
    // a stable insertion sort keeps the order of nodes with equal keys
    for (int i = 1; i < size; i++) {
      double key = keys[i];
      Object v = layer.get(i);
      int j = i - 1;
      while (j >= 0 && keys[j] > key) {
        keys[j+1] = keys[j];
        layer.set(j+1, layer.get(j));
        j--;
      }
      keys[j+1] = key;
      layer.set(j+1, v);
    }
  }

  private void transposeLayer(int k)
  {
    ArrayList layer = myLayers[k];
    boolean improved = true;
    while (improved) {
      improved = false;
      for (int i = 0; i+1 < layer.size(); i++) {
        int u = ((Integer)layer.get(i)).intValue();
        int w = ((Integer)layer.get(i+1)).intValue();
        if (crossings(w, u) < crossings(u, w)) {
          layer.set(i, Integer.valueOf(w));
          layer.set(i+1, Integer.valueOf(u));
          improved = true;
        }
      }
    }
  }

  /**
   * The crossings between the edges of u and those of w when u lies before w in their layer.
   */
  private int crossings(int u, int w)
  {
    int count = 0;
    ArrayList[][] sides = { { myPred[u], myPred[w] }, { mySucc[u], mySucc[w] } };
    for (int s = 0; s < 2; s++) {
      for (int i = 0; i < sides[s][0].size(); i++) {
        for (int j = 0; j < sides[s][1].size(); j++) {
          if (position(((Integer)sides[s][0].get(i)).intValue()) >
              position(((Integer)sides[s][1].get(j)).intValue()))
            count++;
        }
      }
    }
    return count;
  }

  private int position(int v)
  {
    return myLayers[myLayer[v]].indexOf(Integer.valueOf(v));
  }

  /**
   * Places the layers one after the other along the direction and centres each layer's nodes
   * across it, starting at the top left corner of the nodes' present bounds.
   */
  protected void placeNodes()
  {
    // direction options 0 up, 1 down, 2 left, 3 right
    boolean horizontal = (myDirectionOption == 2 || myDirectionOption == 3);
    boolean reversed = (myDirectionOption == 0 || myDirectionOption == 2);
    Rectangle bounds = null;
    int[] depth = new int[myLayers.length];    // extent of a layer along the direction
    int[] breadth = new int[myLayers.length];  // extent of a layer across it
    int maxBreadth = 0;
    for (int k = 0; k < myLayers.length; k++) {
      for (int i = 0; i < myLayers[k].size(); i++) {
        Rectangle r = node(k, i).getBoundingRect();
        bounds = (bounds == null ? JGoObject.copyRect(r) : bounds.union(r));
        depth[k] = Math.max(depth[k], horizontal ? r.width : r.height);
        breadth[k] += (horizontal ? r.height : r.width) + (i > 0 ? myColumnSpacing : 0);
      }
      maxBreadth = Math.max(maxBreadth, breadth[k]);
    }
    int total = -myLayerSpacing;
    for (int k = 0; k < myLayers.length; k++)
      total += depth[k] + myLayerSpacing;
    int along = 0;
    for (int k = 0; k < myLayers.length; k++) {
      int start = (reversed ? total - along - depth[k] : along);
      int across = (maxBreadth - breadth[k]) / 2;
      for (int i = 0; i < myLayers[k].size(); i++) {
        JGoObject obj = node(k, i);
        Rectangle r = obj.getBoundingRect();
        if (horizontal) {
          obj.setTopLeft(bounds.x + start + (depth[k] - r.width) / 2, bounds.y + across);
          across += r.height + myColumnSpacing;
        } else {
          obj.setTopLeft(bounds.x + across, bounds.y + start + (depth[k] - r.height) / 2);
          across += r.width + myColumnSpacing;
        }
      }
      along += depth[k] + myLayerSpacing;
    }
  }

  private JGoObject node(int k, int i)
  {
    return (JGoObject)myNodes.get(((Integer)myLayers[k].get(i)).intValue());
  }


  protected JGoDocument myDocument;
  protected int myLayerSpacing;
  protected int myColumnSpacing;
  protected int myDirectionOption;
  protected int myCycleRemoveOption;
  protected int myLayeringOption;
  protected int myInitializeOption;
  protected int myIterations;
  protected int myAggressiveOption;

  // the graph being laid out: nodes, edges by node index, search state, layers
  protected ArrayList myNodes;
  protected ArrayList[] mySucc;
  protected ArrayList[] myPred;
  private int[] myState;
  private ArrayList myFinished;
  private ArrayList myVisited;
  protected int[] myLayer;
  protected ArrayList[] myLayers;
}
