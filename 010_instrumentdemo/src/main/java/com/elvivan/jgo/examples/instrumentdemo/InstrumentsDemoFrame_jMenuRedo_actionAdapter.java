/*
 * Passes each menu ActionEvent, unchanged, to the frame's jMenuRedo_actionPerformed method, so the
 * redo logic stays in the frame.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// classes that handle action and change events
class InstrumentsDemoFrame_jMenuRedo_actionAdapter implements ActionListener
{
  /**
   * Set by the constructor; every redo event is delivered to this frame.
   */
  InstrumentsDemoFrame adaptee;

  InstrumentsDemoFrame_jMenuRedo_actionAdapter( InstrumentsDemoFrame adaptee )
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed( ActionEvent e )
  {
    adaptee.jMenuRedo_actionPerformed( e );
  }
}
