/*
 * Runs an SWT window with a palette of two icons on the left and a diagram view on the right,
 * where users place labelled icon nodes, link them, edit labels and delete them. main builds the
 * shell, the constructor lays out the widgets and registers listeners, and init must then
 * configure the view and fill the palette before the event loop starts. Mouse and key events from
 * the view go to viewChanged and handleKeyPressed, which read the three checkboxes to decide what
 * to do. Changes to the diagram run inside document transactions so the undo manager can reverse
 * them, while link-mode port toggling skips undo.
 */
package com.elvivan.jgo.examples;

import com.elvivan.jgo.Dimension;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyMap;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoIconicNode;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.JGoViewEvent;
import com.elvivan.jgo.JGoViewListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  Demonstrates use of a JGoPalette.
 */
public class IconicApp implements JGoViewListener {

	//
	// global data fields
	//

	private JGoView myView;
	/**
	 * Its primary selection is the icon that insertNode copies into each new node.
	 */
	private JGoPalette myPalette;
	/**
	 * Static and set in main; editObject and deleteObject use it as the parent of their dialogs.
	 */
	private static Shell myShell;

	/**
	 * Read by the mouse-move override and by viewChanged: when on, a single click edits or
	 * deletes; when off, a double click does.
	 */
	Button myPointToSelectModeCheckBox;
	private Button myInsertModeCheckBox;
	/**
	 * Each toggle shows or hides the ports of every node, and it sets the port visibility of new
	 * nodes.
	 */
	Button myLinkModeCheckBox;
	private Label myStatusBarLabel;

	/**
	 * Pre-incremented in insertNode, so the first node is labelled "1"; it never goes down, so
	 * deletions and undos do not make numbers repeat.
	 */
	private int myNodeCounter = 0;



	//
	//  constructor
	//

