package com.elvivan.jgo;

import java.awt.Dialog;
import java.awt.Window;
import javax.swing.SwingUtilities;

/**
 * Test support: closes the evaluation "Credits" dialog that every new
 * JGoView shows, as a user would click OK. Tests call install() once
 * before they create a view; a daemon thread then watches for the dialog.
 */
public final class CreditsDialogCloser implements Runnable
{
  private static Thread watcher = null;

  private CreditsDialogCloser() {}

  public static synchronized void install()
  {
    if (watcher != null)
      return;
    watcher = new Thread(new CreditsDialogCloser(), "Credits dialog closer");
    watcher.setDaemon(true);
    watcher.start();
  }

  public void run()
  {
    while (true) {
      for (Window w : Window.getWindows()) {
        // A modal dialog closed before its show() has entered the modal loop would leave that
        // show() blocked for good, so the dialog is closed only once a modal loop is running.
        if (w instanceof Dialog && w.isShowing() && "Credits".equals(((Dialog)w).getTitle())
            && modalLoopRunning())
          SwingUtilities.invokeLater(w::dispose);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private static boolean modalLoopRunning()
  {
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
      for (StackTraceElement e : stack)
        if (e.getClassName().equals("java.awt.WaitDispatchSupport") && e.getMethodName().equals("enter"))
          return true;
    return false;
  }
}
