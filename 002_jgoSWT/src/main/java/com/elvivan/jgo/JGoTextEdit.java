package com.elvivan.jgo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * JGoTextEdit is the control a view shows while a JGoText is edited in place:
 * Enter or a click elsewhere ends the edit, Escape cancels it.
 */
public class JGoTextEdit extends JGoObject
{
  public JGoTextEdit(JGoText text, Rectangle rect)
  {
    super(rect);
    myText = text;
  }

  /** An SWT Text over this object's bounds lies on the view while the edit is in it. */
  void setView(JGoView view)
  {
    Text field = myField;
    myField = null;
    super.setView(view);
    if (field != null)
      field.dispose();
    if (view != null) {
      field = new Text(view, SWT.SINGLE | SWT.BORDER);
      field.setBounds(view.docToViewCoords(getBoundingRect()));
      field.setText(myText.getText());
      field.selectAll();
      Listener l = new Listener() {
        public void handleEvent(Event e) {
          if (e.type == SWT.KeyDown && e.keyCode == SWT.ESC)
            doCancelEdit();
          else if (e.type != SWT.KeyDown)
            doEndEdit();
        }
      };
      field.addListener(SWT.DefaultSelection, l);
      field.addListener(SWT.KeyDown, l);
      field.addListener(SWT.FocusOut, l);
      myField = field;
      field.setFocus();
    }
  }

  /** The Text paints itself. */
  public void paint(Graphics2D g, JGoView view)
  {
  }

  /** Finish the edit: leave the view, and give the text the edited string (as one undoable step). */
  public void doEndEdit()
  {
    JGoView view = getView();
    if (view == null) return;
    String s = (myField == null ? myText.getText() : myField.getText());
    view.setEditControl(null);
    if (!s.equals(myText.getText())) {
      JGoDocument doc = myText.getDocument();
      if (doc != null) doc.startTransaction();
      myText.setText(s);
      if (doc != null) doc.endTransaction(TextEditName);
    }
    view.setFocus();
  }

  /** Leave the view without changing the text. */
  public void doCancelEdit()
  {
    JGoView view = getView();
    if (view == null) return;
    view.setEditControl(null);
    view.setFocus();
  }

  static final String TextEditName = "Text Edit";

  private JGoText myText;
  private Text myField;
}
