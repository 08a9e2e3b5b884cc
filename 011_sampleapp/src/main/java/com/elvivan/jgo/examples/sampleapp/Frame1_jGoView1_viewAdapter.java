/*
 * Routes each JGoViewEvent from viewChanged to the stored Frame1's jGoView1_viewChanged method,
 * passing the event unchanged.
 */
package com.elvivan.jgo.examples.sampleapp;

import com.elvivan.jgo.JGoViewEvent;
import com.elvivan.jgo.JGoViewListener;

class Frame1_jGoView1_viewAdapter implements JGoViewListener {
  Frame1 adaptee;

  Frame1_jGoView1_viewAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void viewChanged(JGoViewEvent e) {
    adaptee.jGoView1_viewChanged(e);
  }
}
