package com.elvivan.jgo.examples.family;

import com.elvivan.jgo.JGoView;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * A class for showing a family tree.
 */
public class FamilyTree {
  protected JGoView myView;
  protected FamilyTreeDoc myDoc;

  public FamilyTree(JFrame parent) {
  	// the model data and the document knows information about to constructing and laying out a tree
  	myDoc = new FamilyTreeDoc();

  	// the view knows information about displaying the tree
  	myView = new JGoView(myDoc);
    parent.getContentPane().add(myView, BorderLayout.CENTER);
    // The keys tested below are DELETE, INSERT, CTRL-L, CTRL-Q and CTRL-P, by key code. The shift
    // value is read but not used.
    myView.addKeyListener(new KeyAdapter() {
			// Allow user to do a few things from the keyboard
			public void keyPressed(KeyEvent e) {
        boolean ctrl = e.isControlDown();
        boolean shift = e.isShiftDown();
        int keycode = e.getKeyCode();
  			if (keycode == KeyEvent.VK_DELETE) {
  	  		// delete selected nodes and their links
  	  		myView.deleteSelection();
  			} else if (keycode == KeyEvent.VK_INSERT){
  	  		// reset tree to the original one
  	  		myDoc.deleteContents();
  	  		// deleteContents also clears the document's person-to-node map, so initNodes rebuilds
  	  		// every node and link from the database.
  	  		myDoc.initNodes();
  			} else if (ctrl && keycode == KeyEvent.VK_L) {
  				// layout tree again
  				myView.getSelection().clearSelectionHandles(null);
  				// Handles are removed while the nodes move and are recreated around the selected
  				// nodes at their new positions.
  				myDoc.layoutNodes();
  				myView.getSelection().restoreSelectionHandles(null);
  			} else if (ctrl && keycode == KeyEvent.VK_Q) {
  				System.exit(0);
  			} else if (ctrl && keycode == KeyEvent.VK_P) {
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
	    JFrame s = new JFrame();
	    s.setTitle("The Tudors");
	    s.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    FamilyTree ft = new FamilyTree(s);
	    s.setSize(800, 600);
      s.setVisible(true);
      ft.init();
    } catch (Throwable t) {
    	System.err.println(t);
      t.printStackTrace();
      System.exit(1);
    }
	}
}
