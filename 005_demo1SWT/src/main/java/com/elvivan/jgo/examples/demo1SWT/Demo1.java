/*
 * Builds an SWT window around a JGo diagram view. A horizontal sash holds a palette and a small
 * drag-source list on the left, and the Demo1View on the right. Menus and a key listener map
 * commands onto the view and its document. The constructor builds the widgets, then calls
 * initMenus, initCanvas and initPalette in that order. initCanvas adds layers and fills the main
 * document through stuffAction. initPalette briefly repoints myDoc and the three layer fields at
 * the palette's document, so the same inserter methods fill the palette. Each inserter wraps its
 * work in a document transaction and takes a location from getDefaultLocation, falling back to its
 * own fixed point. Listeners route document and view events into processDocChange and
 * processViewChange, which restyle new links and refresh the Inspector.
 */
package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.Dimension;
import com.elvivan.jgo.Insets;
import com.elvivan.jgo.JGo3DRect;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentEvent;
import com.elvivan.jgo.JGoDocumentListener;
import com.elvivan.jgo.JGoEllipse;
import com.elvivan.jgo.JGoIconicNode;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLayer;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoLinkLabel;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoNode;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoObjectSimpleCollection;
import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPolygon;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoRoundRect;
import com.elvivan.jgo.JGoSelection;
import com.elvivan.jgo.JGoStroke;
import com.elvivan.jgo.JGoSubGraph;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoTextNode;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.JGoViewEvent;
import com.elvivan.jgo.JGoViewListener;
import com.elvivan.jgo.examples.Comment;
import com.elvivan.jgo.examples.Diamond;
import com.elvivan.jgo.examples.GeneralNode;
import com.elvivan.jgo.examples.GeneralNodePort;
import com.elvivan.jgo.examples.GeneralNodePortLabel;
import com.elvivan.jgo.examples.ListArea;
import com.elvivan.jgo.examples.MultiPortNode;
import com.elvivan.jgo.examples.MultiPortNodePort;
import com.elvivan.jgo.examples.MultiTextNode;
import com.elvivan.jgo.examples.RecordNode;
import com.elvivan.jgo.examples.SimpleNode;
import com.elvivan.jgo.examples.TestIconicNode;
import com.elvivan.jgo.layout.JGoLayeredDigraphAutoLayout;
import com.elvivan.jgo.svg.DefaultDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * main creates one instance and stores it in theApp. Most methods work through the shared fields
 * myDoc, myMainLayer and myForegroundLayer, so whatever those fields point at decides where
 * objects land.
 */
public class Demo1 {
	/**
	 * Builds and wires the widgets. myDoc must be taken from the view before initCanvas and
	 * initPalette run, because both work through it. The document and view listeners and the undo
	 * manager are attached only after initPalette returns, so the objects inserted at startup are
	 * not seen by processDocChange.
	 */
	public Demo1(Shell shell) {
		myShell = shell;

		SashForm sform = new SashForm(shell, SWT.HORIZONTAL);
		SashForm pform = new SashForm(sform, SWT.VERTICAL);
		myPalette = new JGoPalette(pform, SWT.H_SCROLL | SWT.V_SCROLL | SWT.LEFT);
		myList = new List(pform, SWT.SINGLE | SWT.V_SCROLL);
		myList.add("one");
		myList.add("two");
		myList.add("three");
		myView = new Demo1View(sform, 896);
        myView.setFocus();
        myDoc = myView.getDocument();
        // Turned on before any objects are inserted, so it covers everything stuffAction adds.
        myDoc.setMaintainsPartID(true);
        
		myView.setBackgroundColor(new RGB(0xff,0xff,0xdd));
	    // Gives the left column (palette and list) 15 parts and the view 85 parts of the sash
	    // width.
	    int[] weights = new int[2];
		weights[0] = 15;
		weights[1] = 85;
		sform.setWeights(weights);    

		// Lets a list entry be dragged out as plain text, with copy as the only allowed operation.
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		DragSource source = new DragSource(myList, DND.DROP_COPY);
		source.setTransfer(types);
		source.addDragListener(new DragSourceAdapter() {
			// getSelectionIndex returns -1 when no item is selected. Setting doit to false cancels
			// the drag before any data is requested.
			public void dragStart(DragSourceEvent event) {
				int i = myList.getSelectionIndex();
				if (i < 0) event.doit = false;
			}
			// Reads the selection again when the data is needed, so the dragged text is the item
			// selected at that moment. It is left unset if nothing is selected.
			public void dragSetData (DragSourceEvent event) {
				int i = myList.getSelectionIndex();
				if (i >= 0) {
					event.data = myList.getItem(myList.getSelectionIndex());
				}
			}
		});
        
        initMenus();
        initCanvas();
        initPalette();
    	        
	    // Repeats most menu accelerators at the view level. F6 zooms: Ctrl+Shift resets the scale
	    // to 1.0, Ctrl alone multiplies it by 1.1, Shift alone divides it by 1.1. For example, 1.0
	    // goes to 1.1 and then to 1.21, and one Shift-F6 brings 1.21 back to 1.1. F6 with no
	    // modifier does nothing.
	    myView.addKeyListener(new KeyAdapter() {
	    	public void keyPressed(KeyEvent e) {
	    		// With Ctrl held, SWT reports a control character in e.character rather than the
	    		// printable letter. The Ctrl branches below therefore compare against small
	    		// numeric codes, not letters.
	    		char c = e.character;
	    		int code = e.keyCode;
	    		boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
	    		boolean shift = (e.stateMask & SWT.SHIFT) != 0;
	    		if (code == SWT.F6) {
	    			if (ctrl) {
	    				if (shift)
	    					myView.setScale(1.0D);
	    				else 
	    					myView.setScale(myView.getScale() * 1.1D);
	    			}
	    			else if (shift) {
	    				myView.setScale(myView.getScale() / 1.1D);
	    			}
	    		}
	    		else if (code == SWT.DEL) {
	    			myView.deleteSelection();
	    		}
	    		else if (code == SWT.F4) {
	        		// The primary selection may be null when nothing is selected, and it is passed
	        		// on to callDialog as is.
	        		JGoObject primary = myView.getSelection().getPrimarySelection();
	        		callDialog(primary);
	        	}
	    		else if (ctrl && c == 1) {
	        		myView.selectAll();
	        	}
	    		else if (ctrl && c == 3) {
	        		myView.copy();
	        	}
	    		else if (ctrl && c == 17) {
	    			// Ends the JVM at once. The menu's Exit instead closes the shell and lets the
	    			// event loop in main finish.
	    			System.exit(0);
	        	}
	    		else if (ctrl && c == 16) {
	        		myView.print();
	        	}
	    		else if (ctrl && c == 24) {
	        		myView.cut();
	        	}
	    		else if (ctrl && c == 22) {
	        		myView.paste();
	        	}
	    		else if (ctrl && c == 25) {
	        		myView.getDocument().redo();
	        	}
	    		else if (ctrl && c == 26) {
	        		myView.getDocument().undo();
	        	}
	    	}
	    });

		// Attached after initCanvas and initPalette, so link restyling in processDocChange applies
		// only to links inserted after startup.
		myDoc.addDocumentListener(new JGoDocumentListener() {
			public void documentChanged(JGoDocumentEvent e) { processDocChange(e); }
		});
	    
		myView.addViewListener(new JGoViewListener() {
			public void viewChanged(JGoViewEvent e) { processViewChange(e); }
		});
		
		// Installed last, after the startup inserts.
		myDoc.setUndoManager(new JGoUndoManager());
	}

