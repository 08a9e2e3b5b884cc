package com.elvivan.jgo.examples.sampleapp;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Starts the sample application: creates Frame1, sizes it and shows it centred on the screen.
 */
public class SampleApp {
  boolean packFrame = false;

  //Construct the application
  public SampleApp() {
    Frame1 frame = new Frame1();
    // Validates frames that have preset sizes; packs frames that have useful preferred size
    // information, e.g. from their layout.
    if (packFrame) {
      frame.pack();
    }
    else {
      frame.validate();
    }
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }

  //Main method
  public static void main(String[] args) {
    new SampleApp();
  }
}
