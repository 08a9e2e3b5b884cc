package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.CreditsDialogCloser;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Run in a separate JVM by InstrumentsDemoFrameTest: opens the frame, then
 * ends the program by File > Exit ("menu") or by Ctrl+Q on a view ("key").
 * If the program is still running 30 seconds later it exits with status 3.
 */
public class ExitProbe {
  public static void main(String[] args) throws Exception {
    CreditsDialogCloser.install();
    final InstrumentsDemoFrame frame = new InstrumentsDemoFrame();
    final boolean menu = args[0].equals("menu");
    SwingUtilities.invokeLater(() -> {
      frame.setVisible(true);
      if (menu)
        frame.jMenuFileExit.doClick();
      else
        frame.jGoSpecial.dispatchEvent(new KeyEvent(frame.jGoSpecial, KeyEvent.KEY_PRESSED, 0,
            InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Q, KeyEvent.CHAR_UNDEFINED));
    });
    Thread.sleep(30000);
    System.exit(3);
  }
}
