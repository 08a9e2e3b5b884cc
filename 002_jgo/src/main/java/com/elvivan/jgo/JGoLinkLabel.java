package com.elvivan.jgo;

/**
 * A text that labels a JGoLabeledLink and keeps its place on the link.
 */
public class JGoLinkLabel extends JGoText
{
  public JGoLinkLabel()
  {
    super();
  }

  public JGoLinkLabel(String s)
  {
    super(s);
  }
}
