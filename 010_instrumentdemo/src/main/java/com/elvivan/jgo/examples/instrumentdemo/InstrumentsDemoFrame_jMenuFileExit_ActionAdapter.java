/*
 * Passes each menu ActionEvent, unchanged, to the frame's jMenuFileExit_actionPerformed method, so
 * the exit logic stays in the frame.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstrumentsDemoFrame_jMenuFileExit_ActionAdapter implements ActionListener
{
  /**
   * Set by the constructor; every event goes to this frame.
   */
  InstrumentsDemoFrame adaptee;

  InstrumentsDemoFrame_jMenuFileExit_ActionAdapter( InstrumentsDemoFrame adaptee )
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed( ActionEvent e )
  {
    adaptee.jMenuFileExit_actionPerformed( e );
  }
}