	public IconicApp(Shell aShell)
	{
		aShell.setLayout(new FormLayout());

		final Composite editControls = new Composite(aShell, SWT.NONE);
		editControls.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Composite editModes = new Composite(editControls, SWT.NONE);
		editModes.setLayout(new FillLayout(SWT.HORIZONTAL));
		myInsertModeCheckBox = new Button(editModes, SWT.CHECK);
		myInsertModeCheckBox.setText("Insert Mode");
		// Insert mode starts on, so clicking the background places a node right away.
		myInsertModeCheckBox.setSelection(true);
		myPointToSelectModeCheckBox = new Button(editModes, SWT.CHECK);
		myPointToSelectModeCheckBox.setText("Point to Select");
		myPointToSelectModeCheckBox.setSelection(true);
		myLinkModeCheckBox = new Button(editModes, SWT.CHECK);
		myLinkModeCheckBox.setText("Linking Mode");
		myLinkModeCheckBox.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setLinkMode(myLinkModeCheckBox.getSelection());
				}
			}
		);

		SashForm sashForm = new SashForm(aShell, SWT.HORIZONTAL);
		myPalette = new JGoPalette(sashForm, SWT.V_SCROLL | SWT.LEFT);
		myView = new JGoView(sashForm, 131840) {
			public void doUncapturedMouseMove(int modifiers, Point dc, Point vc) {
				if (myPointToSelectModeCheckBox.getSelection()) {
					// select object under mouse if there isn't one already selected
					handleSelectionUnderMouse(dc);
				}
				// The default mouse-move handling still runs after the optional hover selection.
				super.doUncapturedMouseMove(modifiers, dc, vc);
			}
		};
		// The palette gets about a tenth of the split width and the view the rest.
		sashForm.setWeights(new int[] {10, 90});

		final Composite statusBar = new Composite(aShell, SWT.NONE);
		statusBar.setLayout(new FillLayout(SWT.HORIZONTAL));
		myStatusBarLabel = new Label(statusBar, SWT.NONE);
		// A single space, the same text describeCurrentObject sets when nothing is selected.
		myStatusBarLabel.setText(" ");

		// position the controls with FormLayout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 3);
		data.right = new FormAttachment(100, -3);
		editControls.setLayoutData(data);
		data = new FormData();
		// The sash sits between the edit controls above and the status bar below, so it takes all
		// remaining height.
		data.top = new FormAttachment(editControls, 3);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(statusBar, -3);
		sashForm.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(0, 3);
		data.right = new FormAttachment(100, -3);
		data.bottom = new FormAttachment(100, -3);
		statusBar.setLayoutData(data);

        // add listeners
        myView.addViewListener(this);
		myView.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					handleKeyPressed(e);
				}
			});

	}  // end constructor




	//
	//  start the application
	//

	public static void main(String[] args) {
		// Any throwable during startup or the event loop is printed and ends the process with
		// status 1.
		try {
			Display display = new Display();
			Shell aShell = new Shell(display);
			myShell = aShell;
			aShell.setText("Basic JGo Application");
			aShell.setLayout(new FormLayout());
			IconicApp demo = new IconicApp(aShell);
			// Must follow the constructor, since init uses the view and palette it creates.
			demo.init();
			aShell.open();
			while (! aShell.isDisposed()) {
				if (! display.readAndDispatch())
					display.sleep();
			}
        } catch(Throwable ex) {
            System.err.println(ex);
            ex.printStackTrace();
            System.exit(1);
        }
	}



	//
	//  set up the initial state
	//

	public void init()
	{
		// set up the view
		myView.setDragDropEnabled(false);
		myView.setIncludingNegativeCoords(true);
		myView.setHidingDisabledScrollbars(true);

		// Gives the document the undo manager that the Ctrl-Z and Ctrl-Y keys drive.
		JGoUndoManager undoMgr = new JGoUndoManager();
		myView.getDocument().setUndoManager(undoMgr);

		// create objects in palette
		myPalette.setInternalMouseActions(0);
		myPalette.setDragDropEnabled(false);
		JGoImage icon1 = new JGoImage();
		icon1.setResizable(false);
		// The GIF is looked up relative to this class's package.
		icon1.loadImage(IconicApp.class.getResource("demo1SWT/star.gif"), true);
		icon1.setSize(32,32);
		myPalette.getDocument().addObjectAtTail(icon1);
		JGoImage icon2 = new JGoImage();
		icon2.setResizable(false);
		icon2.loadImage(IconicApp.class.getResource("demo1SWT/doc.gif"), true);
		icon2.setSize(32,32);
		myPalette.getDocument().addObjectAtTail(icon2);
		// Preselecting an icon means insert mode works before the user picks one from the palette.
		myPalette.selectObject(icon2);
	}



	//
	//  event handling
	//

	void handleSelectionUnderMouse(Point dc) {
		// Example: with 0 or 1 objects selected and an object under the mouse, that object becomes
		// the selection; with 2 or more selected, nothing changes; with nothing under the mouse
		// and exactly 1 selected, the selection is cleared.
		int selCount = myView.getSelection().getNumObjects();
		JGoObject obj = myView.pickDocObject(dc, true);
		if (obj != null && selCount <= 1)
			myView.selectObject(obj);
		else if (obj == null && selCount == 1)
			myView.getSelection().clearSelection();
	}

	void handleKeyPressed(final KeyEvent e) {
		char ch = e.character;
		int code = e.keyCode;
		boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
		if (code == SWT.DEL) {
			myView.deleteSelection();
		}
		else if (code == SWT.INSERT) {
			Rectangle vr = myView.getViewRect();
			// The node goes at the centre of the visible rectangle, e.g. x=100, y=50, width 400,
			// height 300 gives (300, 200).
			insertNode(new Point(vr.x + vr.width / 2, vr.y + vr.height / 2));
		}
		else if (code == SWT.HOME) {
			Rectangle br = myView.getDocument().computeBounds();
			// Scrolls so the top-left corner of all document content is at the view's origin.
			myView.setViewPosition(br.x, br.y);
		}
		else if (code == SWT.END) {
			Rectangle br = myView.getDocument().computeBounds();
			Dimension dim = myView.getExtentSize();
			// Scrolls to the bottom-right of the content, e.g. bounds (0,0,1000,800) with a
			// 400x300 extent gives (600,500); when the content is smaller than the extent,
			// Math.max keeps it at the content's top-left.
			myView.setViewPosition(Math.max(br.x, br.x + br.width - dim.width), Math.max(br.y, br.y + br.height - dim.height));
		}
		else if (ctrl && ch == 1) {  // control-A
			myView.selectAll();
		} else if (ctrl && ch == 3) {  // control-C
			myView.copy();
		} else if (ctrl && ch == 24) {  // control-X
			myView.cut();
		} else if (ctrl && ch == 22) {  // control-V
			myView.paste();
		} else if (ctrl && ch == 25) {  // control-Y
			myView.getDocument().redo();
		} else if (ctrl && ch == 26) {  // control-Z
			myView.getDocument().undo();
		}
	}

    /**
     * Selects, opens for editing, or deletes the object that has been clicked.
     */
    public void viewChanged(JGoViewEvent e) {
		// Each newly drawn link gets a blue pen 2 wide and an arrowhead only at its "to" end.
		if (e.getHint() == JGoViewEvent.LINK_CREATED) {
			if (e.getJGoObject() instanceof JGoLink) {
				JGoLink link = (JGoLink)e.getJGoObject();
				link.setPen(JGoPen.make(SWT.LINE_SOLID, 2, JGoBrush.ColorBlue));
				link.setArrowHeads(false, true);
			}
		} else if (e.getHint() == JGoViewEvent.CLICKED) {
			// CLICKED acts only with Point to Select on, and DOUBLE_CLICKED only with it off, so only one
			// of the two handles a given click. In both, the same modifier bit chooses delete over
			// edit.
			if (myPointToSelectModeCheckBox.getSelection()) {
				// The right-button bit in the modifiers chooses delete over edit.
				if ((e.getModifiers() & SWT.BUTTON3) != 0) {
					deleteObject(e.getJGoObject());
				} else {
					editObject(e.getJGoObject());
				}
			}
		} else if (e.getHint() == JGoViewEvent.DOUBLE_CLICKED) {
			if (!myPointToSelectModeCheckBox.getSelection()) {
				if ((e.getModifiers() & SWT.BUTTON3) != 0) {
					deleteObject(e.getJGoObject());
				} else {
					editObject(e.getJGoObject());
				}
			}
		} else if (e.getHint() == JGoViewEvent.BACKGROUND_CLICKED) {
			// A node is placed only in insert mode, with an icon chosen in the palette, nothing
			// selected in the view, and not by a right click.
			if (myInsertModeCheckBox.getSelection()
				&& myPalette.getSelection().getPrimarySelection() != null
				&& myView.getSelection().getNumObjects() == 0
				&& (e.getModifiers() & SWT.BUTTON3) == 0) {
				insertNode(e.getPointDocCoords());
			}
		} else if (
			e.getHint() == JGoViewEvent.SELECTION_GAINED
				|| e.getHint() == JGoViewEvent.SELECTION_LOST) {
			describeCurrentObject();
		}
	}



	//
	//  checkbox effects
	//

	void insertNode(Point dc) {
		// start a transaction
		final JGoDocument doc = myView.getDocument();
		// The start and end calls group the new node into one undoable step named "inserted node".
		doc.startTransaction();
		JGoObject obj = myPalette.getSelection().getPrimarySelection();
		JGoIconicNode newNode = new JGoIconicNode(Integer.toString(++myNodeCounter));
		// Each node gets its own copy of the palette image rather than sharing the palette's
		// object.
		newNode.setIcon((JGoImage)obj.copyObject(new JGoCopyMap()));
		newNode.setLocation(dc);
		newNode.getLabel().setEditable(false);
		// The port covers the icon's whole area, so links attach over the full icon.
		newNode.getPort().setBoundingRect(newNode.getIcon().getBoundingRect());
		// New nodes follow the current link mode so they match existing nodes.
		newNode.getPort().setVisible(myLinkModeCheckBox.getSelection());
		doc.addObjectAtTail(newNode);
		// finish the transaction
		doc.endTransaction("inserted node");
	}

	void editObject(JGoObject obj) {
		if (obj == null) return;
		// Clicks on the label or icon map to the enclosing node.
		obj = obj.getParentNode();
		if (obj instanceof JGoIconicNode) {
			JGoIconicNode node = (JGoIconicNode)obj;
			// A small window asks for the new label: Enter takes it, closing the window keeps the old one.
			final Shell dialog = new Shell(myShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			dialog.setText("Label");
			dialog.setLayout(new FillLayout());
			final Text field = new Text(dialog, SWT.SINGLE | SWT.BORDER);
			field.setText(node.getLabel().getText());
			// A one-element array lets the listener below hand the typed text back to this method.
			final String[] answer = new String[1];
			field.addSelectionListener(
				new SelectionAdapter() {
					public void widgetDefaultSelected(SelectionEvent e) {
						answer[0] = field.getText();
						dialog.close();
					}
				});
			// The dialog is 200 pixels wide with a height fitted to the text field.
			dialog.setSize(dialog.computeSize(200, SWT.DEFAULT));
			dialog.open();
			// Runs a nested event loop, blocking here until the dialog is closed.
			while (! dialog.isDisposed()) {
				if (! dialog.getDisplay().readAndDispatch())
					dialog.getDisplay().sleep();
			}
			String newLabel = answer[0];
			// Null means the dialog was closed without Enter; an unchanged label also returns, so
			// no undo step is recorded.
			if (newLabel == null || node.getLabel().getText().equals(newLabel))
				return;
			// start a transaction
			final JGoDocument doc = myView.getDocument();
			doc.startTransaction();
			// do the action
			node.getLabel().setText(newLabel);
			// finish the transaction
			doc.endTransaction("changed label");
		}
	}

		void deleteObject(JGoObject obj) {
			if (obj == null) return;
			// After confirmation the whole current selection is deleted, not only obj; obj serves
			// only as the null check.
			MessageBox dialog = new MessageBox(myShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			dialog.setMessage("Delete selection?");
			int answer = dialog.open();
			if (answer == SWT.YES) {
				myView.deleteSelection();
			}
		}

		void describeCurrentObject() {
			// Shows the primary selection in the status bar: a node by its label, a link by the
			// labels of its two end nodes.
			JGoObject o = myView.getSelection().getPrimarySelection();
			if (o == null) {
				myStatusBarLabel.setText(" ");
				return;
			}
			String msg = "";
			if (o instanceof JGoIconicNode) {
				JGoIconicNode n = (JGoIconicNode)o;
				msg = "node " + n.getLabel().getText();
				myStatusBarLabel.setText(msg);
			} else if (o instanceof JGoLink) {
				JGoLink n = (JGoLink)o;
				// The link's port parents are cast to JGoIconicNode, since nodes are the only port
				// owners this code creates.
				JGoIconicNode fromNode = (JGoIconicNode) n.getFromPort().getParent();
				JGoIconicNode toNode = (JGoIconicNode) n.getToPort().getParent();
				msg = "link from " + fromNode.getLabel().getText()
					+ " to " + toNode.getLabel().getText();
				myStatusBarLabel.setText(msg);
			}
		}

		void setLinkMode(boolean show) {
			JGoDocument doc = myView.getDocument();
			// Port visibility changes are kept out of the undo history while the loop runs, and
			// recording resumes afterwards.
			doc.setSkipsUndoManager(true);
			JGoListPosition pos = doc.getFirstObjectPos();
			while (pos != null) {
				JGoObject obj = doc.getObjectAtPos(pos);
				// The position is advanced before the object is handled, and only top-level
				// objects are visited.
				pos = doc.getNextObjectPosAtTop(pos);
				if (obj instanceof JGoIconicNode) {
					((JGoIconicNode)obj).getPort().setVisible(show);
				}
			}
			doc.setSkipsUndoManager(false);
		}





// End of demo
}
