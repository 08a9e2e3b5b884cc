/*
 * Routes each ActionEvent it receives to the stored Frame1's OpenItem_actionPerformed method,
 * passing the event unchanged.
 */
package com.elvivan.jgo.examples.sampleapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame1_OpenItem_actionAdapter implements ActionListener {
  Frame1 adaptee;

  Frame1_OpenItem_actionAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.OpenItem_actionPerformed(e);
  }
}
