/*
 * Forwards only key presses to the stored Frame1's jGoView1_keyPressed; other key events keep
 * KeyAdapter's empty handlers.
 */
package com.elvivan.jgo.examples.sampleapp;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class Frame1_jGoView1_keyAdapter extends KeyAdapter {
  Frame1 adaptee;

  Frame1_jGoView1_keyAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void keyPressed(KeyEvent e) {
    adaptee.jGoView1_keyPressed(e);
  }
}
