package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;

/**
 * Demo1's view: a JGoView that also takes the strings dragged from Demo1's list,
 * each dropped as a text at the drop point.
 */
public class Demo1View extends JGoView
{
  public Demo1View(Composite parent, int style)
  {
    super(parent, style);
    DropTarget target = new DropTarget(this, DND.DROP_COPY);
    target.setTransfer(new Transfer[] {TextTransfer.getInstance()});
    target.addDropListener(new DropTargetAdapter() {
      // with no key held SWT offers no operation; the list's drag is always a copy
      public void dragEnter(DropTargetEvent e) { e.detail = DND.DROP_COPY; }
      public void dragOperationChanged(DropTargetEvent e) { e.detail = DND.DROP_COPY; }
      public void drop(DropTargetEvent e) {
        JGoDocument doc = getDocument();
        doc.startTransaction();
        JGoText text = new JGoText((String)e.data);
        text.setLocation(viewToDocCoords(toControl(e.x, e.y)));
        doc.addObjectAtTail(text);
        doc.endTransaction(getEditPresentationName(6));
      }
    });
  }
}
