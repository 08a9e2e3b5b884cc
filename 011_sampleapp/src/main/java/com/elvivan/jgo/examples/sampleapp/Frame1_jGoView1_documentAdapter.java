/*
 * Routes each JGoDocumentEvent from documentChanged to the stored Frame1's
 * jGoView1_documentChanged method, passing the event unchanged.
 */
package com.elvivan.jgo.examples.sampleapp;

import com.elvivan.jgo.JGoDocumentEvent;
import com.elvivan.jgo.JGoDocumentListener;

class Frame1_jGoView1_documentAdapter implements JGoDocumentListener {
  Frame1 adaptee;

  Frame1_jGoView1_documentAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void documentChanged(JGoDocumentEvent e) {
    adaptee.jGoView1_documentChanged(e);
  }
}