	/**
	 * Builds the File, Edit and View menus on the shell's menu bar. The text after a tab in each
	 * label only displays the key. The shortcut itself comes from setAccelerator, and items such
	 * as Delete have no accelerator here; the key listener handles that key instead.
	 */
	void initMenus() {
		Menu bar = new Menu(myShell, SWT.BAR);

		// File
		MenuItem file = new MenuItem(bar, SWT.CASCADE);
		file.setText("&File");
		Menu fileMenu = new Menu(myShell, SWT.DROP_DOWN);
		file.setMenu(fileMenu);
		MenuItem fileref = new MenuItem(fileMenu, SWT.NONE);
		fileref.setText("Save SVG");
		fileref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Output goes to output.svg in the working directory. An error is shown in a message box;
				// the finally block closes the stream whenever it was opened.
				FileOutputStream os= null;
				try {
					// A relative name, so the file is created in the process's working directory
					// and an existing one is overwritten.
					os= new FileOutputStream("output.svg");
					DefaultDocument svgdoc= new DefaultDocument();
					// Both output options are turned on before the document is written to the
					// stream.
					svgdoc.setGenerateJGoXML(true);
					svgdoc.setGenerateSVG(true);
					svgdoc.SVGWriteDoc(os,myDoc);
				} catch (Exception ex) {
					MessageBox mdia = new MessageBox(myShell, SWT.OK | SWT.ICON_ERROR);
					mdia.setText("Save SVG");
					mdia.setMessage("Could not save output.svg\n" + ex);
					mdia.open();
				}
				finally {
					if (os != null) {
						// A failure while closing is ignored, so it cannot replace the message
						// already shown for a failed write.
						try { os.close();} catch (Exception ex) {}
					}
				}
			}
		});
		fileref = new MenuItem(fileMenu, SWT.NONE);
		fileref.setText("&Print\tCtrl-P");
		fileref.setAccelerator(SWT.CTRL + 'P');
		fileref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.print(); }
		});
		fileref = new MenuItem(fileMenu, SWT.SEPARATOR);
		fileref = new MenuItem(fileMenu, SWT.NONE);
		fileref.setText("E&xit\tCtrl-Q");
		fileref.setAccelerator(SWT.CTRL + 'Q');
		fileref.addSelectionListener(new SelectionAdapter() {
			// Closing disposes the shell, which makes shell.isDisposed() true and ends the loop in
			// main.
			public void widgetSelected(SelectionEvent e) { myShell.close(); }
		});
		
		// Edit
		MenuItem edit = new MenuItem(bar, SWT.CASCADE);
		edit.setText("&Edit");
		Menu editMenu = new Menu(myShell, SWT.DROP_DOWN);
		edit.setMenu(editMenu);
		MenuItem editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Cu&t\tCtrl-X");
		editref.setAccelerator(SWT.CTRL + 'X');
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.cut(); }
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("&Copy\tCtrl-C");
		editref.setAccelerator(SWT.CTRL + 'C');
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.copy(); }
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("&Paste\tCtrl-V");
		editref.setAccelerator(SWT.CTRL + 'V');
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.paste(); }
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("&Delete\tDel");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.deleteSelection(); }
		});
		editref = new MenuItem(editMenu, SWT.SEPARATOR);
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("&Undo\tCtrl-Z");
		editref.setAccelerator(SWT.CTRL + 'Z');
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				// Undo and redo go through the view's document, which is the same object as myDoc
				// once initPalette has restored it.
				myView.getDocument().undo();
			}
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("&Redo\tCtrl-Y");
		editref.setAccelerator(SWT.CTRL + 'Y');
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				myView.getDocument().redo();
			}
		});
		editref = new MenuItem(editMenu, SWT.SEPARATOR);
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Group");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { groupAction(); }
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Make SubGraph");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { subgraphAction(); }
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Ungroup");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { ungroupAction(); }
		});
		editref = new MenuItem(editMenu, SWT.SEPARATOR);
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Add Left GeneralNode Port");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { addLeftPortAction(); }
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Add Right GeneralNode Port");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { addRightPortAction(); }
		});
		editref = new MenuItem(editMenu, SWT.SEPARATOR);
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Draw Stroke");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { insertDrawingStroke(); }
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("AutoLayout");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				JGoDocument doc = myView.getDocument();
				// Running the layout inside one transaction makes the whole rearrangement a single
				// undoable step named by endTransaction.
				doc.startTransaction();
				JGoLayeredDigraphAutoLayout layout = new JGoLayeredDigraphAutoLayout(doc, 30, 30, 3, 1, 2, 1, 4, 1);
				layout.performLayout();
				doc.endTransaction("LayeredDigraph Layout");
			}
		});
		editref = new MenuItem(editMenu, SWT.NONE);
		editref.setText("Stress Test");
		editref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				// Adds 100 x 100 = 10,000 basic nodes straight to the document on a 40-pixel
				// pitch, so positions run from 0 to 3960 on each axis. The pen comes from
				// (x*100+y) % 6. For example, x=0, y=7 gives 1 (red) and x=1, y=0 gives 100 % 6 =
				// 4 (green). Remainders 0 and 3 both give black.
				JGoDocument doc = myView.getDocument();
				for (int x = 0; x < 100; x++) {
					for (int y = 0; y < 100; y++) {
						String label = Integer.toString(x) + "," + Integer.toString(y);
						JGoBasicNode node = new JGoBasicNode(label);
						node.setToolTipText(label);
						node.setTopLeft(x * 40, y * 40);
						switch ((x * 100 + y) % 6) {
							case 1:	node.setPen(JGoPen.red); break;
							case 2:	node.setPen(JGoPen.gray); break;
							case 3:	node.setPen(JGoPen.black); break;
							case 4:	node.setPen(JGoPen.green); break;
							case 5:	node.setPen(JGoPen.blue); break;
							default:
								node.setPen(JGoPen.black);
						}
						doc.addObjectAtTail(node);
					}
				}
			}
		});
		
		// View
		MenuItem view = new MenuItem(bar, SWT.CASCADE);
		view.setText("&View");
		Menu viewMenu = new Menu(myShell, SWT.DROP_DOWN);
		view.setMenu(viewMenu);
		MenuItem viewref = new MenuItem(viewMenu, SWT.NONE);
		// These three accelerators match the F6 handling in the key listener, so the menu and the
		// raw keys zoom by the same factor of 1.1.
		viewref.setText("Zoom In\tCtrl-F6");
		viewref.setAccelerator(SWT.CTRL + SWT.F6);
		viewref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.setScale(myView.getScale() * 1.1D); }
		});
		viewref = new MenuItem(viewMenu, SWT.NONE);
		viewref.setText("Zoom Out\tShift-F6");
		viewref.setAccelerator(SWT.SHIFT + SWT.F6);
		viewref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.setScale(myView.getScale() / 1.1D); }
		});
		viewref = new MenuItem(viewMenu, SWT.NONE);
		viewref.setText("Zoom Normal\tCtrl-Shift-F6");
		viewref.setAccelerator(SWT.CTRL + SWT.SHIFT + SWT.F6);
		viewref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { myView.setScale(1.0D); }
		});
		viewref = new MenuItem(viewMenu, SWT.SEPARATOR);
		viewref = new MenuItem(viewMenu, SWT.NONE);
		viewref.setText("Overview");
		viewref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { overviewAction(); }
		});
		viewref = new MenuItem(viewMenu, SWT.NONE);
		viewref.setText("Properties\tF4");
		// F4 opens the same inspection as the key listener: callDialog on the current primary
		// selection.
		viewref.setAccelerator(SWT.F4);
		viewref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				JGoObject primary = myView.getSelection().getPrimarySelection();
				callDialog(primary);
			}
		});
		
		myShell.setMenuBar(bar);
	}
	
	/**
	 * Sets up the layers before inserting anything, because the inserters write into myMainLayer
	 * and myForegroundLayer. The foreground layer goes after the main layer. The background layer,
	 * which is made read-only, goes before it. A separate links layer is then added before the
	 * main layer too, which places it between the background and main layers. The grid is 20 by
	 * 20.
	 */
	protected void initCanvas() {
        myMainLayer = myDoc.getFirstLayer();
        myForegroundLayer = myDoc.addLayerAfter(myMainLayer);
        myForegroundLayer.setIdentifier("in foreground layer");
        myBackgroundLayer = myDoc.addLayerBefore(myMainLayer);
        myBackgroundLayer.setModifiable(false);
        myDoc.setLinksLayer(myDoc.addLayerBefore(myMainLayer));

        myView.setGridWidth(20);
        myView.setGridHeight(20);
 
     	stuffAction();
	}

    /**
     * Reuses stuffAction to fill the palette. The main document and its three layer fields are
     * saved, and every field is pointed at the palette document's single default layer. Each
     * inserter's transactions and adds then go to the palette. Updates stay suspended until
     * everything is in place and the fields are restored. Only then does layoutItems arrange the
     * palette once.
     */
    protected void initPalette() {
        // move document stuff to palette document
    	JGoDocument old = this.myDoc;
        JGoLayer oldbg = this.myBackgroundLayer;
        JGoLayer oldml = this.myMainLayer;
        JGoLayer oldfg = this.myForegroundLayer;
        // pretend we don't have a document for the palette, so that we can make several items to be displayed
    	JGoDocument doc = myPalette.getDocument();
    	doc.setSuspendUpdates(true);
    	
    	this.myDoc = doc;
        this.myBackgroundLayer = doc.getDefaultLayer();
        this.myMainLayer = doc.getDefaultLayer();
        this.myForegroundLayer = doc.getDefaultLayer();
        
        stuffAction();
        // but the palette doesn't need to show links between objects, so delete them
        ArrayList<JGoObject> links = new ArrayList<JGoObject>();
    	// Links are gathered into a list first and removed afterwards, so the walk over list
    	// positions is not disturbed by removals partway through. Only top-level objects are
    	// visited, so links held inside a subgraph stay in it.
    	JGoListPosition pos = doc.getFirstObjectPos();
    	while (pos != null) {
    		JGoObject obj = doc.getObjectAtPos(pos);
    		pos = doc.getNextObjectPosAtTop(pos);
    		if (obj instanceof JGoLink)
    			links.add(obj);
    	}
    	for (int i = 0; i < links.size(); i++) {
    		doc.removeObject(links.get(i));
    	}
    	
        // restore the main document and its layers
        this.myDoc = old;
        this.myBackgroundLayer = oldbg;
        this.myMainLayer = oldml;
        this.myForegroundLayer = oldfg;
    	// Resumed only after the fields point back at the main document, so later code never sees
    	// myDoc referring to the palette.
    	doc.setSuspendUpdates(false);

    	myPalette.layoutItems(); // just once, on all the items on the palette's document
   }
	
	/**
	 * Creates the display and shell, fills the shell with the demo through FillLayout, and runs
	 * the SWT event loop until the shell is disposed. Any Throwable raised during setup or the
	 * loop is printed and ends the process with status 1.
	 */
	public static void main(String[] args) {
		try {
			Display display = new Display();
			Shell shell = new Shell(display);
			shell.setText("Demo1");
	
			shell.setLayout(new FillLayout());

			theApp = new Demo1(shell);
		
			shell.open();

			// The event loop.
			while (!shell.isDisposed()) {
					// readAndDispatch returns false when no event is pending. The thread then
					// sleeps until the next event instead of spinning.
					if (!display.readAndDispatch()) display.sleep();
			}
		}
		catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			System.exit(1);
		}
	}

	// Our main demo application class is a singleton, and we keep a static pointer to its one instance here.
	private static Demo1 theApp = null;
	/**
	 * Returns null until the constructor has returned and main has stored the instance, including
	 * during the constructor's own init calls.
	 */
	public static Demo1 getApp() { return theApp; }

	// handling document and view changes (inspector related)
    
    public void processDocChange(JGoDocumentEvent e) {
    	// CHANGED events refresh the Inspector. INSERTED events restyle a new link according to
    	// the kind of port and node it ends at. The later checks run in sequence, so one link can
    	// pick up several settings; a self-loop that ends at a basic node, for example, gets both
    	// the arrowhead and the "loop" text.
    	switch (e.getHint()) {
	    	case JGoDocumentEvent.CHANGED:
				Inspector.refresh();
				updateActions();
				break;
			case JGoDocumentEvent.INSERTED:
				// check certain attributes of just-inserted Links
				if (e.getJGoObject() instanceof JGoLink) {
					JGoLink link = (JGoLink)e.getJGoObject();
					// The to-port is the one examined. Arrowheads are set only at the "to" end,
					// through setArrowHeads(false, true).
					JGoPort port = link.getToPort();
					if (port != null) {
						// ArrowHead at a MultiPortNodePort
						if (port instanceof MultiPortNodePort)
							link.setArrowHeads(false, true);
						else if (port.getParent() instanceof JGoBasicNode) // ArrowHead at the Port of a BasicNode 
							link.setArrowHeads(false, true);
						// check for a self-loop labeled link
						if (port == link.getFromPort() && link instanceof JGoLabeledLink) {
							JGoLabeledLink llink = (JGoLabeledLink)link;
							JGoObject lbl = llink.getMidLabel();
							llink.setFromLabel(null); llink.setToLabel(null);
							if (lbl != null && lbl instanceof JGoText) {
								JGoText jtext = (JGoText) lbl;
								jtext.setText("loop"); // Set the default text on the middle link label
							}
						}
					}
					
					// check for a link to a multi-spot node
					if (port != null && port.getParent() != null) { // don't check Temporary[From|To]Port's parent
						// Tests the bit that multiSpotNodeAction sets in the node's flags. Links
						// to such a node become orthogonal, avoid nodes and jump over other links.
						// The MultiTextNode case is checked only when that bit is clear.
						if ((port.getParent().getFlags() & flagMultiSpotNode) != 0) {
							link.setOrthogonal(true);
							link.setAvoidsNodes(true);
							link.setJumpsOver(true);
						}
						// check for a link to a multi-text node
						else if (port.getParent() instanceof MultiTextNode) {
							link.setOrthogonal(true);
							link.setArrowHeads(false, true);
							link.setArrowShaftLength(0);
						}
					}
					
					// check for illegal link
					if (link.getFromPort() != null){
						// Ports of different runtime classes count as incompatible. The highlight
						// pen is 4 wider than the link's pen, so a 1-pixel link gets a 5-pixel red
						// highlight.
						if (port.getClass() != link.getFromPort().getClass()) {
							// set default highlight on illegal link not between compatible ports
							link.setHighlight(JGoPen.make(SWT.LINE_SOLID, link.getPen().getWidth() + 4, new RGB(0xff, 0, 0)));
						}
					}
				}
				break;
			default:
				break;
    	}
    }
    
    /**
     * Batches selection events so the inspector is not rebuilt for every single selection change.
     * Full updates and single gains or losses refresh at once, unless a selection batch is in
     * progress.
     */
    public void processViewChange(JGoViewEvent e) {
    	// selection and scrolling changes
    	switch(e.getHint()) {
			case JGoViewEvent.SELECTION_STARTING:				
				// Between SELECTION_STARTING and SELECTION_FINISHED, UpdateControls returns at once, so a run of
				// selection changes refreshes the inspector only once, when SELECTION_FINISHED arrives.
				myUpdatingSelection = true;
				break;
			case JGoViewEvent.SELECTION_FINISHED:	
				myUpdatingSelection = false;
				UpdateControls();
				break;
			case JGoViewEvent.DOUBLE_CLICKED:
				e.getJGoObject();
				break;
			// These three hints fall through to the same refresh.
			case JGoViewEvent.UPDATE_ALL:	
			case JGoViewEvent.SELECTION_GAINED:	
			case JGoViewEvent.SELECTION_LOST:	
				UpdateControls();
				break;
			default: 	
				break;
    	}
    }
    
    /**
     * True between SELECTION_STARTING and SELECTION_FINISHED. Only processViewChange sets it.
     */
    private boolean myUpdatingSelection = false;

	/**
	 * Re-inspects the primary selection only when an inspector exists and is visible, so a hidden
	 * inspector costs nothing on each selection change.
	 */
	public void UpdateControls() {
		if (myUpdatingSelection) return;
        
		if (Inspector.getInspector() != null && Inspector.getInspector().isVisible())
			Inspector.inspect(myShell.getDisplay(), myShell, myView.getSelection().getPrimarySelection());
		updateActions();
	}
    
	public static void updateActions() {
	}
    
	// transactions
    
    public void startTransaction() {
    	// Delegates to whatever document myDoc currently refers to. During initPalette that is the
    	// palette's document, so inserters called from there record their transactions in the
    	// palette.
    	myDoc.startTransaction();
    }
    
    public void endTransaction(String tname) {
    	myDoc.endTransaction(tname);
    }
    
    // other utilities

    Point getDefaultLocation() {
    	// Moves the shared point by 4 on each axis and returns the field object itself, not a
    	// copy. Starting from (10,10), the first call returns (14,14) and the next (18,18). A
    	// caller that keeps the point sees later shifts too. When the field is null, null comes
    	// back and each inserter uses its own fixed position.
    	if (myDefaultLocation != null) { 
    		myDefaultLocation.x += 4; myDefaultLocation.y += 4;
    	}
    	return myDefaultLocation;
    }
    
    public void setDefaultLocation(Point p) {
    	myDefaultLocation = p;
    }
        
    /**
     * Each channel is (int)(r*256), which stays within 0..255 because Math.random() is below 1.
     * With randomness off every channel is (int)(0.57*256) = (int)145.92 = 145, giving grey
     * RGB(145,145,145).
     */
    public RGB getRandomColor() {
    	int red = (int)(getRandom()*256);
    	int green = (int)(getRandom()*256);
    	int blue = (int)(getRandom()*256);
    	return new RGB(red, green, blue);
    }
    
	protected double getRandom() {
		// The fixed 0.57 makes every "random" choice repeatable when myRandom is false.
		return (isRandom()) ? Math.random() : 0.57;
	}
	
    public void setRandom(boolean f) {
    	myRandom = f;
    }
    
    public boolean isRandom() {
    	return myRandom;
    }

    /**
     * These setters redirect where later inserters put objects. initPalette changes the same
     * fields directly rather than through them.
     */
    public void setMainLayer(JGoLayer mainLayer) {
        myMainLayer = mainLayer;
    }

    public void setForegroundLayer(JGoLayer foregroundLayer) {
        myForegroundLayer = foregroundLayer;
    }
    
    // object adding actions

    public void stuffAction() {
        startTransaction();
        // let each inserter action use its own fixed location
        Point savedDefaultLocation = getDefaultLocation(); 
        setDefaultLocation(null);

        rectangleAction();
        ellipseAction();      
        
        multiPortNodeAction();

        simpleNodeAction();
        
        // ports (etc.) that will be linked to
        JGoPort in = iconicNodeAction();   
        JGoPort idn = draggableLabelIconicNodeAction();   

        // more Ports
        basicNodeAction();      
        roundedRectangleAction();
        centerLabelBasicNodeAction();
        JGoPort bn_c = fixedSizeCenterLabelBasicNodeAction();
        JGoPort bn_r = rectBasicNodeAction();
        selfLoopBasicNodeAction();
        multiSpotNodeAction();
        generalNodeAction();
        
        textNodeAction();
        JGoPort tn_r = fixedSizeTextNodeAction();
        
        // Links
        
        JGoLink jgoLink = new JGoLink();
        jgoLink.setArrowHeads(false, true);
        jgoLink.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorMagenta));
        jgoLink.setCubic(true);
        jgoLink.setFromPort(in);
        jgoLink.setToPort(idn);
        myMainLayer.addObjectAtTail(jgoLink);

        // These two ends come from nodes placed at fixed points, since the default location is
        // null during this part.
        JGoLink templink = new JGoLink(bn_c, tn_r); // link from fixed-size BasicNode to TextNode
        myMainLayer.addObjectAtTail(templink);
        
        // labeled Links
        
        JGoLabeledLink link = new JGoLabeledLink(bn_r, bn_c);
        JGoLinkLabel lbl = new JGoLinkLabel("mid");
        link.setArrowHeads(false, true);
        link.setArrowShaftLength(0);
        link.setMidLabel(lbl);
        link.setBrush(null);
        myMainLayer.addObjectAtTail(link);

        // a JGoText object

        JGoText text = new JGoText();
        text.setLocation(new Point(70, 10));
        text.setText("Hello!\nWWW");
        text.setTextColor(new RGB(0,0,200));
        text.setBkColor(new RGB(200,200,255));
        text.setBold(true);
        text.setItalic(true);
        text.setUnderline(true);
        text.setStrikeThrough(true);
        text.setMultiline(true);
        text.setWrapping(true);
        text.setEditable(true);
        text.setEditOnSingleClick(true);
        myDoc.addObjectAtTail(text);

        // a JGoImage
        
        JGoImage image = new JGoImage(new Rectangle(25, 375, 50, 50));
        // Resources are looked up relative to the Demo1 class, so star.gif and doc.gif must sit in
        // the same package on the classpath.
        image.loadImage(Demo1.class.getResource("star.gif"), false);
        myDoc.addObjectAtTail(image);
        
        // test JGoIconicNode
        
        JGoIconicNode inode = new TestIconicNode("test");
        inode.getImage().loadImage(Demo1.class.getResource("star.gif"), false);
        inode.setTopLeft(10, 450);
        myDoc.addObjectAtTail(inode);
        
        // example subgraphs
        
        TestSubGraph sub = new TestSubGraph("test subgraph");
        JGoImage fold = new JGoImage();
		fold.loadImage(Demo1.class.getResource("star.gif"), true);
        fold.setSize(40, 40);
        fold.setSelectable(false);
        fold.setDragsNode(true);
        fold.setVisible(false);
        sub.setCollapsedObject(fold);
        
        JGoBasicNode bn1 = new JGoBasicNode("bn1");
        bn1.setLocation(100, 500);
        sub.addObjectAtTail(bn1);
        
        JGoBasicNode bn2 = new JGoBasicNode("bn2");
        bn2.setLocation(200, 500);
        sub.addObjectAtTail(bn2);
        
        JGoLabeledLink jll = new JGoLabeledLink(bn1.getPort(), bn2.getPort());
        JGoLinkLabel mid = new JGoLinkLabel();
        mid.setText("middle");
        jll.setMidLabel(mid);
        jll.setArrowHeads(false, true);
        sub.addObjectAtTail(jll);
        
        myDoc.addObjectAtTail(sub);
        
        TestSubGraph2 sub2 = new TestSubGraph2("test subgraph2");
        JGoImage fold2 = new JGoImage();
		fold2.loadImage(Demo1.class.getResource("star.gif"), true);
        fold2.setSize(40, 40);
        fold2.setSelectable(false);
        fold2.setDragsNode(true);
        fold2.setVisible(false);
        sub2.setCollapsedObject(fold2);
        
        // The labels repeat those in the first subgraph. findBasicNode is never run against these
        // two subgraphs, so the duplicates do not clash.
        JGoBasicNode bn3 = new JGoBasicNode("bn1");
        bn3.setLocation(300, 500);
        sub2.addObjectAtTail(bn3);
        
        JGoBasicNode bn4 = new JGoBasicNode("bn2");
        bn4.setLocation(400, 500);
        sub2.addObjectAtTail(bn4);
        
        JGoLink jl = new JGoLink(bn3.getPort(), bn4.getPort());
        jl.setArrowHeads(false, true);
       sub2.addObjectAtTail(jl);
        
       myDoc.addObjectAtTail(sub2);
        
       // more strings
        
       roundTextNodeAction();      
       multiTextNodeAction();
       
       // recyclable demo objects
       
       strokeAction();
       polygonAction();
	   diamondAction();
	   textAction();
	   threeDRectAction();
	   commentAction();
       listAreaAction();
       recordNodeAction();
       
       // Restored before insertGraphOfGraphs, which does not read the default location.
       setDefaultLocation(savedDefaultLocation);
       insertGraphOfGraphs();
       endTransaction("inserted stuff");
    }
    
    // general actions
    
    void inspectAction() {
    	Inspector.inspect(myShell.getDisplay(), myShell, myView.getSelection().getPrimarySelection());
    	Composite ir = Inspector.getInspector();
    	if (ir != null && !ir.isVisible()) ir.setVisible(true);
    }
    
    /**
     * Each call opens a new modeless window with its own overview, so several can be open
     * together. Each follows myView through setObserved.
     */
    void overviewAction() {
		Shell overviewShell= new Shell(myShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
	    overviewShell.setText("Overview");
	    overviewShell.setSize(200, 200);
	    overviewShell.setLayout(new FillLayout());

		JGoOverview overview = new JGoOverview(overviewShell, SWT.V_SCROLL | SWT.H_SCROLL);
		overview.setObserved(myView);
		
	    overviewShell.open();
    }
    
    /**
     * Runs inside a transaction closed with a null name. Selection handles for the object are
     * cleared before inspecting and restored after myDoc.update(), so they are redrawn for any
     * changed bounds.
     */
    void callDialog(JGoObject primary) {
    	startTransaction();
		myView.getSelection().clearSelectionHandles(primary);
		// to inspect a JGoObject
		Inspector.inspect(myShell.getDisplay(), myShell, primary);
    	Composite ir = Inspector.getInspector();
    	if (ir != null && !ir.isVisible()) ir.setVisible(true);			
		
		myDoc.update();
		myView.getSelection().restoreSelectionHandles(primary);
		endTransaction(null);
    }
    
    // saving JGoDocument
    
    public static JGoDocument loadObjects(InputStream instr) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(instr);
        Object o = ois.readObject();
        if (o instanceof JGoDocument) return (JGoDocument)o;
        else return null;
    }
    
    /**
     * Writes the view's document as one serialized object and flushes. The stream is left open for
     * the caller to close.
     */
    public void storeObjects(OutputStream outstr) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(outstr);
        oos.writeObject(myView.getDocument());
        oos.flush();
    }
    
    // non-node insertion actions

    public void rectangleAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(180, 250);
        JGoRectangle rr;
        rr = new JGoRectangle(p, new Dimension(75, 75));
        rr.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorRed));
        myMainLayer.addObjectAtTail(rr);        
        endTransaction("inserted rectangle");        
    }

    /**
     * An 80x80 rounded rectangle whose corners use 15 by 30. The pen is a 3-wide dash-dot-dot
     * line.
     */
    void roundedRectangleAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(180, 150);
    	JGoRoundRect rar = new JGoRoundRect(p, new Dimension(80, 80), new Dimension(15, 30));
        rar.setPen(JGoPen.make(SWT.LINE_DASHDOTDOT, 3, JGoBrush.ColorDarkGray));
    	myMainLayer.addObjectAtTail(rar);
        endTransaction("inserted rounded rectangle");
    }
    
    /**
     * A green ellipse 50 wide and 75 tall.
     */
    public void ellipseAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(100, 250);
        JGoEllipse jellipse2 = new JGoEllipse(p, new Dimension(50, 75));
        jellipse2.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorGreen));
        myMainLayer.addObjectAtTail(jellipse2);        
        endTransaction("inserted ellipse");        
    }
        
    /**
     * Adds one to five ports. numports = (int)(r*5)+1, and each coordinate is 8*((int)(r*6)-1),
     * one of -8, 0, 8, 16, 24 or 32. The two diagonals of a 40-wide box then pick the side. (16,0)
     * is above both and gives TopCenter. (32,16) has x > y but is past 40-y and gives RightCenter.
     * With randomness off, r = 0.57 gives 3 ports, each at (16,16). There x > y is false and 16 >
     * 24 is false, so all three get LeftCenter.
     */
    void multiPortNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(10, 170);
        MultiPortNode node = new MultiPortNode();
        JGoImage icon = new JGoImage(new Rectangle(0, 0, 40, 40));
        icon.loadImage(Demo1.class.getResource("doc.gif"), true);
        node.initialize(p, icon, "multiport node");    
        int numports =  (int)(getRandom()*5)+1;
        for (int i = 0; i < numports; i++) {
        	Point loc = new Point(8*((int)(getRandom()*6)-1),8*((int)(getRandom()*6)-1));
        	int spot;
        	if (loc.x > loc.y) {
	        	if (loc.x < 40-loc.y) {
	        		spot = JGoObject.TopCenter; // top
	        	}
	        	else {
	        		spot = JGoObject.RightCenter; // right
	        	}
        	}
        	else {
	        	if (loc.x > 40-loc.y) {
	        		spot = JGoObject.BottomCenter; // bottom
	        	}
	        	else {
	        		spot = JGoObject.LeftCenter; // left
	        	}
        	}
            new MultiPortNodePort(true, true, spot, loc, new Dimension(8, 8), icon, node);
        }
        myMainLayer.addObjectAtTail(node);
        endTransaction("inserted MultiPortNode");
    }

    // simple node insertion actions

    public void simpleNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(100, 70);
        SimpleNode node = new SimpleNode();
        JGoImage icon = new JGoImage(new Rectangle(0, 0, 50, 50));
        icon.loadImage(Demo1.class.getResource("doc.gif"), true);
        node.initialize(p, new Dimension(50, 50), icon, "a simple node", true, true);
        myMainLayer.addObjectAtTail(node);
        endTransaction("inserted SimpleNode");
    }
    
    /**
     * Returns the node's port so stuffAction can start the magenta link from it.
     */
    public JGoPort iconicNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(340, 110);
    	JGoIconicNode inode = new JGoIconicNode("an iconic node");
    	inode.setToolTipText("an iconic node's tooltip");
		inode.getImage().setSize(50, 50);
		inode.getImage().loadImage(Demo1.class.getResource("doc.gif"), true);
        inode.setLocation(p);
        myMainLayer.addObjectAtTail(inode);
        endTransaction("inserted IconicNode");
        return inode.getPort();
    }
    
    /**
     * Same as iconicNodeAction, but the icon is replaced through setIcon and the label is made
     * draggable. Its port is the magenta link's target.
     */
    JGoPort draggableLabelIconicNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(440, 110);
    	JGoIconicNode inode = new JGoIconicNode("draggable label");
    	inode.setToolTipText("a tooltip");
	    JGoImage icon = new JGoImage(new Rectangle(0, 0, 50, 50));
	    icon.loadImage(Demo1.class.getResource("doc.gif"), true);
		inode.setIcon(icon);
        inode.setLocation(p);
        inode.setDraggableLabel(true);
        myMainLayer.addObjectAtTail(inode);
        endTransaction("inserted draggable Label IconicNode");
        return inode.getPort();
    }

    // basic node insertion actions
    
    int basicNodeCounter = 1;
    
    /**
     * The counter picks both the shape and the label spot. Counter values 9..17, 27..35 and so on
     * (counter % 18 >= 9) swap in a 20x20 rectangle as the drawable. The label spot cycles through
     * counter % 9, from 0 to 8. For example, counter 10 gets a rectangle and label spot 1, and
     * counter 1 keeps the default drawable with label spot 1.
     */
    public JGoPort basicNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(40, 140);
    	JGoBasicNode bn = new JGoBasicNode(Integer.toString(basicNodeCounter));
    	bn.setToolTipText("a basic node's tooltip");
    	if (basicNodeCounter % 18 >= 9) {
    		JGoRectangle rect = new JGoRectangle();
    		rect.setSize(20, 20);
    		bn.setDrawable(rect);
    	}
    	bn.setLocation(p);
    	bn.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorOrange));
        bn.setLabelSpot(basicNodeCounter % 9);
        myMainLayer.addObjectAtTail(bn);
        basicNodeCounter++;
        endTransaction("inserted BasicNode");
        return bn.getPort();
    }
    
    /**
     * A two-line label centered inside the node, with insets of 10 above and below and 18 at each
     * side.
     */
    JGoPort centerLabelBasicNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(270, 30);
    	JGoBasicNode bn = new JGoBasicNode("basic node\ncenter label");
    	bn.setToolTipText("a centered basic node's tooltip");
    	bn.setInsets(new Insets(10, 18, 10, 18));
    	bn.getLabel().setMultiline(true);
    	bn.setLabelSpot(JGoObject.Center);
    	bn.setBrush(JGoBrush.makeStockBrush(new RGB(0x90,0xEE,0x90)));
    	bn.setPen(JGoPen.makeStockPen(new RGB(0xFF, 0x14, 0x93)));
    	bn.setLocation(p);
        myMainLayer.addObjectAtTail(bn);
        endTransaction("inserted CenterLabel BasicNode");
        return bn.getPort();
    }
    
    /**
     * Resizable, with AutoResize turned off before the 200x50 size is set. Its port is the source
     * of the link to the fixed-size text node and the target of the labeled "mid" link.
     */
    JGoPort fixedSizeCenterLabelBasicNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(340, 350);
    	JGoBasicNode bn = new JGoBasicNode("resizable basic node with AutoResize false");
    	bn.setToolTipText("a resizable basic node's tooltip");
    	bn.setInsets(new Insets(10, 18, 10, 18));
    	bn.getLabel().setMultiline(true);
    	bn.setLabelSpot(JGoObject.Center);
    	bn.setBrush(JGoBrush.makeStockBrush(new RGB(0x7F, 0xFF, 0xD4)));
    	bn.setLocation(p);
    	bn.setResizable(true);
    	bn.setAutoResize(false);
    	bn.setSize(200, 50);
        myMainLayer.addObjectAtTail(bn);
        endTransaction("inserted FixedSize CenterLabel BasicNode");
    	return bn.getPort();
    }
    
    JGoPort rectBasicNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(90, 350);
    	JGoBasicNode bn = new JGoBasicNode("rectangular basic node");
    	bn.setToolTipText("a rectangular basic node's tooltip");
    	bn.setLabelSpot(JGoObject.Center);
    	JGoRectangle rect = new JGoRectangle();
    	bn.setDrawable(rect);
    	bn.setBrush(JGoBrush.makeStockBrush(new RGB(0xC0, 0x00, 0xC0)));
    	bn.setLocation(p);
        myMainLayer.addObjectAtTail(bn);
        endTransaction("inserted Rectangular BasicNode");
        return bn.getPort();
    }
    
    /**
     * The port must accept itself as a valid node before the self link exists. calculateStroke is
     * called after the link is added, so the loop's path is computed from the node's final
     * position.
     */
    public JGoPort selfLoopBasicNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(270, 100);
    	JGoBasicNode bn = new JGoBasicNode("self loop");
    	bn.setToolTipText("self loop tooltip");
    	bn.setInsets(new Insets(10, 18, 10, 18));
    	bn.getLabel().setMultiline(true);
    	bn.setLabelSpot(JGoObject.Center);
    	bn.setLocation(p);
    	bn.setBrush(JGoBrush.makeStockBrush(new RGB(0x80, 0x00, 0x80)));
    	bn.getLabel().setBold(true);
    	bn.getLabel().setTextColor(JGoBrush.ColorWhite);
        // allow links from the node's port back to itself
    	bn.getPort().setValidSelfNode(true);
       myMainLayer.addObjectAtTail(bn);
        // Make a self looping arrow that emanates from and attaches back to the port
        // of the new node.
        JGoLink jgoLink = new JGoLink(bn.getPort(), bn.getPort());
        jgoLink.setArrowShaftLength(0);
        jgoLink.setArrowLength(6);
        jgoLink.setArrowWidth(8);
        jgoLink.setPen(JGoPen.makeStockPen(new RGB(0x80, 0x00, 0x80)));
        myMainLayer.addObjectAtTail(jgoLink);
        jgoLink.calculateStroke();
        endTransaction("inserted SelfLoop BasicNode");
        return bn.getPort();
    }

    // text node insertion actions

    JGoPort textNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(120, 20);
		JGoTextNode tn = new JGoTextNode("text node");
		tn.setToolTipText("a text node's tooltip");
		tn.setTopLeft(p);
		tn.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorPink));
		myMainLayer.addObjectAtTail(tn);
        endTransaction("inserted TextNode");
		return tn.getBottomPort();
    }

    /**
     * The 100x100 size is set after AutoResize is turned off. The returned left port is the target
     * of the link from the fixed-size basic node.
     */
    JGoPort fixedSizeTextNodeAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(290, 230);
		JGoTextNode tnr = new JGoTextNode("resizable text node with AutoResize false");
		tnr.setToolTipText("a resizable text node's tooltip");
		tnr.setResizable(true);
		tnr.setAutoResize(false);
		tnr.setTopLeft(p);
		tnr.setSize(100, 100);
		tnr.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorYellow));
		tnr.getLabel().setEditable(true);
		tnr.getLabel().setAlignment(JGoText.ALIGN_CENTER);
		myMainLayer.addObjectAtTail(tnr);
        endTransaction("inserted FixedSize TextNode");
		return tnr.getLeftPort();
    }
    
    /**
     * The node is placed 40 to the right of p, so the fallback (320,10) puts its top-left at
     * (360,10). The white rounded rectangle replaces the node's background.
     */
    JGoPort roundTextNodeAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(320, 10);
		JGoTextNode tnr = new JGoTextNode("rounded text node\ndisplaying three lines\nwith wider insets");
		tnr.setToolTipText("a rounded text node's tooltip");
		tnr.setTopLeft(new Point(p.x + 40, p.y));
		tnr.getLabel().setEditable(true);
		JGoRoundRect rr = new JGoRoundRect(new Dimension(10, 10));
		rr.setBrush(JGoBrush.white);
		tnr.setBackground(rr); // any shape would work
		tnr.setInsets(new Insets(4, 10, 4, 10));
		myMainLayer.addObjectAtTail(tnr);
        endTransaction("inserted Round TextNode");
		return tnr.getTopPort();
    }

    /**
     * Three centered lines with only the second bold. The node goes in the foreground layer rather
     * than the main layer.
     */
    void multiTextNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(370, 160);
    	MultiTextNode mtn = new MultiTextNode();
    	mtn.initialize();
    	mtn.setTopLeft(p);
    	JGoText t = (JGoText) mtn.addString("MultiTextNode");
    	t.setAlignment(JGoText.ALIGN_CENTER);
    	t = (JGoText) mtn.addString("second line");
    	t.setAlignment(JGoText.ALIGN_CENTER);
    	t.setBold(true);
    	t = (JGoText) mtn.addString("third line");
    	t.setAlignment(JGoText.ALIGN_CENTER);
    	mtn.setLinePen(JGoPen.darkGray);
    	mtn.setInsets(new Insets(0, 2, 0, 2));
    	mtn.setItemWidth(100);
    	myForegroundLayer.addObjectAtTail(mtn);
    	endTransaction("inserted MultiTextNode");
    }
    
    // record style node insertion actions
    
    public void recordNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(500, 100);
    	RecordNode rn = makeRecordNode(true, myRNorg);
    	rn.setTopLeft(p.x + 200, p.y);
    	rn.setHeight(150);
    	rn.setLinePen(JGoPen.gray);
    	rn.setSpacing(3);
    	
    	JGoPort newRecordPort = null;
    	RecordNode rn2 = makeRecordNode(false, myRNorg);
    	rn2.setTopLeft(p);
    	rn2.setHeight(150);
    	// Static, so each call on any instance flips the orientation used by the next pair:
    	// vertical first, then horizontal, and so on.
    	myRNorg = !myRNorg;
    	
    	// link right items of the second RecordNode to left items of the first RecordNode
    	JGoPort oldOutP = rn2.getRightPort(5);
    	JGoPort newOutP1 = rn2.getRightPort(6);
    	JGoPort newOutP2 = rn2.getRightPort(7);
    	JGoPort newOutP3 = rn2.getRightPort(8);
    	JGoPort oldInP = rn.getLeftPort(5);
    	JGoPort newInP1 = rn.getLeftPort(10);
    	JGoPort newInP2 = rn.getLeftPort(0);
    	JGoPort newInP3 = rn.getLeftPort(19);
    	if (oldOutP != null && oldInP != null) {
    		JGoLink link = new JGoLink(oldOutP, oldInP);
    		myForegroundLayer.addObjectAtTail(link);
    	}
        JGoImage draw = new JGoImage();
        draw.loadImage(Demo1.class.getResource("star.gif"), true);
        if (oldInP != null) {
        	oldInP.setSize(7, 7);
        	oldInP.setStyle(JGoPort.StyleObject);
        	oldInP.setPortObject(draw);
        }
    	if (newOutP1 != null && newInP1 != null) {
    		JGoLink link = new JGoLink(newOutP1, newInP1);
    		myForegroundLayer.addObjectAtTail(link);
    	}
    	if (newInP1 != null) {
	    	newInP1.setSize(7, 7);
	    	newInP1.setPortObject(draw);
	    	newInP1.setStyle(JGoPort.StyleObject);
    	}
    	if (newOutP2 != null && newInP2 != null) {
    		JGoLink link = new JGoLink(newOutP2, newInP2);
    		myForegroundLayer.addObjectAtTail(link);
    	}
    	if (newInP2 != null) {
	    	newInP2.setSize(7, 7);
	    	newInP2.setPortObject(draw);
	    	newInP2.setStyle(JGoPort.StyleObject);
    	}
    	if (newOutP3 != null && newInP3 != null) {
    		JGoLink link = new JGoLink(newOutP3, newInP3);
    		myForegroundLayer.addObjectAtTail(link);
    	}
    	if (newInP3 != null) {
	    	newInP3.setSize(7, 7);
	    	newInP3.setPortObject(draw);
	    	newInP3.setStyle(JGoPort.StyleObject);
    	}
    	if (oldOutP != null && newInP2 != null) {
    		JGoLink link = new JGoLink(oldOutP, newInP2);
    		myForegroundLayer.addObjectAtTail(link);
    	}
    	
    	// restyle a port in the middle
    	newRecordPort = rn2.getRightPort(13);
    	if (newRecordPort != null) {
    		newRecordPort.setSize(9, 9);
    		newRecordPort.setStyle(JGoPort.StyleDiamond);
    		newRecordPort.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorMagenta));
    	}
    	endTransaction("inserted RecordNode");
    }
    
    /**
     * Shared by every instance. It is read for both nodes made in one recordNodeAction call and
     * then inverted.
     */
    static boolean myRNorg = true;
    
    /**
     * Makes a 20-item record node in the foreground layer. The header text sits in the header when
     * vertical. When horizontal, it is the footer with the scroll bar on the right and the header
     * otherwise. Every item gets a doc.gif image, 10x12 when vertical and 30x40 when horizontal.
     * Each item also gets one 5x5 port on the side away from the scroll bar: left when the bar is
     * on the right, right otherwise.
     */
    RecordNode makeRecordNode(boolean scrollBarOnRight, boolean vertical) {
    	// The caller places the node. This lookup still advances a non-null default location by 4
    	// on each call.
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(20, 250);
    	RecordNode rn = new RecordNode();
    	rn.initialize();
    	rn.setScrollBarOnRight(scrollBarOnRight);
    	rn.setVertical(vertical);
    	JGoText header = new JGoText("a Record");
    	header.setAlignment(JGoText.ALIGN_CENTER);
    	header.setBkColor(JGoBrush.ColorBlue);
    	header.setTextColor(JGoBrush.ColorWhite);
    	header.setBold(true);
    	header.setAutoResize(false); // size is determined by parent ListArea or RecordNode
    	header.setClipping(true);
    	if (rn.isVertical())
    		rn.setHeader(header);
    	else if (rn.isScrollBarOnRight())
    		rn.setFooter(header);
    	else
    		rn.setHeader(header);

    	for (int i = 0; i < 20; i++) {
    		JGoObject obj = makeListItem(i);
		    JGoImage img = new JGoImage();
		    img.loadImage(Demo1.class.getResource("doc.gif"), true);
		    img.setSelectable(false);
		    if (rn.isVertical())
		    	img.setSize(10, 12);
		    else
		    	img.setSize(30, 40);
		    JGoPort left = null;
		    JGoPort right = null;
		    if (rn.isScrollBarOnRight()) {
		    	left = new JGoPort(); left.setSize(5, 5);
		    	left.setFromSpot(JGoObject.LeftCenter);
		    	left.setToSpot(JGoObject.LeftCenter);
		    }
		    else {
		    	right = new JGoPort(); right.setSize(5, 5);
		    	right.setFromSpot(JGoObject.RightCenter);
		    	right.setToSpot(JGoObject.RightCenter);
		    }
    		rn.addItem(obj, left, right, img);
    	}
		myForegroundLayer.addObjectAtTail(rn);
		return rn;
    }
    
    // list area insertion action
    
    public ListArea listAreaAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(420, 350);
    	ListArea la = new ListArea();
    	la.initialize();
    	// cycle through the variants
    	switch (myLAorg) {
	    	default: 
	    		la.setVertical(true);
	    		la.setScrollBarOnRight(true);
	    		myLAorg++;
	    		break;
	    	case 1:
	    		la.setVertical(true);
	    		la.setScrollBarOnRight(false);
	    		myLAorg++;
	    		break;
	    	case 2:
	    		la.setVertical(false);
	    		la.setScrollBarOnRight(true);
	    		myLAorg++;
	    		break;
	    	case 3:
	    		la.setVertical(false);
	    		la.setScrollBarOnRight(false);
	    		myLAorg = 0;
	    		break;
    	}
    	
    	for (int i = 0; i < 10; i++) {
    		JGoObject obj = makeListItem(i);
    		la.addItem(obj, null, null, null);
    	}
		myMainLayer.addObjectAtTail(la);
		la.setTopLeft(p.x, p.y);
		la.setFirstVisibleIndex(3);
		la.setAlignment(JGoObject.Center);
        endTransaction("inserted ListArea");
        return la;
    }
    
    /**
     * Static, so the layout cycle continues across the main and palette documents.
     */
    static int myLAorg = 0;
    
    protected JGoOverview myOverview;
    
    /**
     * Adds three subgraphs and two labeled links in one transaction. Node "1b" is linked to "2a"
     * and "1c" to "3a", found by label. A second transaction then nests subgraph four inside
     * subgraph three, which is already in the layer, so the nesting is undone separately.
     */
    public void insertGraphOfGraphs() {
    	startTransaction();
    	// create subgraphs
    	JGoSubGraph g1 = makeSubGraph("one", "1");
    	g1.setTopLeft(300, 100);
    	
    	JGoSubGraph g2 = makeSubGraph("two", "2");
    	// Only "two" is marked not collapsible. It also gets a custom background and a dash-dot
    	// border, as does "three".
    	g2.setCollapsible(false);
    	g2.setTopLeft(100, 300);
    	g2.setBackgroundColor(new RGB(200,200,63));
    	g2.setBorderPen(JGoPen.make(SWT.LINE_DASHDOT, 2, JGoBrush.ColorGray));
    	
    	JGoSubGraph g3 = makeSubGraph("three", "3");
    	g3.setTopLeft(500, 300);
    	g3.setBackgroundColor(new RGB(255,200,63));
    	g3.setBorderPen(JGoPen.makeStockPen(JGoBrush.ColorMagenta));
    	
    	// link them
    	JGoLabeledLink lil1 = new JGoLabeledLink(findBasicNode(g1, "1b").getPort(), findBasicNode(g2, "2a").getPort());
    	lil1.setMidLabel(new JGoLinkLabel("one to two"));
    	JGoLabeledLink lil2 = new JGoLabeledLink(findBasicNode(g1, "1c").getPort(), findBasicNode(g3, "3a").getPort());
    	lil2.setMidLabel(new JGoLinkLabel("one to three"));
    	
    	// insert them
    	myMainLayer.addObjectAtTail(g1);
    	myMainLayer.addObjectAtTail(g2);
    	myMainLayer.addObjectAtTail(g3);
    	myMainLayer.addObjectAtTail(lil1);
    	myMainLayer.addObjectAtTail(lil2);
    	endTransaction("inserted SubGraph Of SubGraphs");
    	
    	// test subgraph of a subgraph
    	startTransaction();
    	JGoSubGraph g4 = makeSubGraph("four", "4");
    	g4.setTopLeft(550, 350);
    	g3.addObjectAtTail(g4);
    	endTransaction("add GR4");
    }
    
    /**
     * Makes a three-node triangle: "a" at (30,0) with links to "b" at (0,60) and "c" at (60,60).
     * The labels are prefix plus letter, so prefix "1" gives "1a", "1b" and "1c", as findBasicNode
     * expects. The caller positions the whole subgraph with setTopLeft.
     */
    JGoSubGraph makeSubGraph(String name, String prefix) {
    	JGoBasicNode subn1 = new JGoBasicNode(prefix + "a");
    	subn1.setLocation(new Point(30, 0));
    	JGoBasicNode subn2 = new JGoBasicNode(prefix + "b");
    	subn2.setLocation(new Point(0, 60));
    	JGoBasicNode subn3 = new JGoBasicNode(prefix + "c");
    	subn3.setLocation(new Point(60, 60));
    	JGoLink sub1 = new JGoLink(subn1.getPort(), subn2.getPort());
    	JGoLink sub2 = new JGoLink(subn1.getPort(), subn3.getPort());
    	JGoSubGraph sg1 = new JGoSubGraph(name);
    	sg1.addObjectAtTail(subn1);
    	sg1.addObjectAtTail(subn2);
    	sg1.addObjectAtTail(subn3);
    	sg1.addObjectAtTail(sub1);
    	sg1.addObjectAtTail(sub2);
    	return sg1;
    }
    
    /**
     * Walks only the top level of the collection and returns the first basic node whose label text
     * equals name exactly, or null if none matches. Nodes inside a nested subgraph are not
     * reached.
     */
    JGoBasicNode findBasicNode(JGoObjectSimpleCollection splist, String name) {
       	JGoListPosition pos = splist.getFirstObjectPos();
    	while (pos != null) {
    		JGoObject obj = splist.getObjectAtPos(pos);
    		pos = splist.getNextObjectPosAtTop(pos);
    		if (obj instanceof JGoBasicNode) {
    			JGoBasicNode node = (JGoBasicNode) obj;
    			String txt = node.getLabel().getText();
    			if (txt.equals(name))
    				return node;
    		}
    	}
    	return null;
    }
    
    /**
     * A bit set in a node's flags by multiSpotNodeAction and tested in processDocChange to give
     * links to that node orthogonal, node-avoiding routing.
     */
    public static final int flagMultiSpotNode = 0x00010000;
    
    protected Demo1View myView;
    /**
     * Normally the view's document. During initPalette it briefly refers to the palette's
     * document, and every transaction and add made through it follows.
     */
    protected JGoDocument myDoc;
    protected JGoLayer myMainLayer;
    protected JGoLayer myForegroundLayer;
    protected JGoLayer myBackgroundLayer;
    
    /**
     * Builds list entry i for record nodes and list areas. 7 gives a red octagon with a white
     * 3-wide edge inside a 30x30 box. 13 gives large italic text that cannot be dragged, so a drag
     * from it draws a link. 14 gives text that cannot be selected. Any other index gives "Item i",
     * bold for the indexes tested below; for example, 2 is bold and 4 is plain. Text items use the
     * view's secondary selection color, so myView must already be set.
     */
    JGoObject makeListItem(int i) {
		if (i == 7) {
			JGoPolygon stop = new JGoPolygon();
			stop.setBrush(JGoBrush.red);
			stop.setPen(JGoPen.make(SWT.LINE_SOLID, 3, JGoBrush.ColorWhite));
			stop.addPoint(new Point(10,0));
			stop.addPoint(new Point(20,0));
			stop.addPoint(new Point(30,10));
			stop.addPoint(new Point(30,20));
			stop.addPoint(new Point(20,30));
			stop.addPoint(new Point(10,30));
			stop.addPoint(new Point(0,20));
			stop.addPoint(new Point(0,10));
			return stop;
		}
		else if (i == 13) {
			JGoText t = new JGoText("start a link"); // link-able item
			t.setDraggable(false); // dragging from this item draws a link instead
			t.setTransparent(true);
			t.setSelectBackground(true);
			t.setTextColor(JGoBrush.ColorBlue);
			t.setBkColor(myView.getSecondarySelectionColor());
			t.setItalic(true);
			t.setFontSize(16);
			return t;
		}
		else if (i == 14) {
			JGoText t = new JGoText("not selectable");
			t.setSelectable(false);
			t.setTransparent(true);
			t.setSelectBackground(true);
			t.setTextColor(JGoBrush.ColorRed);
			t.setBkColor(myView.getSecondarySelectionColor());
			t.setItalic(true);
			return t;
		}
		else {
			String label = "Item " + i;
			JGoText t = new JGoText(label);
			t.setTransparent(true);
			t.setSelectBackground(true);
			t.setBkColor(myView.getSecondarySelectionColor());
			t.setFaceName("Helvetica");
			if (i == 2 || i == 3 || i == 5 || i == 7 || i == 11 || i == 13 || i == 17 || i == 19)
				t.setBold(true);
			return t;
		}
    }
    
	/**
	 * A gray 50x50 rectangle forms the body of a plain node, which is marked with
	 * flagMultiSpotNode. The rectangle is added at the head and made unselectable, so the node as
	 * a whole is what gets picked. Nine diamond ports are then added after it.
	 */
	void multiSpotNodeAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(280, 175);
        JGoArea node = new JGoNode();
        node.setFlags(node.getFlags() | flagMultiSpotNode);
        JGoRectangle rect = new JGoRectangle(p, new Dimension(50, 50));
        rect.setSelectable(false);
        rect.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorGray));
        node.addObjectAtHead(rect);
        // one port at each of the nine spots
        addMultiSpotPort(node, rect, 0);
        addMultiSpotPort(node, rect, 1);
        addMultiSpotPort(node, rect, 2);
        addMultiSpotPort(node, rect, 3);
        addMultiSpotPort(node, rect, 4);
        addMultiSpotPort(node, rect, 5);
        addMultiSpotPort(node, rect, 6);
        addMultiSpotPort(node, rect, 7);
        addMultiSpotPort(node, rect, 8);
        myMainLayer.addObjectAtTail(node);
        endTransaction("inserted MultiSpot Node");
	}
	
	/**
	 * Aligns the port's spot with the same spot on rect, and uses that spot as both the "from" and
	 * "to" spot. Each port then sits on, and links leave from, its own point of the rectangle.
	 */
	void addMultiSpotPort(JGoArea node, JGoObject rect, int spot) {
        JGoPort port = new JGoPort();
        port.setSize(6,6);
        port.setStyle(JGoPort.StyleDiamond);
        port.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorMagenta));
        port.setSpotLocation(spot, rect, spot);
        port.setFromSpot(spot);
        port.setToSpot(spot);
        node.addObjectAtTail(port);		
	}
	
    /**
     * The last two arguments are (int)(r*5), so each is 0..4. With randomness off both are
     * (int)2.85 = 2.
     */
    void generalNodeAction() {
    	startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(10, 230);
    	GeneralNode node = new GeneralNode();
    	JGoImage image = new JGoImage(new Rectangle(0, 0, 50, 50));
        image.loadImage(Demo1.class.getResource("doc.gif"), true);
        node.initialize(p, new Dimension(50, 50), image, "top", "general node", (int)(getRandom()*5), (int)(getRandom()*5));
        myMainLayer.addObjectAtTail(node);
        endTransaction("inserted GeneralNode");
    }
    
    /**
     * Works from any selected part of a general node, since getParentNode climbs to the owning
     * node. The new name is "in" plus the current left-port count, so a node with 2 left ports
     * gets "in2". The label is created with the port as its owner.
     */
    void addLeftPortAction() {
		JGoObject sel = myView.getSelection().getPrimarySelection();
		if (sel != null) {
    		JGoObject po = sel.getParentNode();
			if (po instanceof GeneralNode) {
				startTransaction();
				GeneralNode pn = (GeneralNode)po;
				String name = "in"+Integer.toString(pn.getNumLeftPorts());
				GeneralNodePort np = new GeneralNodePort(true, name,pn);
				new GeneralNodePortLabel(name, np);
				pn.addLeftPort(np);
	    		endTransaction("Added LeftPort");
			}
		}
    }

    /**
     * Right-side counterpart of addLeftPortAction, naming ports "out" plus the current right-port
     * count.
     */
    void addRightPortAction() {
		JGoObject sel = myView.getSelection().getPrimarySelection();
		if (sel != null) {
    		JGoObject po = sel.getParentNode();
			if (po instanceof GeneralNode) {
				startTransaction();
				GeneralNode pn = (GeneralNode)po;
				String name = "out"+Integer.toString(pn.getNumRightPorts());
				GeneralNodePort np = new GeneralNodePort(false, name,pn);
				new GeneralNodePortLabel(name, np);
				pn.addRightPort(np);
	    		endTransaction("Added RightPort");
			}
		}
    }
    
    /**
     * A five-point open stroke. Every point is offset from p, so a default location moves the
     * whole shape.
     */
    void strokeAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(10, 10);
		JGoStroke jstroke = new JGoStroke();
		jstroke.addPoint(new Point(p.x + 0, p.y + 0));
		jstroke.addPoint(new Point(p.x + 68, p.y + 46));
		jstroke.addPoint(new Point(p.x + 68, p.y + 90));
		jstroke.addPoint(new Point(p.x + 53, p.y + 57));
		jstroke.addPoint(new Point(p.x + 85, p.y + 34));
		myMainLayer.addObjectAtTail(jstroke);
		endTransaction("inserted Stroke");
    }
    
    void diamondAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(175, 100);
		// A 70x40 diamond outlined with a 3-wide magenta pen.
		Diamond shape = new Diamond(p, new Dimension(70, 40));
		shape.setPen(JGoPen.make(SWT.LINE_SOLID, 3, JGoBrush.ColorMagenta));
		myMainLayer.addObjectAtTail(shape);
		endTransaction("inserted Diamond");
    }
    
    /**
     * The same octagon outline as item 7 in makeListItem, but offset by p and drawn with a light
     * gray pen.
     */
    void polygonAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(10, 80);
    	JGoPolygon jpolygon = new JGoPolygon();
        jpolygon.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorRed));
        jpolygon.setPen(JGoPen.make(SWT.LINE_SOLID, 3, JGoBrush.ColorLightGray));
        jpolygon.addPoint(new Point(p.x + 10,p.y + 0));
        jpolygon.addPoint(new Point(p.x + 20,p.y + 0));        
        jpolygon.addPoint(new Point(p.x + 30,p.y + 10));
        jpolygon.addPoint(new Point(p.x + 30,p.y + 20));
        jpolygon.addPoint(new Point(p.x + 20,p.y + 30));
        jpolygon.addPoint(new Point(p.x + 10,p.y + 30));        
	    jpolygon.addPoint(new Point(p.x + 0,p.y + 20));
	    jpolygon.addPoint(new Point(p.x + 0,p.y + 10));
	    myMainLayer.addObjectAtTail(jpolygon);
	    endTransaction("inserted Polygon");
    }
    
    void textAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(150, 50);
		// The font size 12, face, flags and center alignment are all passed to the JGoText
		// constructor. Resizing and single-click editing are then enabled.
		JGoText jtext = new JGoText(p, 12, "Sample Text", "Serif", true, true, true, JGoText.ALIGN_CENTER, false, true);
		jtext.setResizable(true);
		jtext.setEditOnSingleClick(true);
		myMainLayer.addObjectAtTail(jtext);
		endTransaction("inserted Text");
    }

    void threeDRectAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(100, 150);
		// A cyan 55x25 three-dimensional rectangle.
		JGo3DRect threeDRect = new JGo3DRect(p, new Dimension(55, 25));
		threeDRect.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorCyan));
		myMainLayer.addObjectAtTail(threeDRect);
		endTransaction("inserted 3DRect");
    }
    
    void commentAction() {
		startTransaction();
    	Point p = getDefaultLocation();
    	if (p == null) p = new Point(100, 200);
		// The embedded newline gives the comment two lines.
		Comment comm = new Comment("This is a\nmultiline comment.");
		comm.setTopLeft(p.x, p.y);
		myMainLayer.addObjectAtTail(comm);
		endTransaction("inserted Comment");
    }

    // stress test actions
    
    void insert10000Action() {
    	startTransaction();
    	JGoPen r = JGoPen.makeStockPen(JGoBrush.ColorRed);
    	JGoPen g = JGoPen.makeStockPen(JGoBrush.ColorGreen);
    	JGoPen b = JGoPen.makeStockPen(JGoBrush.ColorBlue);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				JGoBasicNode node = new JGoBasicNode(Integer.toString(x) + "," + Integer.toString(y));
				node.setLocation(new Point(x * 40, y * 40));
				switch ((x * 100 + y) % 6) {
					case 1: node.setPen(r); break;
					case 2: node.setPen(JGoPen.gray); break;
					case 3: node.setPen(JGoPen.black); break;
					case 4: node.setPen(g); break;
					case 5: node.setPen(b); break;
					default:
						node.setPen(JGoPen.black);
				}
				myMainLayer.addObjectAtTail(node);
			}
		}
		endTransaction("inserted 10000 BasicNodes");
    }
    
    /**
     * MessageBox.open blocks until the user dismisses it, so stroke drawing starts only after the
     * message is closed.
     */
    void insertDrawingStroke() {
    	MessageBox mdia = new MessageBox(myShell, SWT.OK | SWT.ICON_INFORMATION);
    	mdia.setText("Drawing Stroke Mode");
   		mdia.setMessage("Starting a mode to allow you to draw a stroke by specifying its points.\n" + 
   			"This mode stops when you type ENTER to accept the stroke or ESCAPE to cancel the new link.");
   		mdia.open();

   		myView.startDrawingStroke();
    }

    /**
     * Does nothing without a primary selection. A new plain node is added to the primary object's
     * layer first, so the selected objects have a destination when addCollection moves them in.
     * The new group is then selected, and its members are made unselectable so clicks pick the
     * group rather than a member.
     */
    void groupAction() {
    	if (myView.getSelection().getPrimarySelection() == null) return;
    	startTransaction();
    	JGoSelection selection = myView.getSelection();
    	JGoObject primary = selection.getPrimarySelection();
    	JGoArea area = new JGoNode();
    	primary.getLayer().addObjectAtTail(area);
    	ArrayList grouped = area.addCollection(selection, false, myMainLayer);
    	selection.selectObject(area);
    	for (int i = 0; i < grouped.size(); i++) {
    		((JGoObject) grouped.get(i)).setSelectable(false);
    	}
    	endTransaction("make area");
    }

    /**
     * Like groupAction, but into a subgraph labeled "subgraph!". The moved members keep their
     * selectability.
     */
    void subgraphAction() {
    	if (myView.getSelection().getPrimarySelection() == null) return;
    	startTransaction();
    	JGoSelection selection = myView.getSelection();
    	JGoObject primary = selection.getPrimarySelection();
    	JGoSubGraph sg = new JGoSubGraph();
    	sg.initialize("subgraph!");
    	primary.getLayer().addObjectAtTail(sg);
    	sg.addCollection(selection, true, myMainLayer);
    	selection.selectObject(sg);
    	endTransaction("make subgraph");
    }

    /**
     * Reverses groupAction and subgraphAction for a selected area that is in a layer. For a
     * subgraph, only real children are moved out; its handle, label, ports and collapsed object
     * stay behind. Each moved object is made selectable and visible again and added to the
     * selection. Only then is the emptied area removed.
     */
    void ungroupAction() {
    	JGoSelection selection = myView.getSelection();
    	JGoObject primary = selection.getPrimarySelection();
    	if (primary == null) return;
    	if (!(primary instanceof JGoArea)) return;
    	JGoLayer layer = primary.getLayer();
    	if (layer == null) return;
    	startTransaction();
    	JGoArea area = (JGoArea) primary;
    	ArrayList ungrouped;
    	if (area instanceof JGoSubGraph) {
    		JGoSubGraph sg = (JGoSubGraph) area;
    		// move out everything except the subgraph's own parts
    		ArrayList children = new ArrayList();
    		JGoListPosition pos = sg.getFirstObjectPos();
    		while (pos != null) {
    			JGoObject obj = sg.getObjectAtPos(pos);
    			pos = sg.getNextObjectPosAtTop(pos);
    			if (obj != sg.getHandle() && obj != sg.getLabel()
    					&& !(obj instanceof JGoPort) && obj != sg.getCollapsedObject()) {
    				children.add(obj);
    			}
    		}
    		ungrouped = layer.addCollection(children, true, myMainLayer);
    	}
    	else {
    		ungrouped = layer.addCollection(area, false, myMainLayer);
    	}
    	for (int i = 0; i < ungrouped.size(); i++) {
    		JGoObject obj = (JGoObject) ungrouped.get(i);
    		obj.setSelectable(true);
    		obj.setVisible(true);
    		selection.extendSelection(obj);
    	}
    	layer.removeObject(area);
    	endTransaction("ungroup");
    }
	
	/**
	 * Shared starting point for inserters. stuffAction nulls it while filling and restores it, and
	 * each read moves it by 4.
	 */
	protected Point myDefaultLocation = new Point(10,10);
	/**
	 * When false, getRandom returns 0.57, making port counts, port spots and colors repeatable.
	 */
	protected boolean myRandom = true;
	protected JGoPalette myPalette;
	protected List myList;
	protected Shell myShell = null;
}
