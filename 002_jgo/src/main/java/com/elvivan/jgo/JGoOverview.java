package com.elvivan.jgo;

/**
 * A small view that shows all of another view's document, and which part of it that view shows.
 */
public class JGoOverview extends JGoView
{
  public JGoOverview()
  {
    super();
  }

  public JGoView getObserved() { return myObserved; }
  public void setObserved(JGoView view)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoView myObserved;
}
