/*
 * Passes each menu ActionEvent, unchanged, to the frame's jMenuCut_actionPerformed method, so the
 * cut logic stays in the frame.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstrumentsDemoFrame_jMenuCut_actionAdapter implements ActionListener{
  /**
   * Set by the constructor; every event goes to this frame.
   */
  InstrumentsDemoFrame adaptee;
  InstrumentsDemoFrame_jMenuCut_actionAdapter(InstrumentsDemoFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuCut_actionPerformed(e);
  }
}
