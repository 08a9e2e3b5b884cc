package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.JGoSubGraph;

// a subgraph with a label, as Demo1 puts on the canvas
public class TestSubGraph extends JGoSubGraph
{
  public TestSubGraph(String s)
  {
    super(s);
  }
}
