package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.JGoObject;

import java.awt.BorderLayout;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A single dialog, shared by the whole program, that lists the properties of
 * one JGoObject (the primary selection): each bean property with a getter,
 * with its current value. inspect chooses the object and shows the dialog;
 * refresh reads the values again.
 */
public class Inspector extends JDialog {
  private static Inspector myInspector = null;

  private JGoObject myObject = null;
  private DefaultTableModel myModel = new DefaultTableModel(new Object[] {"Property", "Value"}, 0) {
    public boolean isCellEditable(int row, int column) { return false; }
  };
  private JTable myTable = new JTable(myModel);

  private Inspector() {
    setTitle("Inspector");
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(myTable), BorderLayout.CENTER);
    setSize(300, 400);
  }

  /** The dialog, or null before the first call of inspect. */
  public static JDialog getInspector() { return myInspector; }

  /** Show the properties of the given object (none when it is null). */
  public static void inspect(JGoObject obj) {
    if (myInspector == null)
      myInspector = new Inspector();
    myInspector.myObject = obj;
    myInspector.updateValues();
    if (!myInspector.isVisible())
      myInspector.setVisible(true);
  }

  /** Read the inspected object's values again, when the dialog is shown. */
  public static void refresh() {
    if (myInspector != null && myInspector.isVisible())
      myInspector.updateValues();
  }

  void updateValues() {
    myModel.setRowCount(0);
    if (myObject == null) {
      setTitle("Inspector");
      return;
    }
    setTitle("Inspector: " + myObject.getClass().getName());
    try {
      BeanInfo info = Introspector.getBeanInfo(myObject.getClass(), Object.class);
      PropertyDescriptor[] props = info.getPropertyDescriptors();
      for (int i = 0; i < props.length; i++) {
        Method getter = props[i].getReadMethod();
        if (getter == null) continue;
        try {
          Object value = getter.invoke(myObject, new Object[0]);
          myModel.addRow(new Object[] {props[i].getName(), String.valueOf(value)});
        } catch (Exception e) {
          // a property that cannot be read is left out
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
