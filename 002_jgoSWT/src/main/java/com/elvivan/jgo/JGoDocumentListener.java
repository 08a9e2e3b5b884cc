/*
 * Callback interface through which a JGoDocument reports its changes.
 */
package com.elvivan.jgo;

import java.util.EventListener;

public interface JGoDocumentListener extends EventListener
{
  public void documentChanged(JGoDocumentEvent evt);
}
