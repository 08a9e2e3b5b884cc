package com.elvivan.jgo;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;

/**
 * What the paint methods draw on: the SWT graphics context and the device it
 * paints on.
 */
public class Graphics2D
{
  public Graphics2D(GC gc, Device device)
  {
    GC = gc;
    Device = device;
  }

  public GC GC;
  public Device Device;
}
