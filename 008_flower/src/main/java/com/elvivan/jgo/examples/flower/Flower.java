/*
 * Runs a Swing workflow editor, either as an applet or, through main, inside a full-screen JFrame.
 * The constructor builds one AppAction per command, whose actionPerformed calls the current
 * ProcessView or a process method here and whose canAct decides enablement. It then wires those
 * same action objects into the menu bar, the toolbar and the shared popup menu, beside a palette
 * and a desktop of internal frames. Each document gets its own internal frame from createFrame,
 * whose listeners track myCurrentView and ask to save on close. start must follow construction;
 * actions are refreshed through AppAction.updateAllActions after view changes, undo and redo.
 */
package com.elvivan.jgo.examples.flower;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.layout.JGoLayeredDigraphAutoLayout;
import com.elvivan.jgo.layout.JGoRandomAutoLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Implements Runnable so that start can hand this object to a new Thread, whose run finishes setup
 * apart from the thread that called start.
 */
public class Flower extends JApplet implements Runnable
{
    /**
     * Every action is created before initMenus and initToolbar run, because both read these fields
     * to build menu items and buttons.
     */
    public Flower() {
	Icon image = null;

	// iconImage returns null when the resource is missing, so an action may be built with no icon.
	image = iconImage("images/new.gif");
	FileNewAction = new AppAction("New", image, this) {
                public void actionPerformed(ActionEvent e) {
		    newProcess();
		}
		// Returns true without consulting the inherited check, so New stays enabled whatever state
		// that check inspects, including when no document is open.
		public boolean canAct() {
		    return true;
		}
	    };

	image = iconImage("images/open.gif");
	FileOpenAction = new AppAction("Open", image, this) {
                public void actionPerformed(ActionEvent e) {
		    openProcess();
		}
		public boolean canAct() {
		    return true;
		}
	    };

	// No canAct override, so Close is enabled or disabled by AppAction's own check alone.
	FileCloseAction = new AppAction("Close", this) {
                public void actionPerformed(ActionEvent e) {
		    closeProcess();
		}
	    };
	
	image = iconImage("images/save.gif");
	FileSaveAction = new AppAction("Save", image, this) {
                public void actionPerformed(ActionEvent e) {
		    saveProcess();
		}
		// Save is offered only when the document's location is modifiable; otherwise Save As is
		// the way to write the document.
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDoc().isLocationModifiable());
		}
	    };

	FileSaveAsAction = new AppAction("Save As", this) {
                public void actionPerformed(ActionEvent e) {
		    saveAsProcess();
		}
	    };

	FilePropertiesAction = new AppAction("Process Properties", this) {
                public void actionPerformed(ActionEvent e) {
		    editProcessProperties();
		}
	    };

	// The icon is passed as null explicitly, so this action has no image on menu or toolbar.
	PrintPreviewAction = new AppAction("Print Preview", null, this) {
                public void actionPerformed(ActionEvent e) {
		    PrinterJob pj = PrinterJob.getPrinterJob();
		    PageFormat pf = pj.validatePage(pj.defaultPage());
		    // pageDialog returns the same format when cancelled
		    PageFormat chosen = pj.pageDialog(pf);
		    // Identity comparison, not equals, tells a confirmed dialog from a cancelled one, so a
		    // preview opens only after the user accepts a page format.
		    if (chosen != pf) {
			getView().printPreview("Print Preview", chosen);
		    }
		}
	    };

	image = iconImage("images/print.gif");
	PrintAction = new AppAction("Print", image, this) {
                public void actionPerformed(ActionEvent e) {
		    getView().print();
		}
	    };

	image = iconImage("images/remove.gif");
	CutAction = new AppAction("Cut", image, this) {
                public void actionPerformed(ActionEvent e) {
		    getView().cut();
		}
		// Cut needs both a non-empty selection and a modifiable document, since it removes
		// objects.
		public boolean canAct() {
		    return (super.canAct() &&
			    !getView().getSelection().isEmpty() &&
			    getView().getDoc().isModifiable());
		}
	    };

	image = iconImage("images/copy.gif");
	CopyAction = new AppAction("Copy", image, this) {
                public void actionPerformed(ActionEvent e) {
		    getView().copy();
		}
		// Copy needs only a non-empty selection, because it leaves the document unchanged.
		public boolean canAct() {
		    return (super.canAct() &&
			    !getView().getSelection().isEmpty());
		}
	    };

	image = iconImage("images/paste.gif");
	PasteAction = new AppAction("Paste", image, this) {
                public void actionPerformed(ActionEvent e) {
		    getView().paste();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDoc().isModifiable());
		}
	    };

	DeleteAction = new AppAction("Delete", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().deleteSelection();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    !getView().getSelection().isEmpty() &&
			    getView().getDoc().isModifiable());
		}
	    };

	SelectAllAction = new AppAction("Select All", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().selectAll();
		}
	    };

	// Cleared here and set later by initMenus; updateEnabled below tests it for null because
	// enablement can be refreshed before the menu item exists.
	UndoMenuItem = null;
	UndoAction = new AppAction("Undo", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().getDocument().undo();
		    // Refreshes all actions, so Undo, Redo, Save and the edit commands reflect the
		    // document state after the undo.
		    AppAction.updateAllActions();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDocument().canUndo());
		}
		// Besides enabling, rewrites the menu item text from the undo manager's presentation name,
		// so the label follows the edit that would be undone.
		public void updateEnabled() {
		    super.updateEnabled();
		    if ((UndoMenuItem != null) && (getView() != null)) {
			UndoMenuItem.
			    setText(getView().
				    getDocument().
				    getUndoManager().
				    getUndoPresentationName());
		    }
		}
	    };

	RedoMenuItem = null;
	RedoAction = new AppAction("Redo", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().getDocument().redo();
		    // Same refresh as after undo, so both undo and redo labels and enablement follow the
		    // new state.
		    AppAction.updateAllActions();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDocument().canRedo());
		}
		// Mirrors the Undo override, taking the text from the redo presentation name instead.
		public void updateEnabled() {
		    super.updateEnabled();
		    if ((RedoMenuItem != null) && (getView() != null)) {
			RedoMenuItem.
			    setText(getView().
				    getDocument().
				    getUndoManager().
				    getRedoPresentationName());
		    }
		}
	    };

	ObjectPropertiesAction = new AppAction("Object Properties", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().editObjectProperties();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    !getView().getSelection().isEmpty());
		}
	    };

	ZoomNormalAction = new AppAction("Normal Zoom", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().zoomNormal();
		}
	    };

	ZoomInAction = new AppAction("Zoom In", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().zoomIn();
		}
		public boolean canAct() {
		    // Zoom In stays enabled only while the scale is below 8.0; at exactly 8.0 it greys
		    // out.
		    return (super.canAct() &&
			    getView().getScale() < 8.0);
		}
	    };

	ZoomOutAction = new AppAction("Zoom Out", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().zoomOut();
		}
		public boolean canAct() {
		    // Zoom Out stays enabled only while the scale is above 0.13, so a scale of 0.125
		    // disables it.
		    return (super.canAct() &&
			    getView().getScale() > 0.13f);
		}
	    };

	ZoomToFitAction = new AppAction("Zoom To Fit", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().zoomToFit();
		}
	    };

	OverviewAction = new AppAction("Overview", this) {
                public void actionPerformed(ActionEvent e) {
		    overviewAction();
		}
	    };

	GridAction = new AppAction("Toggle Grid", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().showGrid();
		}
	    };

	// Toggling orthogonal flows changes the document, so it is gated on modifiability like the
	// insert commands.
	OrthoAction = new AppAction("Toggle Orthogonal Flows", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().getDoc().toggleOrthogonalFlows();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDoc().isModifiable());
		}
	    };

	// Each insert action is gated on a modifiable document, since it adds a node.
	InsertInputAction = new AppAction("Start", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().insertInput();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDoc().isModifiable());
		}
	    };

	InsertOutputAction = new AppAction("Finish", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().insertOutput();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDoc().isModifiable());
		}
	    };

	InsertActivityAction = new AppAction("Activity", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().insertActivity();
		}
		public boolean canAct() {
		    return (super.canAct() &&
			    getView().getDoc().isModifiable());
		}
	    };

	// No canAct override; randomAction reads the current view without a null check.
	RandomLayoutAction = new AppAction("Random Layout", this) {
                public void actionPerformed(ActionEvent e) {
		    randomAction();
		}
	    };

	image = iconImage("images/layout.gif");
	LayerLayoutAction = new AppAction("Layered Digraph Layout", image, this) {
                public void actionPerformed(ActionEvent e) {
		    layerAction();
		}
	    };

	image = iconImage("images/tb_07_u.gif");
	AboutAction = new AppAction("About", image, this) {
                public void actionPerformed(ActionEvent e) {
		    showAbout();
		}
		public boolean canAct() {
		    return true;
		}
	    };

	// Same effect as ObjectPropertiesAction but without the selection check; this is the entry
	// placed on the shared popup menu.
	PropertiesAction = new AppAction("Properties", this) {
                public void actionPerformed(ActionEvent e) {
		    getView().editObjectProperties();
		}
	    };
	
	// myDocCount starts at 1, so the first document from newProcess is named "Untitled1".
	myMap = new HashMap();
	myDocCount = 1;
	try {
	    // This call shares the try block with all UI construction, so a failure here skips menus,
	    // toolbar, palette and desktop; the error is only printed.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

	    mainMenuBar = new JMenuBar();
	    toolBar = new JToolBar();

	    filemenu = new JMenu();
	    editmenu = new JMenu();
	    viewmenu = new JMenu();
	    insertmenu = new JMenu();
	    layoutmenu = new JMenu();
	    helpmenu = new JMenu();
	
	    // Both calls rely on the menu and toolbar objects created just above.
	    initMenus();
	    initToolbar();

	    myDesktop = new JDesktopPane();
	    myPalette = new JGoPalette();
	    // Preferred width 100 matches the divider location set below, so the palette opens at its
	    // preferred width.
	    myPalette.setPreferredSize(new Dimension(100, 300));
	    myPalette.setMinimumSize(new Dimension(100, 100));

	    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	    splitPane.setContinuousLayout(true);
	    splitPane.setLeftComponent(getPalette());
	    splitPane.setRightComponent(getDesktop());
	    splitPane.setDividerLocation(100);

	    // configure the contentpane for a JApplet
	    Container content = getContentPane();
	    content.setLayout(new BorderLayout());
	    content.add(toolBar, BorderLayout.NORTH);
	    content.add(splitPane, BorderLayout.CENTER);
	    content.validate();
	}
	catch(Throwable t) {
	    System.err.println(t);
	    t.printStackTrace();
	}
    }

    /**
     * Resolves the path relative to this class's package with Class.getResource; a missing file
     * yields null and shows the error dialog only on the first miss.
     */
    private static Icon iconImage(String imagepath)
    {
	URL imgURL = Flower.class.getResource(imagepath);
	if (imgURL == null) {
	    if (!imagesErrorDisplayed) {
		JOptionPane.showMessageDialog(null, "Image files not found."
		        +"\nThe Flower.images directory must be placed in the class path.",
		        "alert", JOptionPane.ERROR_MESSAGE);
		imagesErrorDisplayed = true;
	    }
	    return null;
	}
	return new ImageIcon(imgURL);
    }
    //The following "Action" objects do the work for corresponding menu items.
    AppAction FileNewAction = null;
    AppAction FileOpenAction;
    AppAction FileCloseAction;
    AppAction FileSaveAction;
    AppAction FileSaveAsAction;
    AppAction FilePropertiesAction;
    AppAction PrintPreviewAction;
    AppAction PrintAction;
    AppAction CutAction;
    AppAction CopyAction;
    AppAction PasteAction;
    AppAction DeleteAction;
    AppAction SelectAllAction;
    /**
     * Set by initMenus and read by UndoAction.updateEnabled to relabel the menu item.
     */
    JMenuItem UndoMenuItem;
    AppAction UndoAction;
    /**
     * Set by initMenus and read by RedoAction.updateEnabled in the same way.
     */
    JMenuItem RedoMenuItem;
    AppAction RedoAction;
    AppAction ObjectPropertiesAction;
    AppAction ZoomNormalAction;
    AppAction ZoomInAction;
    AppAction ZoomOutAction;
    AppAction ZoomToFitAction;
    AppAction OverviewAction;
    AppAction GridAction;
    AppAction OrthoAction;
    AppAction InsertInputAction;
    AppAction InsertOutputAction;
    AppAction InsertActivityAction;
    AppAction RandomLayoutAction;
    AppAction LayerLayoutAction;
    AppAction AboutAction;
    AppAction PropertiesAction;

    //main program frame
    static JFrame mainFrame;
    //hash table of ProcessDocument objects
    protected HashMap myMap;
    /**
     * Set when an internal frame is activated and cleared when any frame closes; null means no
     * document is active.
     */
    protected ProcessView myCurrentView;
    protected JDesktopPane myDesktop;
    protected JGoPalette myPalette;
    protected JMenuBar mainMenuBar;
    protected JToolBar toolBar;
    protected JMenu filemenu,editmenu, viewmenu, insertmenu, layoutmenu, helpmenu;
    /**
     * Both are created lazily by overviewAction; frame activation then retargets myOverview at the
     * newly active view.
     */
    protected JDialog myOverviewDialog;
    protected JGoOverview myOverview;

    /**
     * Post-incremented by newProcess, so every new document gets the next number.
     */
    private int myDocCount;
    /**
     * The same action objects drive menu items, toolbar buttons and popup entries, so their
     * enabled state stays in step everywhere.
     */
    void initMenus() {
	JMenuItem mi = null;

	// File menu and its items ============================

	filemenu.setText("File");
	filemenu.setMnemonic('F');

	mi = filemenu.add(FileNewAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
	mi.setMnemonic('N');
	// Removes the action's icon from the menu item, leaving icons only on toolbar buttons.
	mi.setIcon(null);

	mi = filemenu.add(FileOpenAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
	mi.setMnemonic('O');
	mi.setIcon(null);

	mi = filemenu.add(FileCloseAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK));
	mi.setMnemonic('C');

	mi = filemenu.add(FileSaveAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
	mi.setMnemonic('S');
	mi.setIcon(null);

	mi = filemenu.add(FileSaveAsAction);
	mi.setMnemonic('A');

	filemenu.addSeparator();
	filemenu.add(FilePropertiesAction);
	filemenu.addSeparator();

	mi = filemenu.add(PrintPreviewAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	mi.setMnemonic('R');
	mi.setIcon(null);

	mi = filemenu.add(PrintAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
	mi.setMnemonic('P');
	mi.setIcon(null);

	mainMenuBar.add(filemenu);

	// Edit menu and its items ===========================

	editmenu.setText("Edit");
	editmenu.setMnemonic('E');

	mi = editmenu.add(CutAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
	mi.setMnemonic('t');
	mi.setIcon(null);

	mi = editmenu.add(CopyAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
	mi.setMnemonic('C');
	mi.setIcon(null);

	mi = editmenu.add(PasteAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
	mi.setMnemonic('P');
	mi.setIcon(null);

	mi = editmenu.add(DeleteAction);
	mi.setMnemonic('D');

	mi = editmenu.add(SelectAllAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
	mi.setMnemonic('l');

	editmenu.addSeparator();

	mi = editmenu.add(UndoAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
	mi.setMnemonic('U');
	// Kept so the Undo action can rename this item to describe the pending edit.
	UndoMenuItem = mi;

	mi = editmenu.add(RedoAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
	mi.setMnemonic('R');
	RedoMenuItem = mi;

	editmenu.addSeparator();

	mi = editmenu.add(ObjectPropertiesAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK));
	mi.setMnemonic('o');

	mainMenuBar.add(editmenu);

	// View menu and its items ===========================

        viewmenu.setText("View");
	viewmenu.setMnemonic('V');

	// F6 is shared by four zoom commands told apart by modifiers: Ctrl+Shift is normal, Ctrl zooms
	// in, Shift zooms out and plain F6 fits to the view.
	mi = viewmenu.add(ZoomNormalAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	mi.setMnemonic('N');

	mi = viewmenu.add(ZoomInAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_MASK));
	mi.setMnemonic('I');

	mi = viewmenu.add(ZoomOutAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.SHIFT_MASK));
	mi.setMnemonic('O');

	mi = viewmenu.add(ZoomToFitAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
	mi.setMnemonic('Z');

	viewmenu.addSeparator();

	mi = viewmenu.add(OverviewAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
	viewmenu.addSeparator();

	mi = viewmenu.add(GridAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK));
	mi.setMnemonic('G');

	mi = viewmenu.add(OrthoAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK));
	mi.setMnemonic('O');

	mainMenuBar.add(viewmenu);

	// Insert menu and its items ======================================

	insertmenu.setText("Insert");
	insertmenu.setMnemonic('I');

	mi = insertmenu.add(InsertInputAction);
	mi.setMnemonic('S');

	mi = insertmenu.add(InsertOutputAction);
	mi.setMnemonic('F');

	mi = insertmenu.add(InsertActivityAction);
	mi.setMnemonic('A');

	mainMenuBar.add(insertmenu);

	// Layout menu and its items ======================================

	layoutmenu.setText("Layout");
	layoutmenu.setMnemonic('L');

	mi = layoutmenu.add(RandomLayoutAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
	mi.setMnemonic('R');

	mi = layoutmenu.add(LayerLayoutAction);
	mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
	mi.setMnemonic('L');
	mi.setIcon(null);

	mainMenuBar.add(layoutmenu);

	// Help menu and its items ========================================

	helpmenu.setText("Help");
	helpmenu.setMnemonic('H');

	mi = helpmenu.add(AboutAction);
	mi.setMnemonic('A');
	mi.setIcon(null);

	mainMenuBar.add(helpmenu);

	setJMenuBar(mainMenuBar);

	// add some entries to the context menu
	//  this menu is global to all ProcessViews
	JPopupMenu pmenu = ProcessView.getPopupMenu();
	// ProcessView.getPopupMenu is static, so these entries apply to every view's context menu.
	pmenu.add(PropertiesAction);
	pmenu.addSeparator();
	pmenu.add(CopyAction);
	pmenu.add(CutAction);
    }

    /**
     * The constructor ignores the returned toolbar; buttons take their icons from the actions, and
     * the tooltips set here replace any from the actions.
     */
    protected JToolBar initToolbar() {
	JButton b = null;

	b = toolBar.add(FileNewAction);
	b.setToolTipText("Create a new work-flow window");

	b = toolBar.add(FileOpenAction);
	b.setToolTipText("Open a previously saved work-flow window");

	b = toolBar.add(FileSaveAction);
	b.setToolTipText("Save a work-flow window");

	toolBar.addSeparator();

	b = toolBar.add(CutAction);
	b.setToolTipText("Cut to clipboard");

	b = toolBar.add(CopyAction);
	b.setToolTipText("Copy to clipboard");

	b = toolBar.add(PasteAction);
	b.setToolTipText("Paste to clipboard");

	toolBar.addSeparator();

	b = toolBar.add(PrintAction);
	b.setToolTipText("Print selected work-flow window");

	toolBar.addSeparator();

	b = toolBar.add(LayerLayoutAction);
	b.setToolTipText("Automatically layout diagram");

	toolBar.addSeparator();

	b = toolBar.add(AboutAction);
	b.setToolTipText("Display help about this application");

	return toolBar;
    }

    //Called by top level frame to add an Exit command
    public void addExitCommand() {
	// main calls this after construction, so Exit lands at the end of the File menu, after the
	// items initMenus added.
	filemenu.addSeparator();
	AppAction a = new AppAction("Exit", this) {
		public void actionPerformed(ActionEvent e) {
		    exit();
		}
		public boolean canAct() {
		    return true;
		}
	    };
	JMenuItem mi = filemenu.add(a);
	mi.setMnemonic('x');
    }

    /// APPLET METHODS

    public void init() {
	// main calls start but never init, so in application mode this class leaves the JGoImage
	// default base unset.
	JGoImage.setDefaultBase(getCodeBase());
    }
    /**
     * Fills the palette with one prototype node each for Start, Finish and Activity, whose labels
     * are made read-only so the palette entries cannot be renamed.
     */
    void initPalette() {
	getPalette().setBorder(new TitledBorder("Activities"));
	JGoDocument doc = getPalette().getDocument();
	ActivityNode n = new ActivityNode();
	n.initialize(ActivityNode.Start, -1);
	n.getLabel().setEditable(false);  // readonly
	doc.addObjectAtTail(n);
	n = new ActivityNode();
	n.initialize(ActivityNode.Finish, -1);
	n.getLabel().setEditable(false);  // readonly
	doc.addObjectAtTail(n);
	n = new ActivityNode();
	n.initialize(ActivityNode.Activity, -1);
	n.getLabel().setEditable(false);  // readonly
	doc.addObjectAtTail(n);
    }
    
    /**
     * The new thread runs run while initPalette continues on the calling thread, so the two steps
     * have no fixed order between them.
     */
    public void start() {
	(new Thread (this)).start();
	initPalette();
    }
    public void run() {
	getPalette().initializeDragDropHandling();
	
	// Opens a first document only when the desktop has no frames, so a restart of the applet with
	// frames still open adds no extra untitled document.
	if (getDesktop().getAllFrames().length == 0) {
	    newProcess();
	}
	AppAction.updateAllActions();
    }
    /**
     * Each setClosed(true) goes through the frame's vetoable listener, which may prompt to save; a
     * Cancel throws a veto that is swallowed here, leaving that frame open while the loop moves on
     * to the next.
     */
    public void destroy() {
	JInternalFrame[] frames = getDesktop().getAllFrames();
	for (int i = 0; i < frames.length; i++) {
	    JInternalFrame f = frames[i];
	    try {
		f.setClosed(true);
	    } catch (Exception e) { }  // cancelled
	}
    }

    ////// MAIN METHOD

    public static void main (String args[]) {
	try {
	    // Sets the look and feel before the constructor, which sets it again itself.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

	    final Flower app = new Flower();
	    mainFrame = new JFrame();
	    mainFrame.addWindowListener(new WindowAdapter() {
		    public void windowActivated(WindowEvent e) {
			// Reactivating the main window refreshes whether the current document's location is
			// modifiable, which gates the Save action.
			if (app.getCurrentView() != null) {
			    app.getCurrentView().getDoc().updateLocationModifiable();
			}
		    }
		    public void windowClosing(WindowEvent e) {
			// Closing the main window runs exit, which prompts for each open document before
			// ending the process.
			if (e.getSource() == mainFrame) {
			    app.exit();
			}
		    }
		});
	    app.addExitCommand();

	    mainFrame.setTitle("Workflow Editor");
	    // get size of screen
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // The frame starts at the screen origin and spans the full screen size.
	    mainFrame.setBounds(0, 0, screenSize.width, screenSize.height);

	    Container content = mainFrame.getContentPane();
	    content.setLayout(new BorderLayout());
	    content.add(app, BorderLayout.CENTER);
	    content.validate();
	    mainFrame.setVisible(true);
	    // Application mode calls start directly, replacing the call an applet host would make.
	    app.start();
	} catch (Throwable t) {
	    System.err.println(t);
	    t.printStackTrace();
	    //ensure the application exits with an error condition
	    System.exit(1);
	}
    }

    ////// APPLICATION METHODS

    void exit() {
	// destroy runs first so each modified document gets its save prompt; System.exit(0) follows
	// regardless of those answers.
	destroy();  // close all, give a chance to save
	System.exit(0);
    }

    void showAbout() {
	// The modal flag makes setVisible block until the About dialog closes.
	new HelpDlg(mainFrame, "About", true).setVisible(true);
    }

    /**
     * Does nothing without a current view; otherwise wraps the dialog in a transaction so changes
     * it makes before setVisible returns become one undoable step named "Process Properties".
     */
    void editProcessProperties() {
	ProcessView v = getCurrentView();
	if (v != null) {
	    v.getDoc().startTransaction();
	    new ProcessDialog(v.getFrame(), v.getDoc()).setVisible(true);
	    v.getDoc().endTransaction("Process Properties");
	}
    }

    /**
     * Builds a view and an internal frame (resizable, closable, maximizable, iconifiable) for the
     * document, attaches listeners, adds the frame to the desktop and shows it; drag and drop is
     * enabled last, once the view is in place.
     */
    public void createFrame(ProcessDocument pd)
    {
	final ProcessView v2 = new ProcessView(pd);
	final JInternalFrame f = new JInternalFrame(pd.getName(), true, true, true);
	f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);  // dispose self
	// The view is initialized with this application and its frame before listeners are attached.
	v2.initialize(this, f);

	f.addInternalFrameListener(new InternalFrameListener() {
		// Activation makes this view current, gives it focus, points an existing overview at it
		// and refreshes its location state before recomputing every action's enablement.
		public void internalFrameActivated(InternalFrameEvent e) {
		    myCurrentView = v2;
		    v2.requestFocus();
		    if (myOverview != null) { myOverview.setObserved(v2); }
		    v2.getDoc().updateLocationModifiable();
		    AppAction.updateAllActions();
		}
		public void internalFrameDeactivated(InternalFrameEvent e ) {
		}
		public void internalFrameOpened(InternalFrameEvent e ) {
		}
		public void internalFrameClosing(InternalFrameEvent e ) {
		}
		public void internalFrameClosed(InternalFrameEvent e ) {
		    // Clears the current view even while other frames remain open, until one of them is
		    // activated again.
		    myCurrentView = null;
		    AppAction.updateAllActions();
		}
		public void internalFrameIconified(InternalFrameEvent e ) {
		}
		public void internalFrameDeiconified(InternalFrameEvent e ) {
		}
	    });

	// handle closing due to disposal of this frame
	f.addVetoableChangeListener(new VetoableChangeListener() {
		// Acts only on the closed property going from FALSE to TRUE with a modified document; an
		// unmodified document closes with no prompt. For name "Untitled1" and an empty location
		// the prompt reads "Save changes to Untitled1" then "(<no location>)".
		public void vetoableChange(PropertyChangeEvent pce) throws PropertyVetoException {
		    // if closed: remove from app's desktop
		    if (pce.getPropertyName().equals("closed") && pce.getOldValue() == Boolean.FALSE && pce.getNewValue() == Boolean.TRUE) {
			// offer to save document
			if (v2.getDoc().isModified()) {
			    String message = "Save changes to ";
			    if (v2.getDoc().getName().equals("")) { message += "modified document?"; }
			    else { message += v2.getDoc().getName(); }
			    message += "\n  (";
			    if (v2.getDoc().getLocation().equals("")) { message += "<no location>"; }
			    else { message += v2.getDoc().getLocation(); }
			    message += ")";
			    int result = JOptionPane.showConfirmDialog(v2.getFrame(), message, "Closing modified document", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			    // Yes saves in place when the location is modifiable, otherwise runs Save As with
			    // ".wfl"; both Yes and No then remove the frame from the desktop.
			    if (result == JOptionPane.YES_OPTION || result == JOptionPane.NO_OPTION) {
				if (result == JOptionPane.YES_OPTION) {
				    if (v2.getDoc().isLocationModifiable()) { v2.getDoc().save(); }
				    else { v2.getDoc().saveAs(".wfl"); }
				}
				getDesktop().remove(f);
				getDesktop().repaint();
			    }
			    else {
				// Any other answer, such as Cancel or closing the prompt, vetoes the close, so
				// setClosed throws and the frame stays open.
				throw new PropertyVetoException("", pce);
			    }
			}
		    }
		}
	    });

	Container content = f.getContentPane();
	content.setLayout(new BorderLayout());
	content.add(v2);

	// Every new document frame opens at 500 by 400 pixels.
	f.setSize(500, 400);
	getDesktop().add(f);
	f.show();

	// after everything is set up, enable drag&drop in these graphs
	v2.initializeDragDropHandling();
    }

    void newProcess()
    {
	// The name is taken before the counter advances: with myDocCount at 3 the document is
	// "Untitled3" and the counter becomes 4.
	ProcessDocument pd = new ProcessDocument();
	pd.setName("Untitled" + Integer.toString(myDocCount++));

	createFrame(pd);

	// making it look like you just created it, w.r.t. undo/redo
	pd.setModified(false);
	// Runs after createFrame, so any edits recorded while the frame was built are dropped from
	// undo history too.
	pd.discardAllEdits();
    }

    /**
     * Starts the open dialog at the current document's location when one is active, otherwise
     * passes null; a null result creates no frame.
     */
    void openProcess()
    {
        String initialLocation = null;
	ProcessView v = getCurrentView();
	if (v != null) {
	    initialLocation = v.getDoc().getLocation();
	}
	ProcessDocument pd = ProcessDocument.open(this, initialLocation);
	if (pd != null) {
	    createFrame(pd);
	}
    }

    /**
     * setClosed goes through the save prompt; a veto from Cancel is caught and the frame stays
     * open.
     */
    void closeProcess()
    {
	if (getCurrentView() != null) {
	    JInternalFrame f = getCurrentView().getInternalFrame();
	    if (f != null) {
		try {
		    f.setClosed(true);
		} catch (Exception e) { }  // cancelled
	    }
	}
    }

    void saveProcess()
    {
        if (getCurrentView() != null) {
	    // Saves in place; the Save action's canAct already requires a modifiable location.
	    getCurrentView().getDoc().save();
	}
    }

    void saveAsProcess()
    {
        if (getCurrentView() != null) {
	    // Passes ".wfl", the same value the close prompt uses when it falls back to Save As.
	    getCurrentView().getDoc().saveAs(".wfl");
	}
    }

    /**
     * The overview and its non-modal dialog are made once, observing whatever view is current
     * then; later calls only repack and show the existing dialog.
     */
    void overviewAction() {
	if (myOverview == null) {
	    myOverview = new JGoOverview();
	    myOverview.setObserved(getCurrentView());
	    myOverviewDialog = new JDialog(mainFrame, "Overview", false);
	    myOverviewDialog.getContentPane().setLayout(new BorderLayout());
	    myOverviewDialog.getContentPane().add(myOverview, BorderLayout.CENTER);
	}
	myOverviewDialog.pack();
	myOverviewDialog.setVisible(true);
    }

    void randomAction() {
	// randomizes node positions within the visible area
        ProcessDocument doc = getCurrentView().getDoc();
        // The transaction groups all node moves into one undoable step named "Random Layout".
        doc.startTransaction();
        Rectangle br = getCurrentView().getViewRect();
        // The bounds come from the visible rectangle with a 100 margin. For a view rect at x=50,
        // width=800, the two x arguments are 150 and 750. At y=20, height=600, the two y arguments
        // are 120 and 520.
        JGoRandomAutoLayout network = new JGoRandomAutoLayout(doc, br.x + 100, br.x + br.width - 100, br.y + 100, br.y + br.height - 100);
        network.performLayout();
        doc.endTransaction("Random Layout");
    }

    void layerAction() {
	// Like randomAction, requires a current view and groups the layout into one undoable step.
	ProcessDocument doc = getCurrentView().getDoc();
	doc.startTransaction();

	// configure layered digraph network
	JGoLayeredDigraphAutoLayout network = new JGoLayeredDigraphAutoLayout(doc, 30, 30, 3, 1, 2, 1, 4, 1);
	network.performLayout();
	doc.endTransaction("LayeredDigraph Layout");
    }

    ///////// Utilities

    //Find a process document based on its key.
    ProcessDocument findProcessDocument(String key)
    {
	// Returns null when the key is absent or maps to something other than a ProcessDocument.
	Object o = myMap.get(key);
	if (o != null && o instanceof ProcessDocument) {
	    return (ProcessDocument)o;
	}
	else {
	    return null;
	}
    }
    /**
     * These accessors are the only reads of these fields elsewhere in the class, so overriding
     * them redirects every use.
     */
    ProcessView getCurrentView() { return myCurrentView; }
    JDesktopPane getDesktop() { return myDesktop; }
    JGoPalette getPalette() { return myPalette; }

    /**
     * Static, so the missing-images dialog appears at most once per loaded class, across all
     * Flower instances.
     */
    private static boolean imagesErrorDisplayed = false;
}
