package com.elvivan.jgo;

/**
 * An object with a text label.
 */
public interface JGoLabeledPart
{
  public String getText();
  public void setText(String s);
  public JGoText getLabel();
}
