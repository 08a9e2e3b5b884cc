package com.elvivan.jgo.examples.sampleapp;

/**
 * Starts the sample application: creates Frame1, which sets its own size, and shows it
 * centred on the screen.
 */
public class SampleApp {

  //Construct the application
  public SampleApp() {
    Frame1 frame = new Frame1();
    frame.validate();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  //Main method
  public static void main(String[] args) {
    new SampleApp();
  }
}
