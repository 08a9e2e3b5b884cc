package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.UIManager;

/**
 * The application class of the instruments demo: it builds the main frame,
 * centres it on the screen and shows it.
 */
public class InstrumentDemo {
  //Construct the application
  public InstrumentDemo() {
    InstrumentsDemoFrame frame = new InstrumentsDemoFrame();
    //Validate frames that have preset sizes
    frame.validate();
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
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    new InstrumentDemo();
  }
}
