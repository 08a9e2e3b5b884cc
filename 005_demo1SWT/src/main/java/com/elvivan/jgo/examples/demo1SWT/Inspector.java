package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.JGoObject;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A single window, shared by the whole program, that lists the properties of
 * one JGoObject (the primary selection): each bean property with a getter,
 * with its current value. inspect chooses the object and shows the window;
 * refresh reads the values again.
 */
public class Inspector {
  private static Inspector myInspector = null;

  private JGoObject myObject = null;
  private Shell myShell;
  private Table myTable;

  private Inspector(Display display, Shell parent) {
    myShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
    myShell.setText("Inspector");
    myShell.setLayout(new FillLayout());
    myTable = new Table(myShell, SWT.BORDER | SWT.FULL_SELECTION);
    myTable.setHeaderVisible(true);
    new TableColumn(myTable, SWT.NONE).setText("Property");
    new TableColumn(myTable, SWT.NONE).setText("Value");
    // closing the window hides it, so that it can be shown again
    myShell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent e) {
        e.doit = false;
        myShell.setVisible(false);
      }
    });
    myShell.setSize(300, 400);
  }

  /** The window, or null before the first call of inspect. */
  public static Composite getInspector() {
    if (myInspector == null || myInspector.myShell.isDisposed()) return null;
    return myInspector.myShell;
  }

  /** Show the properties of the given object (none when it is null). */
  public static void inspect(Display display, Shell parent, JGoObject obj) {
    if (getInspector() == null)
      myInspector = new Inspector(display, parent);
    myInspector.myObject = obj;
    myInspector.updateValues();
    if (!myInspector.myShell.isVisible())
      myInspector.myShell.open();
  }

  /** Read the inspected object's values again, when the window is shown. */
  public static void refresh() {
    if (getInspector() != null && getInspector().isVisible())
      myInspector.updateValues();
  }

  void updateValues() {
    myTable.removeAll();
    if (myObject == null) {
      myShell.setText("Inspector");
      return;
    }
    myShell.setText("Inspector: " + myObject.getClass().getName());
    try {
      for (PropertyDescriptor prop : Introspector.getBeanInfo(myObject.getClass(), Object.class).getPropertyDescriptors()) {
        try {
          if (prop.getReadMethod() != null)
            new TableItem(myTable, SWT.NONE).setText(new String[] {prop.getName(), String.valueOf(prop.getReadMethod().invoke(myObject))});
        } catch (Exception e) {
          // a property that cannot be read is left out
        }
      }
    } catch (IntrospectionException e) {
      e.printStackTrace();
    }
    for (int i = 0; i < myTable.getColumnCount(); i++)
      myTable.getColumn(i).pack();
  }
}
