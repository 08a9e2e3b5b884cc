package com.elvivan.jgo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;

/**
 * Test support: drives SWT programs as a user would, with mouse, key and menu events
 * sent to their controls, and answers their native GTK dialogs. Call from the thread
 * that runs SWT (the test JVM has one Display).
 */
public final class UserEvents
{
  private UserEvents() {}

  private static String message = null;

  /** Chooses the menu bar's item of the given text (without its '&' and accelerator). */
  public static void menu(Shell shell, String text)
  {
    for (MenuItem top : shell.getMenuBar().getItems())
      for (MenuItem item : top.getMenu().getItems())
        if (item.getText().replace("&", "").split("\t")[0].equals(text)) {
          item.notifyListeners(SWT.Selection, new Event());
          settle();
          return;
        }
    throw new IllegalArgumentException("no menu item " + text);
  }

  /** Presses a key: its key code, its character and the modifier keys held. */
  public static void key(Control c, int code, char ch, int state)
  {
    Event e = new Event();
    e.keyCode = code;
    e.character = ch;
    e.stateMask = state;
    c.notifyListeners(SWT.KeyDown, e);
    settle();
  }

  /** Presses and releases a key on the real keyboard: the focused control gets it as from a user. */
  public static void press(int code)
  {
    Event e = new Event();
    e.type = SWT.KeyDown;
    e.keyCode = code;
    Display.getDefault().post(e);
    e.type = SWT.KeyUp;
    Display.getDefault().post(e);
    settle();
  }

  public static void mouse(Control c, int type, Point p, int state, int count)
  {
    mouse(c, type, p, 1, state, count);
  }

  /** A mouse event of the given button (1 the left one, 3 the right one). */
  public static void mouse(Control c, int type, Point p, int button, int state, int count)
  {
    Event e = new Event();
    e.x = p.x;
    e.y = p.y;
    e.button = button;
    e.stateMask = state;
    e.count = count;
    c.notifyListeners(type, e);
  }

  public static void click(Control c, Point p, int state)
  {
    mouse(c, SWT.MouseDown, p, state, 1);
    mouse(c, SWT.MouseUp, p, state | SWT.BUTTON1, 1);
    settle();
  }

  public static void rightClick(Control c, Point p)
  {
    mouse(c, SWT.MouseDown, p, 3, 0, 1);
    mouse(c, SWT.MouseUp, p, 3, SWT.BUTTON3, 1);
    settle();
  }

  public static void doubleClick(Control c, Point p)
  {
    click(c, p, 0);
    mouse(c, SWT.MouseDown, p, 0, 2);
    mouse(c, SWT.MouseUp, p, SWT.BUTTON1, 2);
  }

  /** Press at from, move there in two steps and let go, with the given keys held. */
  public static void drag(Control c, Point from, Point to, int state)
  {
    mouse(c, SWT.MouseDown, from, state, 1);
    mouse(c, SWT.MouseMove, new Point((from.x + to.x)/2, (from.y + to.y)/2), state | SWT.BUTTON1, 0);
    mouse(c, SWT.MouseMove, to, state | SWT.BUTTON1, 0);
    mouse(c, SWT.MouseUp, to, state | SWT.BUTTON1, 1);
    settle();
  }

  /** The colour the control shows at the point. */
  public static RGB pixel(Control c, Point p)
  {
    ImageData data = shown(c);
    return data.palette.getRGB(data.getPixel(p.x, p.y));
  }

  private static ImageData shown(Control c)
  {
    Image image = new Image(c.getDisplay(), c.getSize().x, c.getSize().y);
    GC gc = new GC(c);
    gc.copyArea(image, 0, 0);
    gc.dispose();
    ImageData data = image.getImageData();
    image.dispose();
    return data;
  }

  /** Whether the control shows something darker than light gray (a text, a line) in the rectangle, as painted so far. */
  public static boolean showsDark(Control c, Rectangle r)
  {
    ImageData data = shown(c);
    r = r.intersection(c instanceof Scrollable ? ((Scrollable)c).getClientArea() : new Rectangle(0, 0, data.width, data.height));
    for (int x = r.x; x < r.x + r.width; x++)
      for (int y = r.y; y < r.y + r.height; y++) {
        RGB rgb = data.palette.getRGB(data.getPixel(x, y));
        if (rgb.red + rgb.green + rgb.blue < 450)
          return true;
      }
    return false;
  }

  /** Runs the event loop for a tenth of a second, so that pending work and painting are done. */
  public static void settle()
  {
    Display display = Display.getDefault();
    long end = System.currentTimeMillis() + 100;
    while (System.currentTimeMillis() < end)
      if (!display.readAndDispatch()) {
        display.timerExec(5, () -> {});
        display.sleep();
      }
  }

  /** Runs the action, which opens a GTK dialog of the given type, gives it the response, and says whether it came. */
  public static boolean answer(String type, int response, Runnable action)
  {
    Display display = Display.getDefault();
    boolean[] seen = { false };
    display.timerExec(50, new Runnable() {
      public void run() {
        long dialog = gtkDialog(type);
        if (dialog == 0) {
          display.timerExec(50, this);
          return;
        }
        seen[0] = true;
        if (type.equals("GtkMessageDialog")) {
          long[] p = new long[1];
          OS.g_object_get(dialog, Converter.wcsToMbcs("secondary-text", true), p, 0);
          message = cString(p[0]);
        }
        OS.g_signal_emit_by_name(dialog, Converter.wcsToMbcs("response", true), response);
      }
    });
    action.run();
    settle();
    return seen[0];
  }

  /** The message of the last message box that {@link #answer} answered. */
  public static String message()
  {
    return message;
  }

  /** The shown GTK window of the given type (GtkMessageDialog, GtkFileChooserDialog...), or 0. */
  public static long gtkDialog(String type)
  {
    long found = 0;
    long list = GTK.gtk_window_list_toplevels();
    for (long l = list; l != 0; l = OS.g_list_next(l)) {
      long w = OS.g_list_data(l);
      if (type.equals(cString(OS.G_OBJECT_TYPE_NAME(w))) && GTK.gtk_widget_get_visible(w))
        found = w;
    }
    OS.g_list_free(list);
    return found;
  }

  public static String cString(long p)
  {
    byte[] b = new byte[C.strlen(p)];
    C.memmove(b, p, b.length);
    return new String(b);
  }
}
