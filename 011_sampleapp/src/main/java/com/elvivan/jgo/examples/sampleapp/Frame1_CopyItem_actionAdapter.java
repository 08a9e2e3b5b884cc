/*
 * Routes each ActionEvent it receives to the stored Frame1's CopyItem_actionPerformed method,
 * passing the event unchanged.
 */
package com.elvivan.jgo.examples.sampleapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame1_CopyItem_actionAdapter implements ActionListener {
  Frame1 adaptee;

  Frame1_CopyItem_actionAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.CopyItem_actionPerformed(e);
  }
}
