/*
 * Builds a non-resizable About dialog with three stacked labels above an OK button. jbInit builds
 * it during construction and pack sizes it to fit. OK and the window's close box both call cancel,
 * which disposes the dialog.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Help | About box of the instruments demo. OK or the close box disposes it.
 */
public class InstrumentsDemoFrame_AboutBox extends JDialog implements ActionListener {

  JPanel panel1 = new JPanel();
  JPanel insetsPanel1 = new JPanel();
  JPanel insetsPanel2 = new JPanel();
  JButton button1 = new JButton();
  JLabel label1 = new JLabel();
  JLabel label2 = new JLabel();
  JLabel label3 = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  GridLayout gridLayout1 = new GridLayout();
  String product = "Instruments Demo";
  String version = "1.0";
  String comments = "Meters, gauges, a clock and tanks built from graduated scales and indicators.";

  public InstrumentsDemoFrame_AboutBox(Frame parent) {
    super(parent);
    // Enables window events, so processWindowEvent sees the close box even without a registered
    // WindowListener.
    enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch(Exception e) {
      // A failure in jbInit is only printed; the dialog is still packed with whatever was added.
      e.printStackTrace();
    }
    pack();
  }

  //Component initialization
  private void jbInit() throws Exception  {
    this.setTitle("About");
    setResizable(false);
    panel1.setLayout(borderLayout1);
    // Three rows in one column, one for each label.
    gridLayout1.setRows(3);
    gridLayout1.setColumns(1);
    insetsPanel2.setLayout(gridLayout1);
    // Empty border of 10 on the top, 60 on the left, 10 on the bottom and 10 on the right.
    insetsPanel2.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 10));
    label1.setText(product);
    label2.setText("Version " + version);
    label3.setText(comments);
    button1.setText("OK");
    button1.addActionListener(this);
    insetsPanel2.add(label1, null);
    insetsPanel2.add(label2, null);
    insetsPanel2.add(label3, null);
    insetsPanel1.add(button1, null);
    panel1.add(insetsPanel2, BorderLayout.CENTER);
    panel1.add(insetsPanel1, BorderLayout.SOUTH);
    this.getContentPane().add(panel1, null);
    // Enter presses OK.
    getRootPane().setDefaultButton(button1);
  }

  //Overridden so the close box disposes the dialog
  protected void processWindowEvent(WindowEvent e) {
    // Disposes first, then still passes the event to the default handling.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    super.processWindowEvent(e);
  }

  //Close the dialog
  void cancel() {
    dispose();
  }

  //Close the dialog on a button event
  public void actionPerformed(ActionEvent e) {
    // Only button1 registers this listener; the check keeps other sources from closing the dialog.
    if (e.getSource() == button1) {
      cancel();
    }
  }
}
