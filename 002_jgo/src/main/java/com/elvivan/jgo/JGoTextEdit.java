package com.elvivan.jgo;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * JGoTextEdit is the control a view shows while a JGoText is edited in place:
 * Enter or a click elsewhere ends the edit, Escape cancels it.
 */
public class JGoTextEdit extends JGoControl
{
  public JGoTextEdit(JGoText text, Rectangle rect)
  {
    super(rect);
    myText = text;
  }

  public JComponent createComponent(JGoView view)
  {
    final JTextField field = new JTextField(myText.getText());
    field.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { doEndEdit(); }
    });
    field.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) doCancelEdit();
      }
    });
    field.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) doEndEdit();
      }
    });
    field.selectAll();
    field.requestFocusInWindow();
    myField = field;
    return field;
  }

  /** Finish the edit: leave the view, and give the text the edited string (as one undoable step). */
  public void doEndEdit()
  {
    JGoView view = getView();
    if (view == null) return;
    String s = (myField == null ? myText.getText() : myField.getText());
    removeComponent(view);
    view.setEditControl(null);
    if (!s.equals(myText.getText())) {
      JGoDocument doc = myText.getDocument();
      if (doc != null) doc.startTransaction();
      myText.setText(s);
      if (doc != null) doc.endTransaction(TextEditName);
    }
    view.requestFocus();
  }

  /** Leave the view without changing the text. */
  public void doCancelEdit()
  {
    JGoView view = getView();
    if (view == null) return;
    removeComponent(view);
    view.setEditControl(null);
    view.requestFocus();
  }

  static final String TextEditName = "Text Edit";

  private JGoText myText;
  private transient JTextField myField;
}
