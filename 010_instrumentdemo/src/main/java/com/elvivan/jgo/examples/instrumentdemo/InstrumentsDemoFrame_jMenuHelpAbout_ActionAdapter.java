/*
 * Passes each menu ActionEvent, unchanged, to the frame's jMenuHelpAbout_actionPerformed method,
 * so the about-box logic stays in the frame.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstrumentsDemoFrame_jMenuHelpAbout_ActionAdapter implements ActionListener{
  /**
   * Set by the constructor; every event goes to this frame.
   */
  InstrumentsDemoFrame adaptee;
  InstrumentsDemoFrame_jMenuHelpAbout_ActionAdapter(InstrumentsDemoFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuHelpAbout_actionPerformed(e);
  }
}
