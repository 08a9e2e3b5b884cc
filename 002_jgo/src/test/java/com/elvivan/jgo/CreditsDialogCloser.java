package com.elvivan.jgo;

import java.awt.Dialog;
import java.awt.Window;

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
        if (w instanceof Dialog && w.isShowing() && "Credits".equals(((Dialog)w).getTitle()))
          w.dispose();
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
