package com.elvivan.jgo;

/**
 * A link with labels at its start, middle and end.
 */
public class JGoLabeledLink extends JGoLink
{
  public JGoLabeledLink()
  {
    super();
  }

  public JGoLabeledLink(JGoPort from, JGoPort to)
  {
    super(from, to);
  }

  public JGoObject getFromLabel() { return myFromLabel; }
  public void setFromLabel(JGoObject label)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject getMidLabel() { return myMidLabel; }
  public void setMidLabel(JGoObject label)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  public JGoObject getToLabel() { return myToLabel; }
  public void setToLabel(JGoObject label)
  {
    throw new UnsupportedOperationException("skeleton");
  }

  private JGoObject myFromLabel;
  private JGoObject myMidLabel;
  private JGoObject myToLabel;
}
