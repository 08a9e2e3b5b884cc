package com.elvivan.jgo;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * What the paint methods draw on: the SWT graphics context and the device it
 * paints on.
 */
public class Graphics2D
{
  public Graphics2D(GC gc, Device device, Rectangle clip)
  {
    GC = gc;
    Device = device;
    Clip = clip;
  }

  public GC GC;
  public Device Device;
  /**
   * The part being painted, in document coordinates. Under the view's Transform,
   * GC.getClipping() answers the device's pixels, while GC.setClipping takes this.
   */
  public Rectangle Clip;
}
