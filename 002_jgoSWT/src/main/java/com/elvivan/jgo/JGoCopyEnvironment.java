package com.elvivan.jgo;

import java.util.HashMap;

/**
 * The map from original objects to their copies during one copy operation.
 */
public class JGoCopyEnvironment extends HashMap
{
  public JGoCopyEnvironment()
  {
    super();
  }
}
