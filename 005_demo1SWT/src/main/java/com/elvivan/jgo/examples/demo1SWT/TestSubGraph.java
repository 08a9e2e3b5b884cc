package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.JGoSubGraph;

// a subgraph with a label, as Demo1 puts on the canvas
public class TestSubGraph extends JGoSubGraph
{
  // reading a saved document makes each object through its class's no-argument constructor
  public TestSubGraph()
  {
    super();
  }

  public TestSubGraph(String s)
  {
    super(s);
  }
}
