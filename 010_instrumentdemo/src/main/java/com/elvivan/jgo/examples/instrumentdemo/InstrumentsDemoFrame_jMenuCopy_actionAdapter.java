/*
 * Passes each menu ActionEvent, unchanged, to the frame's jMenuCopy_actionPerformed method, so the
 * copy logic stays in the frame.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstrumentsDemoFrame_jMenuCopy_actionAdapter implements ActionListener{
  /**
   * Set by the constructor; every event goes to this frame.
   */
  InstrumentsDemoFrame adaptee;
  InstrumentsDemoFrame_jMenuCopy_actionAdapter(InstrumentsDemoFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuCopy_actionPerformed(e);
  }
}
