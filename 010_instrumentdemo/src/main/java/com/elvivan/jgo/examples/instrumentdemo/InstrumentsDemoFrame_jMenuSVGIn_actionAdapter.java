/*
 * Passes each ActionEvent it receives, unchanged, to the frame's jMenuSVGIn_actionPerformed
 * method. The frame is fixed at construction and never replaced.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstrumentsDemoFrame_jMenuSVGIn_actionAdapter implements ActionListener {
  InstrumentsDemoFrame adaptee;
  InstrumentsDemoFrame_jMenuSVGIn_actionAdapter(InstrumentsDemoFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuSVGIn_actionPerformed(e);
  }
}
