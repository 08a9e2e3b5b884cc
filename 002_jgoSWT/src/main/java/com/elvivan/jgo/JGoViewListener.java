/*
 * Receives the JGoViewEvents that a JGoView reports for changes and user actions.
 */
package com.elvivan.jgo;

import java.util.EventListener;

public interface JGoViewListener extends EventListener
{
  /**
   * Tell the kind of event apart by evt.getHint().
   */
  public void viewChanged(JGoViewEvent evt);
}
