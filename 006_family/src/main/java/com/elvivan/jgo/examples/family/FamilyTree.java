package com.elvivan.jgo.examples.familySWT;

import com.elvivan.jgo.JGoView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A class for showing a family tree.
 */
public class FamilyTree {
  protected JGoView myView;
  protected FamilyTreeDoc myDoc;

  public FamilyTree(Shell parent) {
    SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
  	// the model data and the document knows information about to constructing and laying out a tree
  	myDoc = new FamilyTreeDoc();

  	// the view knows information about displaying the tree
  	myView = new JGoView(sash, SWT.H_SCROLL | SWT.V_SCROLL | 0x20000, myDoc);
    // The characters tested below are the control characters for CTRL-L (form feed), CTRL-Q and
    // CTRL-P. The shift and keycode values are read but only keycode is used.
    myView.addKeyListener(new KeyAdapter() {
			// Allow user to do a few things from the keyboard
			public void keyPressed(KeyEvent e) {
        boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
        boolean shift = (e.stateMask & SWT.SHIFT) != 0;
        char ch = e.character;
        int keycode = e.keyCode;
  			if (keycode == SWT.DEL) {
  	  		// delete selected nodes and their links
  	  		myView.deleteSelection();
  			} else if (keycode == SWT.INSERT){
  	  		// reset tree to the original one
  	  		myDoc.deleteContents();
  	  		// deleteContents also clears the document's person-to-node map, so initNodes rebuilds
  	  		// every node and link from the database.
  	  		myDoc.initNodes();
  			} else if (ctrl && ch == '\f') {
  				// layout tree again
  				myView.getSelection().clearSelectionHandles(null);
  				// Handles are removed while the nodes move and are recreated around the selected
  				// nodes at their new positions.
  				myDoc.layoutNodes();
  				myView.getSelection().restoreSelectionHandles(null);
  			} else if (ctrl && ch == '\u0011') {
  				System.exit(0);
  			} else if (ctrl && ch == '\u0010') {
  				myView.print();
  			}
			}
  	});
  }
	/** Build up the tree for this view.
	 */
	public void init() {
  	myDoc.initNodes();
	}

  public static void main(String[] args) {
    try {
	    Display d = new Display();
	    Shell s = new Shell(d);
	    s.setText("The Tudors");
	    s.setLayout(new FillLayout());
	    FamilyTree ft = new FamilyTree(s);
      s.open();
      ft.init();
		  while (!s.isDisposed()) {
		    if (!d.readAndDispatch())
		      d.sleep();
		  }
    } catch (Throwable t) {
    	System.err.println(t);
      t.printStackTrace();
      System.exit(1);
    }
	}
}
