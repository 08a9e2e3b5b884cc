package com.elvivan.jgo.svg;

import com.elvivan.jgo.DomDoc;

/**
 * The default JGo XML (SVG) document implementation.
 */
public class DefaultDocument extends DomDoc
{
  public DefaultDocument()
  {
    super();
  }
}
