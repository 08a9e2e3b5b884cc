package com.elvivan.jgo.layout;

import com.elvivan.jgo.JGoDocument;

/**
 * Arranges the nodes of a directed graph in layers.
 */
public class JGoLayeredDigraphAutoLayout
{
  public JGoLayeredDigraphAutoLayout(JGoDocument doc)
  {
    myDocument = doc;
  }

  public JGoLayeredDigraphAutoLayout(JGoDocument doc, int layerSpacing, int columnSpacing, int directionOption,
                                     int cycleRemoveOption, int layeringOption, int initializeOption,
                                     int iterations, int aggressiveOption)
  {
    myDocument = doc;
  }

  public void setDirectionOption(int i)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setLayerSpacing(int i)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void setColumnSpacing(int i)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public void performLayout()
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoDocument myDocument;
}
