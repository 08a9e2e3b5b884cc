package com.elvivan.jgo.examples;

import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoText;

import java.awt.Color;

/**
 * A Comment is a note: a text of one or more lines, separated by newlines,
 * on a light yellow background.
 */
public class Comment extends JGoArea
{
  /** Constructs an empty Comment, for copying. */
  public Comment()
  {
    super();
  }

  /**
   * Constructs a Comment showing the given text.
   * @param text a String, with a newline between lines
   */
  public Comment(String text)
  {
    super();
    myLabel = new JGoText(text);
    myLabel.setSelectable(false);
    myLabel.setTransparent(false);
    myLabel.setBkColor(myDefaultBkColor);
    addObjectAtTail(myLabel);
  }

  // Support copy / paste
  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment newenv)
  {
    super.copyChildren(newarea, newenv);
    Comment c = (Comment)newarea;
    // The copy refers to its own copied text.
    c.myLabel = (JGoText)newenv.get(myLabel);
  }

  /** Returns the text object showing this note. */
  public JGoText getLabel() { return myLabel; }

  private static Color myDefaultBkColor = new Color(255, 255, 204);

  private JGoText myLabel = null;
}
