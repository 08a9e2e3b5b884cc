package com.elvivan.jgo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Test support: presses OK in the evaluation "Credits" dialog that every new
 * JGoView shows, as a user would. Tests call install() once, on the thread that
 * runs SWT (the test JVM has one Display); a timer then looks for the dialog
 * while its modal loop runs.
 */
public final class CreditsDialogCloser implements Runnable
{
  private static CreditsDialogCloser closer = null;

  private final Display display;

  private CreditsDialogCloser(Display display)
  {
    this.display = display;
  }

  public static synchronized void install()
  {
    if (closer != null)
      return;
    closer = new CreditsDialogCloser(Display.getDefault());
    closer.display.timerExec(20, closer);
  }

  public void run()
  {
    for (Shell s : display.getShells())
      if ("Credits".equals(s.getText()) && s.isVisible())
        for (Control c : s.getChildren())
          if (c instanceof Button && "OK".equals(((Button)c).getText()))
            c.notifyListeners(SWT.Selection, new Event());
    display.timerExec(20, this);
  }
}
