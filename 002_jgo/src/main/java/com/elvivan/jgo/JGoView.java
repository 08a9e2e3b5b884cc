package com.elvivan.jgo;

import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.Border;

/**
 * A JGoView is a component that displays a JGoDocument.
 *
 * It has methods for converting between view and document coordinates.
 *
 * JGoView provides default impementations of user interaction, focusing on
 * a document's selected objects.  These include the movement of objects,
 * resizing of objects, drawing of links, scrolling, copy/cut/paste, and
 * drag and drop.  You can modify these behaviors by overriding methods like
 * {@link #doMouseMove}, {@link #doMouseDown}, {@link #doMouseUp}, {@link #doMoveSelection},
 * {@link #newLink}, {@link #paste},
 * {@link #dragEnter(java.awt.dnd.DragSourceDragEvent)}, {@link #dragEnter(java.awt.dnd.DropTargetDragEvent)},
 * and {@link #dragGestureRecognized}.
 *
 */
public class JGoView extends JComponent
    implements JGoObjectCollection,
               Printable,
               ClipboardOwner,
               Autoscroll,
               DragGestureListener,
               DragSourceListener,
               DropTargetListener,
               JGoDocumentListener,
               KeyListener
{
	/**
	 * Chosen once when the class loads and shared by every view: 10 plus a rounded random value of
	 * 0 to 30, so the evaluation text starts somewhere from 10 to 40 document units from the
	 * origin.
	 */
	private static int watermarkOffset = 10 + (int)Math.rint( Math.random() * 30 );
  //
  //  Constants
  //

  /** A special view action corresponding to mouse pressed. @see #fireUpdate */
  static public final int EventMouseDown = 1;
  /** A special view action corresponding to mouse move. @see #fireUpdate */
  static public final int EventMouseMove = 2;
  /** A special view action corresponding to mouse up. @see #fireUpdate */
  static public final int EventMouseUp   = 3;


  // Various debugging flags.
  public static final int DebugEvents = 0x0001;


  //
  //  Static Variables
  //

  // The default color used for the primary selection handles.
  private static Color defaultPrimarySelectionColor = Color.green;
  /** Return the default color used as the View's primarySelectionColor. */
  public static Color getDefaultPrimarySelectionColor() { return defaultPrimarySelectionColor; }
  /** Set the default color used as the View's primarySelectionColor. */
  public static void setDefaultPrimarySelectionColor(Color c) { defaultPrimarySelectionColor = c; }

  // The default color used for the secondary selection handles.
  private static Color defaultSecondarySelectionColor = Color.cyan;
  /** Return the default color used as the View's secondarySelectionColor. */
  public static Color getDefaultSecondarySelectionColor() { return defaultSecondarySelectionColor; }
  /** Set the default color used as the View's secondarySelectionColor. */
  public static void setDefaultSecondarySelectionColor(Color c) { defaultSecondarySelectionColor = c; }

  /**
   * Used as a radius in document units; pickNearestPort compares squared distances, so the default
   * of 100 becomes a limit of 10000.
   */
  private static int defaultPortGravity = 100;
  /** Return the default distance away from a JGoPort within which the end of
   *  a link being drawn snaps to the nearest valid port.
   *  @return the range in document units from a port beyond which ports should not register
   */
  public static int getDefaultPortGravity() { return defaultPortGravity; }
  /** Set the default port gravity radius for all JGoViews.  The View tracks a nearest valid Port
   *  when dragging a link, and will select the Port within this radius which is closest to
   *  the mouse point.
   *  @param newGravity the range in document units from a port beyond which ports should not register
   */
  public static void setDefaultPortGravity( int newGravity ) { defaultPortGravity = newGravity; }

  //
  //  Instance Variables
  //

  private JGoViewCanvas canvas;            // the internal canvas used for displaying

  private JScrollBar verticalScrollBar;    // used by this graph view
  private JScrollBar horizontalScrollBar;  // used by this graph view
  private JComponent corner;               // used by this graph view when both scrollbars are visible

  private JGoDocument myDocument;          // the document being viewed
  /**
   * Holds only view-level objects such as handles, the text editor, temporary links and XOR
   * outlines; these are never part of the document and are never printed.
   */
  private JGoObjList myObjects = new JGoObjList(true);  // objects in the view, but not in the document

  // View-Document coordinate transform
  private Point viewPosition = new Point(); // position in document coordinates of canvas upper-left corner
  /**
   * setScale always writes the same value into scaleX and scaleY; only print() swaps both out, and
   * it restores them before returning.
   */
  private double scaleX = 1.0;              // scale between view and document coordinates
  private double scaleY = 1.0;              // scale between view and document coordinates
  /**
   * Changing this does not clamp the current view position and does not refresh the scrollbars.
   */
  private boolean includingNegativeCoords = false; // use all document coordinates (even negative) as if between 0 and size
  private boolean hidingDisabledScrollbars = false; // hide scrollbars when the document fits completely

  /**
   * Distances in canvas pixels from each edge, inside which autoscroll moves the scrollbars during
   * drag and drop.
   */
  private Insets autoscrollInsets = new Insets(12, 12, 12, 12);

  // set while the scrollbars are being updated, so that their adjustment events are ignored
  private boolean updatingScrollbars = false;

  //  -------------- mouse-related stuff

  private boolean mouseEnabled = false;

  //  Do not perform the next mouse pressed action.
  private boolean ignoreNextMouseDown = false;

  // The current mouse mode
  private transient int mouseMode;         // 0 = no mode, 1 = mouse down, 2 = move, 3 = drawing link,
                                           // 4 = drawing link towards its source, 5 = resizing, 6 = rubber band select,
                                           // 7 = adjusting an action object

  // Information about the current mouse sequence
  private transient Point mouseDownPoint;  // point where the mouse down occurred, in document coordinates
  /**
   * The offset of the press point from the dragged object's top-left, so the object keeps the same
   * grip point under the mouse while it moves.
   */
  private transient Point dragOffset;      // mouse down point in object relative coordinates


  /**
   * Non-null only while onMousePressed or onMouseReleased is running; doBackgroundClick(Point)
   * dereferences it, so that overload is only usable from inside those handlers.
   */
  private transient MouseEvent currentMouseEvent;  // the current mouse event, could be null
  /**
   * A single shared buffer, rewritten by every mouse handler and by getToolTipText; a receiver
   * that needs the point later must copy it.
   */
  private transient Point docMousePoint;           // cached point for efficiency
  private transient int resizeHandleType;          // from JGoHandle.getHandleType()
  private transient JGoObject mouseObject;          // the object being dragged/resized

  // Access this via methods setInternalMouseActions() and getInternalMouseActions().
  private int internalMouseActions = 3;      // 1 = copy, 2 = move, 3 = copy and move

  // Support for adding Ctrl key dropping a copy during a move
  private transient JGoSelection xorSelection;
  /**
   * The real object the mouse grabbed before XOR outlines replaced it as mouseObject; it is used
   * to restore mouseObject and to measure how far the copy moved.
   */
  private transient JGoObject xorOriginalObject;


  //  ------------- drag and drop stuff

  private boolean dragDropEnabled = false; // whether drag and drop is enabled
  /**
   * Set by onMouseDragged only when drag and drop is enabled; onDragGestureRecognized reads it and
   * clears it, and releasing or moving the mouse without a button also clears it.
   */
  private transient boolean dragStarted;  // whether an internal drag is indicated
  /**
   * While true, drag-and-drop target events on this canvas are fed into doMouseMove and doMouseUp
   * instead of the external drop methods.
   */
  private transient boolean internalDrag; // whether this is an internal drag
  private transient DragSource dragSource;
  private transient DragGestureRecognizer dragGestureRecognizer;
  private transient DropTarget dropTarget;
  private transient Point dropPoint; // cached point for efficiency

  // ------------ key stuff

  private boolean keyEnabled = false;

  //  ------------- selection and links

  private JGoSelection selection;

  // the color to use for key and secondary JGoSelection handles
  private Color primarySelectionColor = null;
  private Color secondarySelectionColor = null;

  // whether to hide selection handles while dragging or resizing and restore them afterwards
  private boolean useSelectionHandles = true;

  // the mouse cursor to be used by default
  private Cursor defaultCursor = null;

  // these are valid only when mouseMode is 3 or 4
  private transient JGoPort linkStartPort;
  private transient JGoPort tempPort;
  private transient JGoLink tempLink;
  /**
   * When relinking is cancelled, a non-null value reconnects the link to this port; null lets
   * noReLink remove the link.
   */
  private transient JGoPort relinkPort; // null means may delete existing link

  // these are used by the XOR box drawing, and by rubber band selection when mouseMode is 6
  private transient Rectangle xorBox;
  /**
   * Records whether xorBox is currently painted on screen, so the next XOR draw can erase it
   * first; drawing the same XOR rectangle twice restores the pixels.
   */
  private transient boolean xorBoxDrawn;
  private transient Point rubberBandStart;

  // these are valid only when mouseMode is 5
  private transient Rectangle resizeOriginalRect;
  private transient Point resizeStartPoint;


  // --------- text editing

  // the control used for editing text
  private transient JGoTextEdit editControl;

  // --------- auxilliary controls

  // cache of controls, but aren't part of a document
  private transient Vector controls;


  // -------- printing

  private transient boolean printBegun;      // whether a print sequence is underway
  private transient Dimension printDocSize;  // size of document in document-coordinates
  private transient Point printDocTopLeft;   // top-left point in document-coordinates
  /**
   * Computed once per print job in printBegin and reused for every page of that job.
   */
  private transient Rectangle2D.Double printPageRect;
  private transient int printPagesAcross;
  private transient int printPagesDown;
  private transient double printScaleX;
  private transient double printScaleY;
  private transient boolean printing;  // whether printing is underway


  // -------- view listeners

  private transient Vector viewListeners;
  /**
   * One event object is reused for every notification; listeners must copy anything they want to
   * keep, because the value is cleared and the other fields are overwritten afterwards.
   */
  private transient JGoViewEvent viewEvent; // cached for efficiency


  // ----------- view utility objects -- avoid having to repeatedly create/destroy these
  private transient FontRenderContext fontRenderContext;
  /**
   * Fixed 100-entry scratch arrays handed out by getXCoords and getYCoords; they are shared, so
   * callers must not hold on to them across calls.
   */
  private transient int[] xCoords;
  private transient int[] yCoords;
  private transient Dimension sizeBuffer;
  private transient Rectangle rectBuffer;


  // ---------- debugging

  private int debugFlags = 0;
  /**
   * Last message logged by each TRACE overload, so identical consecutive messages are logged only
   * once.
   */
  private transient String lastTraceWithEvent;
  private transient String lastTrace;


  //
  // Constructors
  //

  /**
   * Create a JGoView showing the document returned by {@link #createDefaultModel}.
   */
  public JGoView()
  {
    // createDefaultModel is overridable and runs here before any subclass field initializers, so
    // an override must not depend on subclass state.
    JGoDocument doc = createDefaultModel();
    initialize(doc);
  }

  /**
   * Construct a JGoView for viewing the specified document.
   * @param doc the JGoDocument to use
   */
  public JGoView(JGoDocument doc)
  {
  	initialize(doc);
  }

  //
  // View Initialization
  //

  private final void initialize(JGoDocument doc) {
  	// Every transient field is reset here rather than at its declaration, so both constructors
  	// start from the same state.
  	mouseMode               = 0;
  	mouseDownPoint          = null;
  	dragOffset              = new Point();
  	currentMouseEvent       = null;
  	docMousePoint           = new Point();
  	resizeHandleType        = 0;
  	mouseObject             = null;
  	xorSelection            = null;
  	xorOriginalObject       = null;
  	dragStarted             = false;
  	internalDrag            = false;
  	dragSource              = null;
  	dragGestureRecognizer   = null;
  	dropTarget              = null;
  	dropPoint               = new Point();
  	linkStartPort           = null;
  	tempPort                = null;
  	tempLink                = null;
  	relinkPort              = null;
  	xorBox                  = new Rectangle();
  	xorBoxDrawn             = false;
  	resizeOriginalRect      = new Rectangle();
  	resizeStartPoint        = new Point();
  	rubberBandStart         = new Point();
  	editControl             = null;
  	controls                = new Vector();
  	printBegun              = false;
  	printDocSize            = new Dimension();
  	printDocTopLeft         = new Point();
  	printPageRect           = new Rectangle2D.Double();
  	printPagesAcross        = 1;
  	printPagesDown          = 1;
  	printScaleX             = 1.0;
  	printScaleY             = 1.0;
  	printing                = false;
  	viewListeners           = null;
  	viewEvent               = null;
  	fontRenderContext       = null;
  	// Room for 100 points; growing past that is up to the caller.
  	xCoords                 = new int[100];
  	yCoords                 = new int[100];
  	sizeBuffer              = new Dimension();
  	rectBuffer              = new Rectangle();


  	// Registers this view as the global component at once; getFrame later replaces it with the
  	// enclosing Frame or Applet once one exists.
  	JGoGlobal.setComponent(this);

		// The selection is created before the canvas and the scrollbars, so an overriding
		// createDefaultSelection must not use them.
		this.selection = createDefaultSelection();
    // A null layout manager: doLayout places the canvas, the scrollbars and the corner by hand.
    setLayout(null);

    // The canvas is added first, before any scrollbar, and all painting and mouse input go through
    // it.
    canvas = new JGoViewCanvas(this);
    add(canvas);

    JScrollBar vsb = new JScrollBar(Adjustable.VERTICAL);
    vsb.setSize(vsb.getPreferredSize());
    // Scrollbar values are in document units, so one arrow click scrolls 50 document units
    // whatever the scale.
    vsb.setUnitIncrement(50);
    setVerticalScrollBar(vsb);

    JScrollBar hsb = new JScrollBar(Adjustable.HORIZONTAL);
    hsb.setSize(hsb.getPreferredSize());
    hsb.setUnitIncrement(50);
    setHorizontalScrollBar(hsb);

    JPanel corner = new JPanel();
    // The corner fills the square between the two scrollbars, so it is sized from the vertical
    // bar's width and the horizontal bar's height.
    corner.setSize(vsb.getWidth(), hsb.getHeight());
    setCorner(corner);

    // just some random default.  Make it small so as not to overwhelm an applet or dialog
    this.setPreferredSize(new Dimension(400,400));
    // Lays out the canvas before the document is attached, so setDocument's repaint and scrollbar
    // update see real canvas sizes.
    validate();

    // With no previous document, setDocument skips the clean-up branch and only registers as a
    // listener and fires the document-changed hint with a null old document.
    setDocument(doc);

		// Enables keys and mouse only after the document is attached, because their handlers all
		// read the document.
		setKeyEnabled(true);
		initializeMouseHandling();
		
// Shows a modal information dialog every time a view is constructed; the constructor does not
// return until it is dismissed, and a headless environment makes JOptionPane throw.
javax.swing.JOptionPane.showMessageDialog(
		this,
"Built with the JGo Evaluation Kit by Sample Vendor Co\n" +
"This software is licensed for evaluation purposes only.\n\n" +
"DO NOT DISTRIBUTE THIS SOFTWARE.\n\n" +
"Please purchase a full license at www.vendor.example",
"Credits",
javax.swing.JOptionPane.INFORMATION_MESSAGE
);

  }


  /**
   * Return the Frame containing this view, if any.
   *
   * The nearest Frame or Applet ancestor is also registered with JGoGlobal.
   */
  public Frame getFrame() {
    // Stops at the first Frame or Applet ancestor; an Applet is registered globally but null is
    // still returned for it.
    Component nextParent = getParent();
    while (nextParent != null && !(nextParent instanceof Applet) &&
                                 !(nextParent instanceof Frame)) {
      nextParent = nextParent.getParent();
    }
    // This also has a side effect: the found ancestor becomes the global component.
    if (nextParent != null) {
      JGoGlobal.setComponent(nextParent);
      if (nextParent instanceof Frame) {
        return (Frame)nextParent;
      }
    }
    return null;
  }


  // ----------- drag and drop handling


  public void addNotify() {
    // Drag and drop is set up only when a Frame ancestor exists; a view inside an Applet, or not
    // yet in a window, never calls initializeDragDropHandling from here.
    super.addNotify();
    // Initialize DND handling once the view is inside a Frame.
    if (getFrame() != null) initializeDragDropHandling();
  }


  //
  // View Scrollbars
  //

  /**
   * Get the canvas for this view.
   * @return The canvas being used.
   */
  public JGoViewCanvas getCanvas() { return canvas; }



  /**
   * Get the verticalScrollBar for this view.
   * @return The scrollbar used for vertical scrolling.
   * @see #setVerticalScrollBar
   */
  public JScrollBar getVerticalScrollBar() { return verticalScrollBar; }

  /**
   * Set the vertical scrollbar for this view to the specified component.
   * @param vsb The new scrollbar to be used for vertical scrolling.
   * @see #getVerticalScrollBar
   */
  public void setVerticalScrollBar(JScrollBar vsb) {
    // Relocate the vertical scrollbar.
    if (verticalScrollBar != vsb) {
      // The replaced scrollbar is taken out of this container; the new one gets a fresh helper
      // listener for mouse and adjustment events.
      if (verticalScrollBar != null) {
        this.remove(verticalScrollBar);
      }
      verticalScrollBar = vsb;
      if (verticalScrollBar != null) {
        this.add(verticalScrollBar);
        // Each call creates a new helper, so setting the same bar again after clearing it attaches
        // another listener.
        JGoViewHelper l = new JGoViewHelper(this);
        verticalScrollBar.addMouseListener(l);
        verticalScrollBar.addAdjustmentListener(l);
      }
      // Revalidating runs doLayout, which repositions the new bar and recomputes the scrollbar
      // values.
      this.validate();
    }
  }

  /**
   * Get the horizontalScrollBar for this view.
   * @return The scrollbar used for horizontal scrolling.
   * @see #setHorizontalScrollBar
   */
  public JScrollBar getHorizontalScrollBar() { return horizontalScrollBar; }

  /**
   * Set the horizontal scrollbar for this view to the specified component.
   * @param hsb The new scrollbar to be used for horizontal scrolling.
   * @see #getHorizontalScrollBar
   */
  public void setHorizontalScrollBar(JScrollBar hsb) {
    // Relocate the horizontal scrollbar.
    if (horizontalScrollBar != hsb) {
      if (horizontalScrollBar != null) {
        this.remove(horizontalScrollBar);
      }
      horizontalScrollBar = hsb;
      if (horizontalScrollBar != null) {
        this.add(horizontalScrollBar);
        JGoViewHelper l = new JGoViewHelper(this);
        horizontalScrollBar.addMouseListener(l);
        horizontalScrollBar.addAdjustmentListener(l);
      }
      this.validate();
    }
  }

  /**
   * Determine whether to hide scrollbars when a document completely fits in the view.
   *
   * @return whether to hide scrollbars when not needed
   */
  public boolean isHidingDisabledScrollbars() { return hidingDisabledScrollbars; }

  /**
   * Set whether scrollbars are hidden or just disabled when they are not needed.
   *
   * @param onOrOff true to hide scrollbars when not needed
   */
  public void setHidingDisabledScrollbars(boolean onOrOff) {
    // Only a real change revalidates; the new setting takes effect in the updateScrollbars call
    // that doLayout makes.
    if (isHidingDisabledScrollbars() != onOrOff) {
      hidingDisabledScrollbars = onOrOff;
      validate();
    }
  }

  /**
   * Get the JComponent used in the lower right corner of the view when both scrollbars are visible.
   *
   * @return the JComponent used as the view corner
   * @see #setCorner
   */
  public JComponent getCorner() { return corner; }

  /**
   * Set the JComponent for the corner of the view when both scrollbars are visible.
   * By default the corner is a blank JPanel.
   *
   * @param c the new JComponent used for the corner
   * @see #getCorner
   */
  public void setCorner(JComponent c) {
    // The corner is only made visible by doLayout, and only while both scrollbars are showing.
    if (corner != c) {
      if (corner != null) {
        this.remove(corner);
      }
      corner = c;
      if (corner != null) {
        this.add(corner);
      }
      this.validate();
    }
  }


  //
  //  Document
  //

  /**
   * Create the default document.
   * Subclasses should override this if they have their own document class
   * or want a non-blank document.
   *
   * @return a new JGoDocument
   * @see #getDocument
   * @see #setDocument
   */
  public JGoDocument createDefaultModel() {
    // Called by the no-argument constructor before subclass fields are initialized.
    return new JGoDocument();
  }


  /**
   * The document being viewed by this view.
   *
   * @return The JGoDocument that this view displays.
   * @see #setDocument
   */
  public JGoDocument getDocument() { return myDocument; }

  /**
   * Set the JGoDocument used by this view.
   * This does nothing if the new document is null.
   *
   * @param newDoc The document to view.
   * @see #getDocument
   */
  public void setDocument(JGoDocument newDoc) {
    // A null document is ignored, so a view always keeps some document once it has one.
    if (newDoc == null) return;

    JGoDocument oldDoc = getDocument();
    // Setting the same document again does nothing, not even a repaint.
    if (newDoc != oldDoc) {
      if (oldDoc != null) {
        // Any mouse gesture and text edit is finished first, because both may end a transaction or
        // touch objects of the old document.
        doCancelMouse();
        doEndEdit();
        // The selection is cleared before view objects are removed, since selection handles are
        // themselves view objects.
        getSelection().clearSelection();
        // remove all view objects
        JGoListPosition pos = getFirstObjectPos();
        // Always removes the head and asks for the head again, because removing an entry
        // invalidates the position just used.
        while (pos != null) {
          getObjectAtPos(pos);
          removeObjectAtPos(pos);
          pos = getFirstObjectPos();
        }
        // Resets scrolling for the new document; this fires its own view update.
        setViewPosition(0, 0);
        oldDoc.removeDocumentListener(this);
      }
      myDocument = newDoc;
      newDoc.addDocumentListener(this);
      // Hint 1 repaints the whole view and refreshes the scrollbars; listeners receive the old
      // document, which may be null.
      fireUpdate(1, 0, oldDoc);
    }
  }


  /**
   * Get the size of the document being viewed, in document coordinates,
   * plus room for a selection handle.
   *
   * @return the size
   */
  public Dimension getDocumentSize() {
    JGoDocument doc = getDocument();
    if (doc != null) {
      Dimension size = doc.getDocumentSize();
      int w = size.width;
      int h = size.height;
      // With negative coordinates excluded, whatever lies left of or above the origin does not
      // count: a document 500x400 whose top-left is (-50,-20) counts as 450x380.
      if (!isIncludingNegativeCoords()) {
        // drop the part of the document at negative coordinates
        Point extra = doc.getDocumentTopLeft();
        if (extra.x < 0) w += extra.x;
        if (extra.y < 0) h += extra.y;
      }
      // Extra room of one default handle so handles on objects at the far right or bottom edge can
      // still be scrolled into view.
      return new Dimension(w + JGoHandle.getDefaultHandleWidth(),
                          h + JGoHandle.getDefaultHandleHeight());
    }
    return new Dimension();
  }


  /**
   * Get the point at the top-left of the document, in document coordinates.
   * If {@link #isIncludingNegativeCoords} is false, this returns (0,0).
   *
   * @return the point in document coordinates for the top left of the document
   */
  public Point getDocumentTopLeft() {
    JGoDocument doc = getDocument();
    // Without negative coordinates the document always starts at (0,0), matching the clamp in
    // setViewPosition.
    if (doc != null && isIncludingNegativeCoords()) {
      return doc.getDocumentTopLeft();
    }
    return new Point();
  }


  /**
   * Determine whether all document coordinates, even negative ones, are considered to be
   * used when computing the size of the document and the scrollbars.
   *
   * The default is false, which puts the document top-left at (0,0).
   *
   * @return whether or not all document coordinates should be considered part of this view's document
   */
  public boolean isIncludingNegativeCoords() { return includingNegativeCoords; }
  /** Set whether negative document coordinates should be considered to be part of this document.
   *
   * @param turnOn true for all coordinates being considered valid, including negative ones
   */
  public void setIncludingNegativeCoords(boolean turnOn) {
    if (isIncludingNegativeCoords() != turnOn) {
      // Nothing is repainted or rescrolled here; callers must update the view themselves.
      includingNegativeCoords = turnOn;
    }
  }


  //
  //  Coordinate transformations
  //

  /**
   * Convert the specified point from the device coordinate system to the document coordinate system.
   * Subclasses may override this method for a more complex transformation.
   * @param p The point to be converted.
   * @see #convertDocToView
   */
  public void convertViewToDoc(Point p) {
    Point offset = getViewPosition();
  	// The int cast truncates toward zero, so at scale 2 the view x 5 becomes 2 and -3 becomes -1
  	// before the offset is added.
  	p.x = (int)(p.x / getScaleX()) + offset.x;
  	p.y = (int)(p.y / getScaleY()) + offset.y;
  }

  /**
   * Convert the specified size from the device coordinate system to the document coordinate system.
   * Subclasses may override this method for a more complex transformation.
   * @param d The size to be converted.
   * @see #convertDocToView
   */
  public void convertViewToDoc(Dimension d) {
    // Sizes are rounded up so a non-empty area never shrinks to zero: a width of 5 at scale 2
    // becomes 3, not 2.
    d.width = (int)Math.ceil(d.width / getScaleX());
    d.height = (int)Math.ceil(d.height / getScaleY());
  }

  /**
   * Convert the specified rectangle from the device coordinate system to the document coordinate system.
   * Subclasses may override this method for a more complex transformation.
   * @param r The rectangle to be converted.
   * @see #convertDocToView
   */
  public void convertViewToDoc(Rectangle r) {
    Point offset = getViewPosition();
  	// Position and size round differently on purpose: the position truncates and the size rounds
  	// up, so the converted rectangle covers at least the original area.
  	r.x = (int)(r.x / getScaleX()) + offset.x;
  	r.y = (int)(r.y / getScaleY()) + offset.y;
    r.width = (int)Math.ceil(r.width / getScaleX());
    r.height = (int)Math.ceil(r.height / getScaleY());
  }

  /**
   * Return the specified point in the device coordinate system converted to the document coordinate system.
   * The parameter point is not modified.
   * @param p the coordinates of the desired point in the device coordinate system
   * @return The converted point.
   * @see #docToViewCoords
   */
  public final Point viewToDocCoords(Point p) {
    // Works on a copy so the caller's point is left unchanged; subclasses that override
    // convertViewToDoc change these wrappers too.
    Point nu = new Point(p);
    convertViewToDoc(nu);
  	return nu;
  }

  /**
   * Return the specified size in the device coordinate system converted to the document coordinate system.
   * The parameter size is not modified.
   * @param s the size in the device coordinate system
   * @return The converted size.
   * @see #docToViewCoords
   */
  public final Dimension viewToDocCoords(Dimension s) {
    Dimension nu = new Dimension(s);
    convertViewToDoc(nu);
  	return nu;
  }

  /**
   * Return the specified rectangle in the device coordinate system converted to the document coordinate system.
   * The parameter rectangle is not modified.
   * @param r the rectangle in the device coordinate system
   * @return The converted rectangle.
   * @see #docToViewCoords
   */
  public final Rectangle viewToDocCoords(Rectangle r) {
    Rectangle nu = new Rectangle(r);
    convertViewToDoc(nu);
  	return nu;
  }


  /**
   * Return the specified coordinates in the device coordinate system converted to the document coordinate system.
   * This version is convenient for when you don't already have a Point or Dimension that you'd rather not modify.
   * @param p the coordinates of the desired point in the device coordinate system
   * @param s the size in the device coordinate system
   * @return The converted rectangle.
   * @see #docToViewCoords
   */
  public final Rectangle viewToDocCoords(Point p, Dimension s) {
    Rectangle nu = new Rectangle(p, s);
    convertViewToDoc(nu);
  	return nu;
  }


  /**
   * Return the specified coordinates in the device coordinate system converted to the document coordinate system.
   * This version is convenient for when you don't already have a Point or Dimension that you'd rather not modify.
   * @param x the x-coordinate of the desired point in the device coordinate system
   * @param y the y-coordinate of the desired point in the device coordinate system
   * @param width the width in the device coordinate system
   * @param height the height in the device coordinate system
   * @return The converted rectangle.
   * @see #docToViewCoords
   */
  public final Rectangle viewToDocCoords(int x, int y, int width, int height) {
    Rectangle nu = new Rectangle(x, y, width, height);
    convertViewToDoc(nu);
  	return nu;
  }


  /**
   * Convert the specified point from the document coordinate system to the device coordinate system.
   * Subclasses may override this method for a more complex transformation.
   * @param p The point to be converted.
   * @see #convertViewToDoc
   */
  public void convertDocToView(Point p) {
    Point offset = getViewPosition();
  	// Subtract the view origin first, then scale: at scale 2 with viewPosition (100,50), the
  	// document point (110,60) lands at view (20,20).
  	p.x = (int)((p.x - offset.x) * getScaleX());
  	p.y = (int)((p.y - offset.y) * getScaleY());
  }

  /**
   * Convert the specified size from the document coordinate system to the device coordinate system.
   * Subclasses may override this method for a more complex transformation.
   * @param d The size to be converted.
   * @see #convertViewToDoc
   */
  public void convertDocToView(Dimension d) {
    // Rounded up like convertViewToDoc(Dimension): a width of 3 at scale 0.5 becomes 2.
    d.width = (int)Math.ceil(d.width * getScaleX());
    d.height = (int)Math.ceil(d.height * getScaleY());
  }

  /**
   * Convert the specified rectangle from the document coordinate system to the device coordinate system.
   * Subclasses may override this method for a more complex transformation.
   * @param r The rectangle to be converted.
   * @see #convertViewToDoc
   */
  public void convertDocToView(Rectangle r) {
    Point offset = getViewPosition();
  	// Same rounding rule as the other conversions: truncate the position, round the size up.
  	r.x = (int)((r.x - offset.x) * getScaleX());
  	r.y = (int)((r.y - offset.y) * getScaleY());
    r.width = (int)Math.ceil(r.width * getScaleX());
    r.height = (int)Math.ceil(r.height * getScaleY());
  }

  /**
   * Return the specified point in the document coordinate system converted to the device coordinate system.
   * The parameter point is not modified.
   * @param p the coordinates of the desired point in the document coordinate system
   * @return The converted point.
   * @see #viewToDocCoords
   */
  public final Point docToViewCoords(Point p) {
    // Works on a copy so the caller's point is left unchanged.
    Point nu = new Point(p);
    convertDocToView(nu);
  	return nu;
  }

  /**
   * Return the specified size in the document coordinate system converted to the device coordinate system.
   * The parameter size is not modified.
   * @param s the size in the document coordinate system
   * @return The converted size.
   * @see #viewToDocCoords
   */
  public final Dimension docToViewCoords(Dimension s) {
    Dimension nu = new Dimension(s);
    convertDocToView(nu);
  	return nu;
  }

  /**
   * Return the specified rectangle in the document coordinate system converted to the device coordinate system.
   * The parameter rectangle is not modified.
   * @param r the rectangle in the document coordinate system
   * @return The converted rectangle.
   * @see #viewToDocCoords
   */
  public final Rectangle docToViewCoords(Rectangle r) {
    Rectangle nu = new Rectangle(r);
    convertDocToView(nu);
  	return nu;
  }


  /**
   * Return the specified coordinates in the document coordinate system converted to the device coordinate system.
   *
   * This version is convenient for when you don't already have a Point or Dimension that you'd rather not modify.
   * @param p the coordinates of the desired point in the document coordinate system
   * @param s the size in the document coordinate system
   * @return The converted rectangle.
   * @see #viewToDocCoords
   */
  public final Rectangle docToViewCoords(Point p, Dimension s) {
    Rectangle nu = new Rectangle(p, s);
    convertDocToView(nu);
  	return nu;
  }

  /**
   * Return the specified coordinates in the document coordinate system converted to the device coordinate system.
   *
   * This version is convenient for when you don't already have a Point or Dimension that you'd rather not modify.
   * @param x the x-coordinate of the desired point in the document coordinate system
   * @param y the y-coordinate of the desired point in the document coordinate system
   * @param width the width in the document coordinate system
   * @param height the height in the document coordinate system
   * @return The converted rectangle.
   * @see #viewToDocCoords
   */
  public final Rectangle docToViewCoords(int x, int y, int width, int height) {
    Rectangle nu = new Rectangle(x, y, width, height);
    convertDocToView(nu);
  	return nu;
  }


  //
  // View position, extent rect, scale
  //

  /**
   * Set the view's document coordinate location of its top-left corner,
   * which corresponds to view coordinate (0,0).
   *
   * @param p the new top-left point, in document coordinates
   * @see #getViewPosition
   */
  public final void setViewPosition(Point p) {
    // Delegates so that overriding the int version covers both entry points.
    setViewPosition(p.x, p.y);
  }

  /**
   * Only the lower bound is enforced; scrolling past the right or bottom of the document is
   * allowed, and updateScrollbars accounts for it.
   */
  public void setViewPosition(int x, int y) {
    Point old = getViewPosition();

    // Without negative coordinates the view may not scroll left of or above the origin.
    if (!isIncludingNegativeCoords()) {
      if (x < 0) x = 0;
      if (y < 0) y = 0;
    }

    // No event is fired when the position does not actually change.
    if ((old.x != x) || (old.y != y)) {
      // getViewPosition returns the live field, which is modified next, so the old value must be
      // copied before it is passed to listeners.
      Point pOld = new Point(old);
      viewPosition.x = x;
      viewPosition.y = y;

      // Hint 7 repaints the whole view and refreshes the scrollbars.
      fireUpdate(7, 0, pOld);
    }
  }


  /**
   * Get the view's document coordinate location of its top-left corner,
   * which corresponds to view coordinate (0,0).
   *
   * @return the current top-left point, in document coordinates
   * @see #setViewPosition
   */
  public Point getViewPosition() { return viewPosition; }


  /**
   * Get the size of the canvas, in document coordinates.
   *
   * @return the display size
   * @see #getDocumentSize
   */
  public Dimension getExtentSize() {
  	// Truncated: a 401-pixel-wide canvas at scale 2 shows 200 document units.
  	int w = getCanvas().getWidth();
  	int h = getCanvas().getHeight();
  	return new Dimension((int)(w / getScaleX()),
                         (int)(h / getScaleY()));
  }


  /**
   * Get the visible portion of document coordinates.
   * This depends on the viewPosition and the extent size.
   * It is possible for the rectangle to extend beyond the document boundaries.
   *
   * @return the visible region of the document, in document coordinates
   */
  public Rectangle getViewRect() {
    // May extend past the document's edges; nothing here clamps it.
    return new Rectangle(getViewPosition(), getExtentSize());
  }

  /**
   * Scroll so that the specified document rectangle is visible,
   * centering it if it fits in the view.
   * This does nothing if the rectangle is already completely visible.
   * Note that the rect parameter must use document coordinates,
   * not view coordinates.
   *
   * @param r the rectangle in document coordinates
   */
  public void scrollRectToVisible(Rectangle r) {
    // The test uses the extent computed from the canvas size, in document coordinates.
    Rectangle viewRect = getViewRect();
    if (viewRect.contains(r)) {
      // do nothing
    } else {
      Dimension viewExtent = getExtentSize();
      int x;
      // A rectangle that fits is centered: with an extent of 400, a rectangle at x 1000 and 100
      // wide gives a view x of 1000 + 50 - 200 = 850.
      if (r.width < viewExtent.width) {
        x = r.x + r.width / 2 - viewExtent.width / 2;
      } else {
        // A rectangle too wide to fit is aligned to its left edge instead of centered.
        x = r.x;
      }
      int y;
      if (r.height < viewExtent.height) {
        y = r.y + r.height / 2 - viewExtent.height / 2;
      } else {
        y = r.y;
      }
      // setViewPosition still clamps negative results to 0 when negative coordinates are excluded.
      setViewPosition(x, y);
    }
  }


  /**
   * Defines the scale of view coordinates to document coordinates.
   * The value is limited to the range 0.05 to 10.  The default value is 1.0.
   *
   * @param scale the scale value to be set
   * @see #getScale
   */
  public void setScale(double scale) {
  	// Values outside the range are clamped rather than rejected: 20 becomes 10, and 0 or negative
  	// values become 0.05.
  	if (scale < 0.05) scale = 0.05;
  	if (scale > 10.0) scale = 10.0;
  	// Compares the clamped value, so asking for 20 while at 10 fires nothing.
  	if (getScaleX() != scale || getScaleY() != scale) {
		  double scaleOld = scaleX;
		  scaleX = scale;
		  scaleY = scale;
		  // Hint 8 repaints the whole view; listeners get the old scale as a Double.
		  fireUpdate(8, 0, new Double(scaleOld));
  	}
  }

  /**
   * Get the current scale value.
   * @return The current scale.
   * @see #setScale
   */
  public double getScale() { return scaleX; }

  /**
   * Conversions and painting read these private accessors, not getScale, so overriding getScale
   * does not change the coordinate mapping.
   */
  private final double getScaleX() { return scaleX; }
  private final double getScaleY() { return scaleY; }



  //
  // Drawing methods
  //

  /**
   * Pick the top-most document object which contains the specified document point.
   * This searches the visible layers, from the last to the first, using
   * {@link JGoLayer#pickObject}.
   *
   * @param p the point in document coordinates
   * @param selectableOnly whether to skip unselectable objects
   * @return the top-most JGoObject at the specified point, or null if nothing
   * @see #pickObject
   */
  public JGoObject pickDocObject(Point p, boolean selectableOnly) {
    // Searches from the last layer backwards because later layers paint on top, so the topmost
    // visible object wins.
    JGoLayer layer = getLastLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoObject obj = layer.pickObject(p, selectableOnly);
        if (obj != null) return obj;
      }
      // Invisible layers are skipped for picking, just as they are for painting.
      layer = getPrevLayer(layer);
    }
    return null;
  }


  /**
   * Pick the top-most view object which contains the specified document point.
   * This looks just at the objects inside this view, skipping the document.
   *
   * @param p the point in document coordinates
   * @param selectableOnly whether to skip unselectable objects
   * @return the top-most JGoObject at the specified point, or null if nothing
   * @see #pickDocObject
   */
  public JGoObject pickObject(Point p, boolean selectableOnly) {
    // Walks from tail to head because later view objects paint on top of earlier ones.
    JGoListPosition pos = getLastObjectPos();
    while (pos != null) {
      JGoObject obj = getObjectAtPos(pos);
      // The previous position is taken before the object is examined, so the walk does not depend
      // on the object afterwards.
      pos = getPrevObjectPos(pos);
      if (obj.isVisible()) {
        if (obj.isPointInObj(p)) {
          // A collection first offers its own children; if none of them is picked, the collection
          // itself may still be returned.
          if (obj instanceof JGoObjectCollection) {
            JGoObject picked = ((JGoObjectCollection)obj).pickObject(p, selectableOnly);
            if (picked != null)
              return picked;
          }
          // With selectableOnly, an unselectable hit does not stop the search; objects further
          // back may still be returned.
          if (selectableOnly) {
            if (obj.isSelectable()) {
              return obj;
            }
          } else {
            return obj;
          }
        }
      }
    }
    return null;
  }


  /**
   * Paint the view's background and foreground into the specified graphics object.
   *
   * This converts the {@link Graphics} to a {@link Graphics2D} and calls
   * {@link #paintView}.
   * @param graphics  The graphics to use for this painting.
   */
  protected final void onPaintComponent(Graphics graphics) {
    try {
      // A Graphics that is not a Graphics2D throws here and is handled by the image fallback
      // below.
      Graphics2D g = (Graphics2D)graphics;
      // The transform is saved so that scale and translate applied below do not leak into Swing's
      // later painting of children and borders.
      AffineTransform savedTransform = g.getTransform();

      // only paint that part that needs painting
      Rectangle r = new Rectangle();
      // The clip arrives in canvas pixels; it is converted so objects outside the damaged area are
      // skipped.
      g.getClipBounds(r);

      convertViewToDoc(r);

      // set coordinate system for document and view objects
      g.scale(this.getScaleX(), this.getScaleY());
      Point viewPos = this.getViewPosition();
      g.translate(-viewPos.x, -viewPos.y);

      // paint the document
      paintView(g, r);

      // restore coordinate space
      g.setTransform(savedTransform);

    } catch (ClassCastException cce) {
      // if the given Graphics is not actually a Graphics2D,
      // paint into an image and draw that instead
      Dimension sz = getCanvas().getSize();
      // The fallback paints the whole visible document into an opaque image of the canvas size and
      // draws it at the canvas origin, ignoring the clip.
      BufferedImage img = new BufferedImage(sz.width, sz.height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();

      // set coordinate system for document and view objects
      g.scale(this.getScaleX(), this.getScaleY());
      Point viewPos = this.getViewPosition();
      g.translate(-viewPos.x, -viewPos.y);

      // paint the document
      paintView(g, this.getViewRect());

      // Disposes only the image's Graphics; the Graphics passed in belongs to Swing.
      g.dispose();
      graphics.drawImage(img, 0, 0, getCanvas());
    }
  }


  /**
   * Paint the view, in {@link #onPaintComponent}.
   * This calls
   * {@link #paintPaperColor} and then
   * {@link #paintBackgroundDecoration},
   * {@link #paintDocumentObjects},
   * {@link #paintViewObjects}.
   *
   * @param g  The graphics to use for this painting.
   * @param r  The rectangle to be repainted, in document coordinates.
   */
  protected final void paintView(Graphics2D g, Rectangle r) {
    // favor rendering speed
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

    // paint the background only where necessary
    paintPaperColor(g, r);

  	// allow a subclass to paint some decoration below the document
  	paintBackgroundDecoration(g, r);

    // JGo Evaluation Credits
    g.setXORMode(Color.WHITE);
    // The evaluation text is drawn in XOR mode in document coordinates after the background
    // decoration and before any objects, so it scrolls and scales with the view; printView never
    // calls paintView, so it is never printed.
    Paint previousPaint = g.getPaint();
    g.setPaint(new Color(10, 150, 20));
    Font previousFont = g.getFont();
    g.setFont(new Font("Sans Serif", Font.PLAIN, 20));
    g.drawString("JGo Evaluation Kit", watermarkOffset, watermarkOffset);
    g.drawString("Sample Vendor Co", watermarkOffset, watermarkOffset + 50);
    g.drawString("www.vendor.example", watermarkOffset, watermarkOffset + 100);
    // Paint, font and paint mode are restored so the document objects draw with the Graphics'
    // previous settings.
    g.setPaint(previousPaint);
    g.setFont(previousFont);
    g.setPaintMode();

    // turn on anti aliasing for objects
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Shapes are antialiased while text antialiasing is explicitly turned off.
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    paintDocumentObjects(g, r);
    paintViewObjects(g, r);
  }


  /**
   * Set the rendering hints that {@link #paintView} uses for painting objects,
   * for objects that paint into another Graphics2D, such as an image.
   *
   * @param g the Graphics to set up
   */
  public void applyRenderingHints(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
  }


  /**
   * Paint the document's paper color.
   * This fills the rectangle parameter with the document's paper color.
   * This does nothing if the document is null.
   *
   * @param g the Graphics to use for this painting
   * @param r the rectangle to be painted, in document coordinates
   */
  protected void paintPaperColor(Graphics2D g, Rectangle r)
  {
    // A null document leaves the area unpainted; the canvas is opaque with a null background, so
    // nothing else fills it.
    JGoDocument doc = getDocument();
    if (doc != null) {
      g.setColor(doc.getPaperColor());
      // a little extra on the right and bottom
      g.fillRect(r.x, r.y, r.width + 5, r.height + 5);
    }
  }



  /**
   * Paint the visible objects of the document's visible layers that intersect
   * the given rectangle, applying each layer's transparency.
   *
   * In order to draw for printing rather than for display,
   * use the {@link JGoView#isPrinting} method.
   *
   * This method only paints {@link JGoObject}s in this document, not those in this view.
   *
   * @param g the Graphics to use for this painting
   * @param r the rectangle to be painted, in document coordinates
   */
  protected void paintDocumentObjects(Graphics2D g, Rectangle r)
  {
    // this will be used to test for visibility without creating garbage
    Rectangle tempRect = new Rectangle();

    // Tracks the composite last applied so a new AlphaComposite is set only when a layer's rule or
    // transparency differs from the one before.
    int lastComposite = AlphaComposite.SRC_OVER;
    float lastAlpha = 1.0f;

    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        if (layer.getCompositeRule() != lastComposite ||
            layer.getTransparency() != lastAlpha) {
          lastComposite = layer.getCompositeRule();
          lastAlpha = layer.getTransparency();
          g.setComposite(AlphaComposite.getInstance(lastComposite, lastAlpha));
        }

        // needed to correctly compute string bounds for this graphics
        fontRenderContext = g.getFontRenderContext();
        JGoListPosition pos = layer.getFirstObjectPos();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           // Advances to the next top-level object before painting, so painting never walks into a
           // group's children; each group paints its own parts.
           pos = layer.getNextObjectPosAtTop(pos);
           if (obj.isVisible()) {
             // paint only those that are in the rect
             tempRect.setBounds(obj.getBoundingRect());
             // Widened by the pen width so strokes that spill past the bounding rectangle are not
             // clipped away.
             obj.expandRectByPenWidth(tempRect);
             if (tempRect.intersects(r)) {
               obj.paint(g, this);
             }
           }
        }
      }
      layer = getNextLayer(layer);
    }

    // Puts the default composite back only if some layer changed it, so later painting, such as
    // view objects, is not faded.
    if (lastComposite != AlphaComposite.SRC_OVER ||
        lastAlpha != 1.0f) {
      g.setComposite(AlphaComposite.SrcOver);
		}
  }


  /**
   * Paint the view objects that have been added to
   * this view, but not to the document, followed by the registered controls.
   *
   * This is called after {@link #paintDocumentObjects}.
   *
   * @param g the Graphics to use for this painting
   * @param r the rectangle to be painted, in document coordinates
   */
  protected void paintViewObjects(Graphics2D g, Rectangle r)
  {
    // needed to correctly compute string bounds for this graphics
    fontRenderContext = g.getFontRenderContext();

    // this will be used to test for visibility without creating garbage
    Rectangle tempRect = new Rectangle();

    // View objects are painted after all document layers, so handles and temporary links always
    // appear on top.
    JGoListPosition pos = getFirstObjectPos();
    while (pos != null) {
       JGoObject obj = getObjectAtPos(pos);
       pos = getNextObjectPosAtTop(pos);
       if (obj.isVisible()) {
         // paint only those that are in the rect
         tempRect.setBounds(obj.getBoundingRect());
         obj.expandRectByPenWidth(tempRect);
         if (tempRect.intersects(r)) {
           obj.paint(g, this);
         }
       }
    }

    // paint any controls associated with this view
    for (int i = 0; i < controls.size(); i++) {
      ((JGoControl)controls.elementAt(i)).paint(g, this);
    }
  }


  /**
   * Get the last FontRenderContext used in painting.
   * It is useful for calling mesaurement methods like
   * {@link java.awt.Font#getStringBounds(java.lang.String,java.awt.font.FontRenderContext)}
   * and {@link java.awt.Font#getLineMetrics(java.lang.String,java.awt.font.FontRenderContext)}.
   *
   * @return the context of the last painting, or null if nothing has been painted yet
   */
  FontRenderContext getFontRenderContext() {
    // Null until the first paint; measuring code must handle that.
    return fontRenderContext;
  }



  //
  //  JGoViewListener interface
  //

  /**
   * Update all scrollbars associated with this view.
   *
   * This does nothing if there are no associated scrollbars.
   *
   * @see #getVerticalScrollBar
   * @see #getHorizontalScrollBar
   */
  public void updateScrollbars() {
    JScrollBar hscroll = getHorizontalScrollBar();
    JScrollBar vscroll = getVerticalScrollBar();
    // With neither scrollbar present there is nothing to size or show.
    if (hscroll == null && vscroll == null) return;

    Dimension docSize = getDocumentSize();
    Point docTopLeft = getDocumentTopLeft();
    Point viewPos = getViewPosition();
    Insets insets = getInsets();
    // The first pass assumes no scrollbars take up space and uses the full inner size.
    int extentHeight = (getHeight() - insets.top - insets.bottom);
		int verticalExtent = (int)(extentHeight / getScaleY());
    int extentWidth = (getWidth() - insets.left - insets.right);
  	int horizontalExtent = (int)(extentWidth / getScaleX());

    // A scrollbar is also needed when the view is scrolled past the document's start or stops
    // short of its end, so the user can scroll back.
    boolean needVert = (verticalExtent < docSize.height ||
                        viewPos.y > docTopLeft.y ||
                        viewPos.y + verticalExtent < docTopLeft.y + docSize.height);
    boolean needHorz = (horizontalExtent < docSize.width ||
                        viewPos.x > docTopLeft.x ||
                        viewPos.x + horizontalExtent < docTopLeft.x + docSize.width);

    // The second pass subtracts the other bar if it is showing or needed. With a 400x400 view, a
    // 390x450 document and 17-pixel bars: vertical is needed, horizontalExtent drops to 383 < 390,
    // so horizontal becomes needed too.
    if (hscroll != null && (hscroll.isVisible() || needHorz)) {
      int bot = (getHeight() - hscroll.getHeight() - insets.top - insets.bottom);
			verticalExtent = (int)(bot / getScaleY());
    }
    if (vscroll != null && (vscroll.isVisible() || needVert)) {
      int left = (getWidth() - vscroll.getWidth() - insets.left - insets.right);
			horizontalExtent = (int)(left / getScaleX());
    }

    // Needs are re-evaluated once with the reduced extents; there is no further iteration.
    needVert = (verticalExtent < docSize.height ||
                viewPos.y > docTopLeft.y ||
                viewPos.y + verticalExtent < docTopLeft.y + docSize.height);
    needHorz = (horizontalExtent < docSize.width ||
                viewPos.x > docTopLeft.x ||
                viewPos.x + horizontalExtent < docTopLeft.x + docSize.width);

    // setValues fires adjustment events; this flag makes onScrollEvent ignore them, so refreshing
    // the bars cannot move the view.
    updatingScrollbars = true;
    boolean doValidate = false;

    if (vscroll != null) {
      // Value, extent, minimum and maximum are all in document units, so a scrollbar value is a
      // viewPosition coordinate.
      vscroll.setValues(viewPos.y, verticalExtent,
                        docTopLeft.y, docTopLeft.y + docSize.height);
      // A bar that is not needed is disabled; it is also hidden only when
      // isHidingDisabledScrollbars is true.
      vscroll.setEnabled(needVert);
      if (needVert && !vscroll.isVisible()) {
        vscroll.setVisible(true);
        doValidate = true;
      } else if (!needVert && isHidingDisabledScrollbars() && vscroll.isVisible()) {
        vscroll.setVisible(false);
        doValidate = true;
      }
    }
    if (hscroll != null) {
      hscroll.setValues(viewPos.x, horizontalExtent,
                        docTopLeft.x, docTopLeft.x + docSize.width);
      hscroll.setEnabled(needHorz);
      if (needHorz && !hscroll.isVisible()) {
        hscroll.setVisible(true);
        doValidate = true;
      } else if (!needHorz && isHidingDisabledScrollbars() && hscroll.isVisible()) {
        hscroll.setVisible(false);
        doValidate = true;
      }
    }
    // A visibility change needs a new layout; doLayout calls updateScrollbars again, which settles
    // once the visibility stops changing.
    if (doValidate) this.validate();

    updatingScrollbars = false;
  }

  /**
   * Repaint the specified rectangle, given in view coordinates,
   * unless it lies entirely outside of the canvas.
   *
   * @param rect the rectangle in view coordinates
   * @see #updateView()
   * @see #updateScrollbars
   */
  public void updateView(Rectangle rect)
  {
    JComponent canvas = getCanvas();
    // Rectangles entirely beyond the canvas are dropped without a repaint; a zero-size rectangle
    // at the canvas origin still passes.
    if (rect.x >= canvas.getWidth() ||
        rect.y >= canvas.getHeight() ||
        rect.x + rect.width < 0 ||
        rect.y + rect.height < 0)
    {
      // outside of view bounds, don't repaint
      return;
    }
    // The rectangle is in canvas pixels, not document coordinates.
    canvas.repaint(rect); // in view coordinates
  }

  /**
   * Repaint the whole canvas and update the scrollbars.
   *
   * @see #updateScrollbars
   */
  public void updateView()
  {
    // The scrollbars are refreshed after the repaint request; this is the full refresh used by
    // most view and document hints.
    updateView( new Rectangle(0, 0, getCanvas().getWidth(), getCanvas().getHeight()) );
    updateScrollbars();
  }



  /**
   * Add the specified JGoViewListener to the list of view listeners.
   * This does nothing if the listener is already in the list.
   *
   * @param l the listener to add
   * @see #removeViewListener
   * @see JGoViewListener
   * @see JGoViewEvent
   */
  public void addViewListener(JGoViewListener l) {
    // The list is created on first use; a view with no listeners never allocates it.
    if (viewListeners == null) viewListeners = new Vector();
    // Duplicates are ignored, so a listener is notified at most once per event.
    if (!viewListeners.contains(l)) {
      viewListeners.addElement(l);
    }
  }

  /**
   * Remove the specified JGoViewListener from the list of view listeners.
   * This does nothing if the list of listeners is null.
   *
   * @param l the listener to remove
   * @see #addViewListener
   * @see JGoViewListener
   */
  public void removeViewListener(JGoViewListener l) {
    // Removing from a view that never had listeners is a no-op.
    if (viewListeners != null)
      viewListeners.removeElement(l);
  }

  /**
   * Fire an update for view changes and send the
   * notification to any listening JGoViewListeners.
   *
   * @param hint the kind of change
   * @param flags the flags specific to this hint
   * @param ob a reference to an object that may be used in updating,
   * can be accessed via {@link JGoViewEvent#getValue}
   */
  public final void fireUpdate(int hint, int flags, Object ob) {
    // Passes null points and zero modifiers; listeners must handle null view and document points.
    fireUpdate(hint, flags, ob, null, null, 0);
  }

  /**
   * Fire an update for view changes and send the
   * notification to any listening JGoViewListeners.
   *
   * @param hint the kind of change
   * @param flags the flags specific to this hint
   * @param value a reference to an object that may be used in updating,
   * can be accessed via {@link JGoViewEvent#getValue}
   * @param vp the point in view coordinates
   * @param dp the corresponding point in document coordinates
   * @param modifiers the modifiers down for this event
   */
  public void fireUpdate(int hint, int flags, Object value, Point vp, Point dp, int modifiers) {
    switch (hint) {
      // Hints 1, 7, 8, 9 and 100 repaint the whole canvas and refresh the scrollbars; 2, 3 and 4
      // repaint only the object's area; any other hint only notifies listeners.
      case 1:
        updateView(); break;
      case 2:
      case 3:
      case 4: {
        // repaint the object's current bounds, and its previous bounds unless the hint is 4
        JGoObject obj = (JGoObject)value;
        Rectangle r = new Rectangle();
        r.setBounds(obj.getBoundingRect());
        obj.expandRectByPenWidth(r);
        convertDocToView(r);
        // One extra pixel on each side covers the truncation in convertDocToView.
        r.grow(1, 1);  // allows for rounding in view/doc conversion
        updateView(r);
        // Hint 4 repaints only the current bounds; 2 and 3 also repaint where the object used to
        // be, if it has moved.
        if (obj.hasPreviousBounds() && hint != 4) {
          r.setBounds(obj.getPreviousBoundingRect());
          obj.expandRectByPenWidth(r);
          convertDocToView(r);
          r.grow(1, 1);
          updateView(r);
        }
        break; }
      case 7:
        updateView(); break;
      case 8:
        updateView(); break;
      case 9:
        updateView(); break;
      case 100:
        updateView(); break;
    }

    // Listeners are notified after the view's own repaint for the same hint.
    if (viewListeners != null && viewListeners.size() > 0) {
      if (viewEvent == null) {
        viewEvent = new JGoViewEvent(this, hint, flags, value, vp, dp, modifiers);
      } else {
        viewEvent.setHint(hint);
        viewEvent.setFlags(flags);
        viewEvent.setValue(value);
        viewEvent.setViewPoint(vp);
        viewEvent.setDocPoint(dp);
        viewEvent.setModifiers(modifiers);
      }
      JGoViewEvent event = viewEvent;
      // The cached event is detached while listeners run, so a listener that fires another update
      // gets a fresh event instead of overwriting the one being delivered.
      viewEvent = null;
      for (int i = 0; i < viewListeners.size(); i++) {
        ((JGoViewListener)viewListeners.elementAt(i)).viewChanged(event);
      }
      viewEvent = event;
      // The value is cleared after delivery so the cached event does not keep the object alive.
      viewEvent.setValue(null);  // make sure we don't hang on to any objects
    }
  }





  //
  //  JGoDocumentListener interface
  //

  /**
   * Handle the specified document change.
   *
   * If this is after a change was made, the affected parts of the view are repainted,
   * and the selection handles or scrollbars are updated as needed.
   *
   * Subclasses may override this method to take other changes
   * into account or to update other associated objects that
   * do not implement the JGoDocumentListener interface.
   *
   * @param evt the event describing this kind of change
   * @see #updateScrollbars
   */
  public void documentChanged(JGoDocumentEvent evt) {
    // Notifications sent before a change are ignored; only the after-change notification updates
    // the view.
    if (evt.isBeforeChanging()) {
      return;
    }

    JGoObject obj = evt.getJGoObject();

    switch (evt.getHint()) {
      // These hints refresh every selection handle and repaint the whole view.
      case JGoDocumentEvent.UPDATE_ALL:
      case JGoDocumentEvent.PAPER_COLOR_CHANGED:
      case JGoDocumentEvent.LAYER_INSERTED:
      case 11:
      case 12:
      case JGoDocumentEvent.LAYER_CHANGED:
      case JGoDocumentEvent.UNDONE:
      case JGoDocumentEvent.REDONE:
      case JGoDocumentEvent.MODIFIABLE_CHANGED:
        getSelection().restoreSelectionHandles(null);
        updateView();
        break;
      case JGoDocumentEvent.INSERTED: {
        // The event's own rectangle is reused as scratch space, so its contents are overwritten
        // after this returns.
        Rectangle r = evt.getRectangle();
        r.setBounds(obj.getBoundingRect());
        obj.expandRectByPenWidth(r);
        convertDocToView(r);
        r.grow(1, 1);  // allows for rounding in view/doc conversion
        updateView(r);
        break; }
      case JGoDocumentEvent.CHANGED: {
        Rectangle r = evt.getRectangle();
        // get the new rect, always current
        r.setBounds(obj.getBoundingRect());
        obj.expandRectByPenWidth(r);
        convertDocToView(r);
        r.grow(1, 1);  // allows for rounding in view/doc conversion
        updateView(r);
        // if it has changed rectangles, get the old rect
        if (obj.hasPreviousBounds()) {
          r.setBounds(obj.getPreviousBoundingRect());
          obj.expandRectByPenWidth(r);
          convertDocToView(r);
          r.grow(1, 1);
          updateView(r);
        }

        // update selection handles if appropriate
        if (evt.getFlags() == JGoObject.ChangedGeometry) {
          JGoSelection sel = getSelection();
          if (sel.getNumHandles(obj) > 0) {
            // rebuild the handles
            if (obj.isVisible()) {
              obj.showSelectionHandles(sel);
            } else {
              obj.hideSelectionHandles(sel);
            }
          }
        } else if (evt.getFlags() == JGoObject.ChangedVisible) {
          JGoSelection sel = getSelection();
          if (sel.isSelected(obj)) {
            // rebuild the handles
            if (obj.isVisible()) {
              obj.showSelectionHandles(sel);
            } else {
              obj.hideSelectionHandles(sel);
            }
          }
        }
        break; }
      case JGoDocumentEvent.REMOVED: {
        // deselect this object if it is selected
        getSelection().clearSelection(obj);
        Rectangle r = evt.getRectangle();
        r.setBounds(obj.getBoundingRect());
        obj.expandRectByPenWidth(r);
        convertDocToView(r);
        r.grow(1, 1);  // allows for rounding in view/doc conversion
        updateView(r);
        break; }
      case JGoDocumentEvent.DOCUMENT_SIZE_CHANGED:
        // Hints 5 and 9 change only what scrollbars depend on; nothing is repainted.
        updateScrollbars();
        break;
      case JGoDocumentEvent.DOCUMENT_TOP_LEFT_CHANGED:
        updateScrollbars();
        break;
    }
  }



  //
  // Printing
  //

  /**
   * Print the document being viewed.
   * This shows a print dialog and then prints with half-inch margins.
   */
  public void print() {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
	  // A cancelled print dialog prints nothing.
	  if (printerJob.printDialog()) {
	    PageFormat pf = printerJob.defaultPage();
	    pf = printerJob.validatePage(pf);
	    // use 1/2" margins
  		Paper pp = pf.getPaper();
  		// Page units are 1/72 inch, so 0.5*72 = 36 is a half-inch margin; on a 612x792 page the
  		// imageable area is 540x720.
  		double x = 0.5*72;
  		double y = 0.5*72;
  		double w = pp.getWidth() - x*2;
  		double h = pp.getHeight() - y*2;
  		pp.setImageableArea(x, y, w, h);
  		pf.setPaper(pp);
	    printerJob.setPrintable(this, pf);
      // Double buffering is turned off for printing and restored afterwards; any Exception from
      // print() is printed and swallowed, so it is always restored.
      boolean oldDoubleBuffered = isDoubleBuffered();
	    try {
        setDoubleBuffered(false);
		    printerJob.print();
	    } catch (Exception ex) {
		    ex.printStackTrace();
	    }
      setDoubleBuffered(oldDoubleBuffered);
    }
  }


  /**
   * This is called the first time {@link #print(Graphics, PageFormat, int)} is called and
   * determines the document bounds and the number of pages needed for printing the document.
   *
   * @param g2d  The graphics to use for this painting.
   * @param pageFormat  The PageFormat used to compute the number of pages.
   */
  protected void printBegin(Graphics2D g2d, PageFormat pageFormat)
  {
    // Runs once per print job; printEnd clears the flag so the next job measures the document
    // again.
    if (!printBegun) {
      printBegun = true;

      printDocSize = getPrintDocumentSize();
      printDocTopLeft = getPrintDocumentTopLeft();
      int docw = printDocSize.width;
      int doch = printDocSize.height;

      printPageRect = getPrintPageRect(g2d, pageFormat);
      double pagew = printPageRect.width;
      double pageh = printPageRect.height;

			printScaleX = getPrintScale(g2d, pageFormat);
			printScaleY = printScaleX;

			// Pages are rounded up: a 1000x700 document at print scale 1 on a 540x720 area needs 2
			// pages across and 1 down.
			printPagesAcross = (int)Math.ceil((docw * printScaleX) / pagew);
      printPagesDown = (int)Math.ceil((doch * printScaleY) / pageh);
    }
  }


  /**
   * This method is used to measure the document size for printing.
   * This is used the first time {@link #print(Graphics, PageFormat, int)} is called and
   * determines the number of pages needed for printing the document.
   *
   * @see #printBegin
   */
  public Dimension getPrintDocumentSize() {
    JGoDocument doc = getDocument();
    // Starts at 1x1, so an empty document still prints one page rather than dividing into zero
    // pages.
    Dimension docSize = new Dimension(1, 1);
    if (doc == null) return docSize;
    int left = 0;
    int top = 0;
    // create temporary rectangle for speed
    Rectangle tmpRect = new Rectangle();
    // determine the size of the document
    JGoListPosition pos = doc.getFirstObjectPos();
    while (pos != null) {
      JGoObject obj = doc.getObjectAtPos(pos);
      pos = doc.getNextObjectPosAtTop(pos);
      tmpRect.setBounds(obj.getBoundingRect());
      obj.expandRectByPenWidth(tmpRect);
      if (tmpRect.x < left) left = tmpRect.x;
      if (tmpRect.y < top) top = tmpRect.y;
      // The size is the right and bottom extent measured from the origin, so empty space left of
      // or above positive objects is included.
      if (tmpRect.x + tmpRect.width > docSize.width)
        docSize.width = tmpRect.x + tmpRect.width;
      if (tmpRect.y + tmpRect.height > docSize.height)
        docSize.height = tmpRect.y + tmpRect.height;
    }
    // Negative extents are added only when negative coordinates are included: objects from x -100
    // to 300 give a width of 300 + 100 = 400.
    if (isIncludingNegativeCoords()) {
      if (left < 0) docSize.width -= left;
      if (top < 0) docSize.height -= top;
    }
    return docSize;
  }


  /**
   * This method is used to measure the document top-left for printing.
   * This is used the first time {@link #print(Graphics, PageFormat, int) } is called.
   * It returns (0,0) unless {@link #isIncludingNegativeCoords} is true.
   *
   * @return the point in document coordinates for the top left of the document for printing purposes
   * @see #printBegin
   */
  public Point getPrintDocumentTopLeft() {
    // Starts at (0,0), so the result is never to the right of or below the origin, even if every
    // object is at positive coordinates.
    Point point = new Point();
    if (isIncludingNegativeCoords()) {
      JGoDocument doc = getDocument();
      if (doc == null) return point;
      int left = point.x;
      int top = point.y;
      // create temporary rectangle for speed
      Rectangle tmpRect = new Rectangle();
      // determine the top-left of the document
      JGoListPosition pos = doc.getFirstObjectPos();
      while (pos != null) {
        JGoObject obj = doc.getObjectAtPos(pos);
        pos = doc.getNextObjectPosAtTop(pos);
        tmpRect.setBounds(obj.getBoundingRect());
        obj.expandRectByPenWidth(tmpRect);
        if (tmpRect.x < left) left = tmpRect.x;
        if (tmpRect.y < top) top = tmpRect.y;
      }
      point.x = left;
      point.y = top;
    }
    return point;
  }


  /**
   * Determine the imageable area of the page used for printing.
   * @return the page rectangle, in user space
   */
  protected Rectangle2D.Double getPrintPageRect(Graphics2D g2d, PageFormat pageFormat)
  {
		return new Rectangle2D.Double(
      pageFormat.getImageableX(), pageFormat.getImageableY(),
      pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
	}


  /**
   * This method returns the internal document coordinate to printer coordinate scale factor.
   *
   * The default implmentation returns 1.
   *
   * @param g2d the graphics for painting
   * @param pageFormat the page format
   * @return the scale factor being applied
   */
  protected double getPrintScale(Graphics2D g2d, PageFormat pageFormat) {
    // Print scale 1 means one document unit per 1/72 inch; printScaleY is always set equal to this
    // value.
    return 1;
  }


  /**
   * This is called by {@link #print(Graphics, PageFormat, int)} when there are no more pages,
   * ending the current print sequence.
   * @param g2d The graphics used for painting.
   * @param pageFormat The PageFormat used to compute the number of pages.
   */
  protected void printEnd(Graphics2D g2d, PageFormat pageFormat)
  {
    // Only the flag is reset; the cached sizes stay until the next printBegin overwrites them.
    printBegun = false;
  }


  /**
   *  This returns whether a print operation is currently underway.
   *
   *  @return whether we are currently painting in the context of printing
   */
  public boolean isPrinting() {
    // True only while printView runs inside print(Graphics, PageFormat, int).
    return printing;
  }


  /**
   * Prints one page of the JGo document.
   * @param graphics The graphics to use
   * @param pageFormat The PageFormat of the page to be printed
   * @param pageIndex the index of the page to print
   * @return an int indicating that a page exists, or is outside
   * the range of pages of the document
   */
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
  {
    // Throws ClassCastException if the printer Graphics is not a Graphics2D.
    Graphics2D g2d = (Graphics2D)graphics;
    // determine the sizes and number of pages for printing
    printBegin(g2d, pageFormat);

		double left = printPageRect.x;
		double top = printPageRect.y;
		double pagew = printPageRect.width;
    double pageh = printPageRect.height;
		
    // An index beyond the page grid ends the job and resets the cached layout for the next job.
    if (pageIndex >= printPagesAcross*printPagesDown) {
      printEnd(g2d, pageFormat);
      return Printable.NO_SUCH_PAGE;
    }

    // Pages run row by row: with 2 pages across, index 3 is column 1, row 1.
    int lastCol = pageIndex % printPagesAcross;
    int lastRow = pageIndex / printPagesAcross;

    // draw page decorations like registration marks
    printDecoration(g2d, pageFormat, lastCol, lastRow);

    // keep current view state
    Point oldPos = getViewPosition();
    // The scale fields are saved and overwritten directly, not through setScale, so no view events
    // fire and nothing repaints during printing.
    double oldX = getScaleX();
    double oldY = getScaleY();
    try {
      // modify to print state
	    viewPosition = new Point(
                    (int)((printDocTopLeft.x + lastCol*pagew) / printScaleX),
                    (int)((printDocTopLeft.y + lastRow*pageh) / printScaleY));
	    scaleX = printScaleX;
	    scaleY = printScaleY;

      // The clip is limited to the imageable area, then shifted to imageable-relative coordinates
      // and converted to document coordinates using this page's origin and scale.
      g2d.clip(printPageRect);
      Rectangle clipBounds = new Rectangle();
      g2d.getClipBounds(clipBounds);
      // adjust view rectangle to document coordinates
      clipBounds.x -= (int)left;
      clipBounds.y -= (int)top;
      convertViewToDoc(clipBounds);

      // set coordinate system for document and view objects
      g2d.translate(left, top);
      g2d.scale(getScaleX(), getScaleY());
      Point viewPos = this.getViewPosition();
      g2d.translate(-viewPos.x, -viewPos.y);

      // print the document
      printing = true;
	    // Only the document layers and the background decoration are printed; view objects,
	    // selection handles and controls are not.
	    printView(g2d, clipBounds);
    } finally {
      // reset back the original view state
      printing = false;
	    // viewPosition was replaced, not modified, so the saved reference still holds the original
	    // position and is put back even if printing throws.
	    viewPosition = oldPos;
	    scaleX = oldX;
	    scaleY = oldY;
    }

    // Every index inside the page grid reports a page, whether or not any object falls on it.
    return Printable.PAGE_EXISTS;
  }


  /**
   * This draws registration marks at the corners of the printed page.
   * @param g2d The graphics to use for printing
   * @param pageFormat The PageFormat used to compute the number of pages.
   * @param lastCol The column number of the page being printed.
   * @param lastRow The row number of the page being printed.
   */
  protected void printDecoration(Graphics2D g2d, PageFormat pageFormat, int lastCol, int lastRow)
  {
    // Drawn before print() changes the transform, so these coordinates are page units (1/72 inch),
    // not document units.
    double left = printPageRect.x;
    double top = printPageRect.y;
		double pagew = printPageRect.width;
		double pageh = printPageRect.height;
		double right = left + pagew;
		double bottom = top + pageh;

		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(Color.black);
		Stroke oldStroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(0.7f));

	  // Each corner mark is 10 page units long, about 0.14 inch.
	  double len = 10;
		g2d.draw(new Line2D.Double(left, top, left + len, top));
		g2d.draw(new Line2D.Double(left, top, left, top + len));
		g2d.draw(new Line2D.Double(right, top, right - len, top));
		g2d.draw(new Line2D.Double(right, top, right, top + len));
		g2d.draw(new Line2D.Double(left, bottom, left + len, bottom));
		g2d.draw(new Line2D.Double(left, bottom, left, bottom - len));
		g2d.draw(new Line2D.Double(right, bottom, right - len, bottom));
		g2d.draw(new Line2D.Double(right, bottom, right, bottom - len));

		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
  }


  /**
   * This prints the specified part of the document:
   * the background decoration and the document objects.
   *
   * Subclasses may override this method to change the default
   * printing behavior.
   * @param g2d The graphics to use for printing
   * @param r The rectangle to print, in document coordinates.
   */
  protected void printView(Graphics2D g2d, Rectangle r)
  {
    // turn on render quality, possibly at cost in performance
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    // allow subclass to paint display background
    paintBackgroundDecoration(g2d, r);

    // turn on anti aliasing for objects
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Same antialiasing choice as on screen: shapes on, text off.
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    // print the document objects
    paintDocumentObjects(g2d, r);
  }


  /**
   * Allow a subclass to paint some decoration below the document.
   * The default implementation does nothing.
   *
   * For example:
   * <pre>
   * g.setXORMode(Color.white);  // allows document objects to paint normally and this background object to show through
   * g.draw(...);  // draw it
   * g.setPaintMode();  // revert back to normal painting
   * </pre>
   *
   * @param g2d the Graphics2D to use for this painting
   * @param r the rectangle to be painted, in document coordinates
   */
  protected void paintBackgroundDecoration(Graphics2D g2d, Rectangle r)
	{
	}



  //
  // Swing JComponent layout and painting, scroll key behavior
  //



  /**
   * Lay out this container and subcomponents.
   */
  public void doLayout() {
    // The view's own layout pass runs first; this then places the canvas, bars and corner by hand
    // since no layout manager is set.
    super.doLayout();

    // Address scroll bars and corner according to this view's current size.

    // Remember the corner.
    JComponent corner = getCorner();

    // Remember the scrollbars.
    JScrollBar hscroll = getHorizontalScrollBar();
    JScrollBar vscroll = getVerticalScrollBar();

    // Remember current width and height.
    int w = getWidth();
    int h = getHeight();

    Insets vinsets = getInsets();

    int xOffset = vinsets.left;  // Offset X from left edge of view to canvas.
    int yOffset = vinsets.top;   // Offset Y from top edge of view to canvas.

    // Height of the horizontal scrollbar, if visible.
    int hs = 0;

    // Only visible bars take space, so a hidden bar gives its room back to the canvas.
    if ((hscroll != null) && (hscroll.isVisible())) {
      hs = hscroll.getHeight();
    }

    // width of the vertical scrollbar, if visible.
    int vs = 0;

    if ((vscroll != null) && (vscroll.isVisible())) {
      vs = vscroll.getWidth();
    }

    // Desired offset of vertical scrollbar.
    int vx = w - vs - vinsets.right;
    // Desired offset of horizontal scrollbar.
    int hy = h - hs - vinsets.bottom;

    // w and h are computed to not include the scrollbars.
    w = vx - xOffset;
    h = hy - yOffset;

    // Set the actual canvas size and view offsets.
    getCanvas().setBounds(xOffset, yOffset, w, h);

    if (hscroll != null && hscroll.isVisible()) {
      // Set the horizontal scrollbar size and offset based upon the current size.
      hscroll.setBounds(xOffset, hy, w, hs);
      // Update the hsb's block increment to account for any change in our width.
      int incr = hscroll.getUnitIncrement();
      // A page click scrolls one canvas width in document units minus one unit of overlap, but
      // never less than one unit: 383 pixels at scale 1 with a unit of 50 gives 333.
      hscroll.setBlockIncrement(Math.max(incr, (int)(w / getScaleX()) - incr));
    }

    if (vscroll != null && vscroll.isVisible()) {
      // Set the vertical scrollbar size and offset based upon the current size.
      vscroll.setBounds(vx, yOffset, vs, h);
      // Update the vsb's block increment to account for any change in our height.
      int incr = vscroll.getUnitIncrement();
      vscroll.setBlockIncrement(Math.max(incr, (int)(h / getScaleY()) - incr));
    }

    if(corner != null) {
      // The corner is shown only when both bars are visible, otherwise the empty square would
      // cover part of the canvas.
      if ((vs == 0) || (hs == 0)) {
        // only make the scroll bar corner visible if both scrollbars are visible
        corner.setVisible(false);
      } else {
        // Set the corner size and offset based upon the current size.
        corner.setBounds(vx, hy, vs, hs);
        corner.setVisible(true);
      }
    }

    // The extents depend on the canvas size just set, so the bars are refreshed after every
    // layout.
    updateScrollbars();
  }



  /**
   * Return whether this is a "focus traversible" component.
   * This is true in order for the scroll key behavior to be enabled.
   *
   * @return true
   */
  public boolean isFocusTraversable() { return true; }



  /**
   * Set the size of this view and validate it.
   *
   * @param w the width in pixels
   * @param h the height in pixels
   */
  public void setSize(int w, int h) {
    // Validating right away makes doLayout resize the canvas and scrollbars for the new size.
    super.setSize(w, h);
    validate();
  }
  /**
   * Final, so subclasses override the int version and both entry points stay consistent.
   */
  public final void setSize(Dimension d) { setSize(d.width, d.height); }


  /**
   * Set the bounds to the specified rectangle and validate this view.
   *
   * @param x the x-coordinate of the top-left corner
   * @param y the y-coordinate of the top-left corner
   * @param w the width
   * @param h the height
   */
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    validate();
  }
  /**
   * Final for the same reason as setSize(Dimension).
   */
  public final void setBounds(Rectangle r) { setBounds(r.x, r.y, r.width, r.height); }


  /**
   * Compute the preferred size from the document size, converted to view coordinates,
   * but no smaller than the minimum size.
   *
   * @return the calculated dimension as the new preferred size.
   */
  public Dimension getPreferredSize() {
    // get a Dimension representing the document size
    Dimension size = getDocumentSize();
		// convert it from doc to view coordinates
    Dimension size2 = new Dimension(size);
	  // The preferred size is the whole document at the current scale, at least the 50x50 minimum.
	  convertDocToView(size2);
    // keep bigger than minimum size
    Dimension min = getMinimumSize();
    size2.width = Math.max(size2.width, min.width);
    size2.height = Math.max(size2.height, min.height);
    // return this new Dimension object
    return size2;
  }


  /**
   * Return the minimum size of this view.
   *
   * @return 50x50 pixels
   */
  public Dimension getMinimumSize()
  {
    return new Dimension(50, 50);
  }


  /**
   * This responds to an adjustment of either scrollbar by changing the view position
   * to the scrollbars' values.
   *
   * This method does nothing while the scrollbars are being updated by {@link #updateScrollbars}.
   *
   * If you don't want scrolling of the view to correspond to the scrollbar values,
   * override this method so that it doesn't change the view position.
   */
  protected void onScrollEvent(AdjustmentEvent evt) {
    // Adjustments caused by updateScrollbars are ignored, otherwise refreshing the bars would move
    // the view.
    if (updatingScrollbars) return;  // ignore scroll events at this time

    Point viewPos = getViewPosition();
    int left = viewPos.x;
    int top = viewPos.y;
    JScrollBar hscroll = getHorizontalScrollBar();
    if (hscroll != null) {
      // Scrollbar values are document coordinates and become the new view origin directly.
      left = hscroll.getValue();
    }
    JScrollBar vscroll = getVerticalScrollBar();
    if (vscroll != null) {
      top = vscroll.getValue();
    }
    // Both axes are set at once so one event covers both changes; setViewPosition still clamps
    // negatives.
    setViewPosition(left, top);
  }




  //
  // KeyBehavior
  //

  /**
   * Enable or disable the view from performing key events like page-up, page-down, etc.
   * @param turnOn
   */
  public void setKeyEnabled(boolean turnOn) {
    // The listener is registered only on an actual change, so it is never added twice.
    if (turnOn && !keyEnabled) {
      keyEnabled = true;
      this.addKeyListener(this);
    } else if (!turnOn && keyEnabled) {
      keyEnabled = false;
      this.removeKeyListener(this);
    }
  }


  /**
   * Answer whether this view can perform key events like page-up, page-down, etc.
   * Key handling is enabled when the view is constructed.
   *
   * @return Whether key events are enabled.
   */
  public boolean isKeyEnabled() { return keyEnabled; }


  /**
   * This responds to a key event.
   *
   * If {@link #isKeyEnabled} is true, this method will call
   * {@link #onKeyEvent}; this method will do nothing otherwise.
   *
   * @see KeyListener
   */
  public void keyPressed(KeyEvent evt) {
    // Disabling keys also removes this listener, so this test matters only for calls made
    // directly.
    if (!isKeyEnabled()) return;
    onKeyEvent(evt);
  }
  public void keyTyped(KeyEvent evt) {}
  public void keyReleased(KeyEvent evt) {}


  /**
   * This either performs a page-up or page-down operation, optionally with the ctrl key.
   *
   * You can of course override this method to perform other key actions.
   *
   * Default key mapping:
   * <br>No modifiers -- page-up and page-down scroll view up and down
   * <br>Ctrl -- page-up and page-down scroll view left and right
   *
   * @param evt the key event
   * @see KeyListener
   */
  public void onKeyEvent(KeyEvent evt) {
    int keyCode = evt.getKeyCode();
    // Only Page Up and Page Down are handled; Ctrl switches them to the horizontal scrollbar.
    if (keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN) {
      JScrollBar b;
      if (evt.isControlDown()) {
        b = getHorizontalScrollBar();
      } else {
        b = getVerticalScrollBar();
      }
      if (b == null) return;
      int direction = 0;
      int limit = 0;
      if (keyCode == KeyEvent.VK_PAGE_UP) {
        direction = -1;
        limit = b.getMaximum();
      } else {
        direction = 1;
        limit = b.getMinimum();
      }
      // Uses the block increment that doLayout last set, which depends on the canvas size and
      // scale.
      int newValue = b.getValue() + direction * b.getBlockIncrement(direction);
      int v;
      if (direction == +1) {
        v = Math.max(newValue, limit);
      } else {
        v = Math.min(newValue, limit);
      }
      // JScrollBar keeps the value inside its range; the resulting adjustment event scrolls the
      // view through onScrollEvent.
      b.setValue(v);
    }
  }



  //
  //  Mouse behaviors
  //

  /**
   * Whether the next mouse-pressed event is ignored.
   */
  public boolean isIgnoreNextMouseDown() { return ignoreNextMouseDown; }
  /**
   * The flag is consumed by the next onMousePressed, which then does nothing else.
   */
  public void setIgnoreNextMouseDown(boolean onOrOff) { ignoreNextMouseDown = onOrOff; }


  /**
   * Determine whether the specified modifiers imply multiple selection.
   * This is invoked by {@link #doMouseUp}.
   *
   * By default multiple selection occurs if the shift or control key is held.
   *
   * @param modifiers
   */
  protected boolean keyMultipleSelect(int modifiers) {
    // Tests the old Event modifier bits, which are the same bits MouseEvent.getModifiers() reports
    // for Shift and Ctrl.
    return (modifiers & Event.SHIFT_MASK) != 0 ||
           (modifiers & Event.CTRL_MASK) != 0;
  }

  /**
   * Determine whether the specified modifiers imply clearing the previous selection.
   * This is invoked by {@link #doMouseDown}.
   *
   * By default clearing occurs if the shift key is not held.
   *
   * @param modifiers
   */
  protected boolean keyClearSelection(int modifiers) {
    // Holding Ctrl alone still clears the selection; only Shift keeps it.
    return (modifiers & Event.SHIFT_MASK) == 0;
  }


  // ------------------- mouse handling

  /**
   * Initialize the view for handling mouse events.
   * This calls
   * {@link #setMouseEnabled}
   * to set the canvas' mouse listeners.
   */
  protected void initializeMouseHandling() {
    // A non-null tool tip registers the canvas with Swing's tool tip manager; the actual text
    // always comes from getToolTipText(MouseEvent).
    getCanvas().setToolTipText("");  // registers the canvas for tool tips
    // This helper is attached to the view itself, not to the canvas.
    addMouseListener(new JGoViewHelper(this));
    setMouseEnabled(true);
  }


  /**
   * Enable or disable the view from supporting mouse interaction.
   * @param turnOn
   */
  public void setMouseEnabled(boolean turnOn) {
    if (turnOn && !mouseEnabled) {
      mouseEnabled = true;
      // The canvas listens to itself and forwards every event to this view's on* methods.
      getCanvas().addMouseListener(getCanvas());
      getCanvas().addMouseMotionListener(getCanvas());
    } else if (!turnOn && mouseEnabled) {
      mouseEnabled = false;
      getCanvas().removeMouseListener(getCanvas());
      getCanvas().removeMouseMotionListener(getCanvas());
    }
  }


  /**
   * Answer whether the view supports mouse interaction.
   * The default is that it does.
   * @return whether the view responds to mouse events
   */
  public boolean isMouseEnabled() { return mouseEnabled; }




  /**
   * Return the mouse event currently being handled, or null if none.
   */
  protected final MouseEvent getCurrentMouseEvent() {
  	return this.currentMouseEvent;
  }


  /**
   * This is called when the mouse goes down over this view.
   * This method will only handle the event if {@link #isMouseEnabled}.
   * If the event is a single mouse-down, this calls doMouseDown.
   *
   * @param evt the mouse event
   */
  protected void onMousePressed(MouseEvent evt) {
    if (!isMouseEnabled()) return;
    TRACE("onMouse Pressed", evt);
    // The first press on an unfocused view activates an enclosing internal frame and then takes
    // the focus.
    if (!hasFocus()) {
      // activate an enclosing internal frame, if any
      JInternalFrame jif = null;
      Component comp = this.getParent();
      while (comp != null) {
        if (comp instanceof JInternalFrame) {
          jif = (JInternalFrame)comp;
          break;
        }
        comp = comp.getParent();
      }
      if (jif != null) {
        // Deselecting and reselecting forces an internal frame to activate; vetoes and other
        // failures are ignored.
        if (JGoGlobal.isAtLeastJavaVersion(1.3)) {
	        try {
	          jif.setSelected(false);
	          jif.setSelected(true);
          } catch (Exception ex) {}
        }
      }
      requestFocus();
      if (jif != null) {
        // On runtimes below the given version, the press that activates an internal frame is
        // consumed and starts no gesture.
        if (!JGoGlobal.isAtLeastJavaVersion(1.22)) {
          setIgnoreNextMouseDown(false);
          return;
        }
      }
    }

    // A press flagged to be ignored is consumed without changing the mouse mode.
    if (isIgnoreNextMouseDown()) {
      setIgnoreNextMouseDown(false);
      return;
    }

    currentMouseEvent = evt;
    Point p = evt.getPoint();
  	docMousePoint.setLocation(p);
    convertViewToDoc(docMousePoint);

    // reset any text editing in progress
    doEndEdit();

    // Only the first press of a multi-click starts a gesture; later presses of a double click are
    // handled on release.
    if (evt.getClickCount() == 1) {
      doMouseDown(evt.getModifiers(), docMousePoint, p);
    }

    currentMouseEvent = null;
  }


  /**
   * This responds when the mouse is let go.
   * @param evt  The action causing this event.
   */
  protected void onMouseReleased(MouseEvent evt) {
    if (!isMouseEnabled()) return;
    TRACE("onMouse Released", evt);
    // A release always ends a pending drag-and-drop start.
    dragStarted = false;

    // Without focus the mode is dropped to 0 without doMouseUp or doCancelMouse running.
    if (!hasFocus()) {
      mouseMode = 0;
      return;
    }

    currentMouseEvent = evt;
    Point p = evt.getPoint();
  	docMousePoint.setLocation(p);
    convertViewToDoc(docMousePoint);

    // A release with a click count above 1 is a double click; it leaves the mouse mode unchanged.
    if (evt.getClickCount() <= 1) {
      if (doMouseUp(evt.getModifiers(), docMousePoint, p))
        mouseMode = 0;
    } else {
      // the mouse mode is not reset after a double click
      doMouseDblClick(evt.getModifiers(), docMousePoint, p);
    }

    currentMouseEvent = null;
  }


  /**
   * This responds when the mouse moves over the view.
   * @param evt  The action causing this event.
   */
  protected void onMouseMoved(MouseEvent evt) {
    if (!isMouseEnabled()) return;
    TRACE("onMouse Moved", evt);
    dragStarted = false;
    // Moving over the view without focus cancels any gesture in progress.
    if (!hasFocus()) {
      if (mouseMode != 0) doCancelMouse();
      return;
    }

    currentMouseEvent = evt;
    Point p = evt.getPoint();
  	docMousePoint.setLocation(p);
    convertViewToDoc(docMousePoint);

    doMouseMove(evt.getModifiers(), docMousePoint, p);

    currentMouseEvent = null;
  }


  /**
   * This responds when the mouse is dragged.
   * When {@link #isDragDropEnabled} is true, this only records that a drag has started.
   * @param evt  The action causing this event.
   */
  protected void onMouseDragged(MouseEvent evt) {
    if (!isMouseEnabled()) return;
    TRACE("onMouse Dragged", evt);
    if (!hasFocus()) return;
    // Without drag and drop, a drag is an ordinary mouse move; with it, the move is driven later
    // by drop-target events.
    if (!isDragDropEnabled()){
      currentMouseEvent = evt;
      Point p = evt.getPoint();
    	docMousePoint.setLocation(p);
      convertViewToDoc(docMousePoint);

      doMouseMove(evt.getModifiers(), docMousePoint, p);

      currentMouseEvent = null;
    } else {
      // with drag and drop enabled, the move is handled through the drag gesture
      // and drop target events; onDragGestureRecognized checks this flag
      dragStarted = true;
    }
  }




  // Routines that actually handle the various mouse actions.
  // They all return a boolean -- true if the action was handled, else false.


  /**
   * Return the current mouse mode, as described at {@link #doMouseDown};
   * for example 2 while the selection is being dragged.
   */
  public int getState() { return mouseMode; }


  /**
   * Perform mouse down behavior.
   *
   * The mouse operations are implemented as a state machine.
   * {@link #doMouseMove} implements most of the state-dependent operations.
   * {@link #doMouseUp} returns the mouse to mode 0, and injects specific processing as needed.
   * The state is maintained by a variable called mouseMode:
   * <br>
   * 0 - no mode<br>
   * 1 - mouse down on an object<br>
   * 2 - dragging selection<br>
   * 3 - drawing a new link from linkStartPort to tempPort, which follows the mouse<br>
   * 4 - drawing a new link from tempPort, which follows the mouse, to linkStartPort<br>
   * 5 - resizing an object<br>
   * 6 - rubber band selection<br>
   * 7 - adjusting a JGoActionObject.
   *
   * @param modifiers the modifiers of the event
   * @param docPoint  The document coordinates of the event.
   * @param viewPoint  The view coordinates of the event.
   */
  public boolean doMouseDown(int modifiers, Point docPoint, Point viewPoint) {
    // The state machine here and in doMouseMove and doMouseUp is driven by mouseMode values 0 to 6
    // as described above.
    TRACE("  doMouse  Down");
    mouseDownPoint = new Point(docPoint);

    // Resizing and link drawing start only with the left button and only in a modifiable document;
    // other presses fall through to picking.
    if ((modifiers & MouseEvent.BUTTON1_MASK) != 0) { // test for left mouse button
      if (getDocument() != null && getDocument().isModifiable()) {
        // resize?
        JGoHandle handle = pickHandle(docPoint);
        if (handle != null && handle.getHandleFor() instanceof JGoLink) {
          // relink? an end handle of a link: that end goes to another port
          JGoLink link = (JGoLink)handle.getHandleFor();
          boolean toEnd = handle.isPointInObj(new Point(link.getEndX(), link.getEndY()));
          if (startReLink(link, toEnd ? link.getToPort() : link.getFromPort(), docPoint)) {
            if (useSelectionHandles)
              getSelection().clearSelectionHandles(link);
            return true;
          }
        } else if (handle != null) {
          if (startResizing(handle, docPoint, viewPoint))
            return true;
        }
        // link from?
        JGoPort port = pickPort(docPoint);
        if (port != null) {
          // A port that cannot start a link falls through so its node can still be moved.
          if (startNewLink(port, docPoint))
            return true;
        }
        // action object?  These need not be selectable, so pick among all objects
        JGoObject actobj = pickDocObject(docPoint, false);
        if (actobj instanceof JGoActionObject && ((JGoActionObject)actobj).isActionEnabled()) {
          mouseObject = actobj;
          ((JGoActionObject)actobj).setActionActivated(true);
          mouseMode = 7;
          return true;
        }
      }
    }

    // move object?
    mouseObject = pickDocObject(docPoint, true);  // ok if null
    if (mouseObject != null) {
      // Mode 1 does not select the object yet; selection happens on the first move or on release.
      mouseMode = 1;   // start capturing mouse

    } else {
      // handle mouse down on the background, for rubber band selection
      if (keyClearSelection(modifiers)) {
       // clear current selection
       getSelection().clearSelection();
      }

      // Background presses always start a rubber band, even with no document objects at all.
      mouseMode = 6;
      // The rubber band is tracked in canvas pixels because it is drawn straight onto the canvas
      // in XOR mode.
      rubberBandStart.x = viewPoint.x;  // rubberBandStart is in view coordinates
      rubberBandStart.y = viewPoint.y;  // rubberBandStart is in view coordinates
      Graphics2D g = getJGoGraphics();
      // The first box has zero size, so nothing is drawn yet, but the box is recorded so the next
      // move can erase it.
      drawXORBox(g, rubberBandStart.x, rubberBandStart.y, viewPoint.x, viewPoint.y, 1);
      disposeJGoGraphics(g);
    }
    return true;
  }


  /**
   * Default mouse move behavior.
   * The default behavior depends on the current mouse mode.
   *
   * @param modifiers the mouse modifiers being pressed during the move.
   * @param docPoint the doc coordinates of the event.
   * @param viewPoint the view coordinates of the event.
   */
  public boolean doMouseMove(int modifiers, Point docPoint, Point viewPoint) {
    TRACE("  doMouse  Move");
    switch (mouseMode) {
      case 0: // no mouse mode; just hovering around
        doUncapturedMouseMove(modifiers, docPoint, viewPoint);
        break;

      // Only the first move after a press on an object decides whether a drag starts.
      case 1: // a pending drag of some object; this is only the first mouse move
        if (mouseObject == null)
          break;

        // Only let object move around if it is in the currently selected set
        if (!getSelection().isInSelection(mouseObject))
          mouseObject = getSelection().selectObject(mouseObject);
        // If the object cannot be dragged the mode stays 1, so each later move checks again and
        // the release counts as a click.
        if (mouseObject == null ||
            !mouseObject.isDraggable() ||
            (mouseObject.getLayer() != null && !mouseObject.getLayer().isModifiable())) {
          break;  // forget the whole thing
        }

				// With neither copy nor move allowed, the gesture never leaves mode 1 and the
				// release is treated as a click.
				if ((getInternalMouseActions() & 3) != 0) {
          // Handles are hidden while dragging and restored by doMouseUp or doCancelMouse.
          if (useSelectionHandles)
            getSelection().clearSelectionHandles(null);

          dragOffset.x = mouseDownPoint.x - mouseObject.getLeft();
          dragOffset.y = mouseDownPoint.y - mouseObject.getTop();

          // Phase 1 with zero deltas only starts the transaction; it may also create the copy
          // outlines.
          doMoveSelection(modifiers, 0, 0, 1);
          mouseMode = 2;   // drag the selection around now
        }
        break;

      case 2: // moving the selected objects
        // The delta keeps the grip point under the mouse: with an offset of 5, the object's left
        // at 100 and the mouse at 120, dx is 15 and the left becomes 115.
        doMoveSelection(modifiers, docPoint.x - mouseObject.getLeft() - dragOffset.x,
                                   docPoint.y - mouseObject.getTop() - dragOffset.y, 2);
        break;

      case 3: { // drawing new link from linkStartPort to tempPort
        // The loose end snaps to the nearest valid port within gravity, otherwise it follows the
        // mouse exactly.
        JGoPort portTo = pickNearestPort(docPoint);
        if (portTo != null) {
          tempPort.setLocation(portTo.getToLinkPoint(rubberBandStart));
        } else {
          tempPort.setLocation(docPoint);
        }
        break; }

      case 4: { // drawing new link from tempPort to linkStartPort
      	JGoPort portFrom = pickNearestPort(docPoint);
        if (portFrom != null) {
          tempPort.setLocation(portFrom.getFromLinkPoint(rubberBandStart));
        } else {
          tempPort.setLocation(docPoint);
        }
        break; }

      case 5: {  // selection resize
        Graphics2D g = getJGoGraphics();
        // Phase 2 lets the object draw or apply the intermediate resize.
        handleResizing(g, viewPoint, docPoint, 2);
        disposeJGoGraphics(g);
        break; }

      case 6: {  // rubber band selection
        Graphics2D g = getJGoGraphics();
        // Phase 2 erases the previous box and draws the new one between the anchor and the mouse.
        drawXORBox(g, rubberBandStart.x, rubberBandStart.y, viewPoint.x, viewPoint.y, 2);
        disposeJGoGraphics(g);
        break;
      }

      case 7:  // adjusting an action object
        ((JGoActionObject)mouseObject).onActionAdjusted(this, modifiers, viewPoint, docPoint,
            (currentMouseEvent != null) ? currentMouseEvent.getClickCount() : 0);
        break;
    }
    return true;
  }


  /**
   * Default mouse up behavior.
   * The default behavior depends on the current mouse mode.
   *
   * @param modifiers the mouse modifiers being pressed during the up.
   * @param docPoint the doc coordinates of the event.
   * @param viewPoint the view coordinates of the event.
   */
  public boolean doMouseUp(int modifiers, Point docPoint, Point viewPoint) {
    TRACE("  doMouse  Up");
    switch (mouseMode) {
      case 1:     // did not move before letting go
        // do an object-selection "click"
        if (mouseObject != null) {
          // Shift or Ctrl toggles the object in or out of the selection instead of replacing it.
          if (keyMultipleSelect(modifiers)) {
            // toggle membership in selection
            mouseObject = getSelection().toggleSelection(mouseObject);
          } else {
            doMouseClick(modifiers, docPoint, viewPoint);
          }
        }
        break;

      case 2:  // move the selection
        // The last move also ends the transaction; handles then come back on the moved objects.
        doMoveSelection(modifiers, docPoint.x - mouseObject.getLeft() - dragOffset.x,
                                   docPoint.y - mouseObject.getTop() - dragOffset.y, 3);
        // make sure the objects in the selection show it
        if (useSelectionHandles)
          getSelection().restoreSelectionHandles(null);
        break;

      case 3: {  // we have been drawing a new link between linkStartPort and tempPort

        JGoPort portTo = pickNearestPort(docPoint);
        if (portTo != null) {
          // A temporary link that is already in a layer means an existing link is being
          // reconnected, as set up by startReLink.
          if (tempLink != null && tempLink.getLayer() != null) {
            reLink(tempLink, linkStartPort, portTo);
            if (useSelectionHandles)
              // make sure link's selection handles show it
              getSelection().restoreSelectionHandles(tempLink);
          } else {
            // The temporary link lives only in this view; it is removed before the real link is
            // made.
            removeObject(tempLink);
            newLink(linkStartPort, portTo);
          }
        } else {
          // Didn't make a connection, so see if there is a port underneath the mouse
          JGoPort exactPort = pickPort(docPoint);
          // Without a target port the gesture fails; exactPort is just the port under the mouse,
          // if any, and may be null.
          if (tempLink != null && tempLink.getLayer() != null) {
            noReLink(tempLink, linkStartPort, exactPort);
          } else {
            removeObject(tempLink);
            noNewLink(linkStartPort, exactPort);
          }
        }

        // References to temporary objects are released so they can be collected.
        tempLink = null;
        linkStartPort = null;  // release references
        tempPort = null;
        relinkPort = null;
        break; }

      case 4: { // we have been drawing a new link from tempPort to linkStartPort

        JGoPort portFrom = pickNearestPort(docPoint);
        if (portFrom != null) {
          if (tempLink != null && tempLink.getLayer() != null) {
            reLink(tempLink, portFrom, linkStartPort);
            if (useSelectionHandles)
              // make sure link's selection handles show it
              getSelection().restoreSelectionHandles(tempLink);
          } else {
            removeObject(tempLink);
            newLink(portFrom, linkStartPort);
          }
        } else {
          // Didn't make a connection, so see if there is a port underneath the mouse
          JGoPort exactPort = pickPort(docPoint);
          if (tempLink != null && tempLink.getLayer() != null) {
            noReLink(tempLink, exactPort, linkStartPort);
          } else {
            removeObject(tempLink);
            noNewLink(exactPort, linkStartPort);
          }
        }

        tempLink = null;
        linkStartPort = null;  // release references
        tempPort = null;
        relinkPort = null;
        break; }

      case 5: {  // selection resize
    	  Graphics2D g = getJGoGraphics();
        handleResizing(g, viewPoint, docPoint, 3);
        // make sure the object shows the new size
        if (useSelectionHandles)
          getSelection().restoreSelectionHandles(mouseObject);
        disposeJGoGraphics(g);
        break; }

      case 6: {  // rubber band selection
        // get rid of the current rubber band
        Graphics2D g = getJGoGraphics();
        drawXORBox(g, rubberBandStart.x, rubberBandStart.y, viewPoint.x, viewPoint.y, 3);
        disposeJGoGraphics(g);

        // A rubber band smaller than 3 pixels each way counts as a background click: a press at
        // (100,100) released at (102,101) is a click.
        if (Math.abs(viewPoint.x - rubberBandStart.x) < 3 &&
            Math.abs(viewPoint.y - rubberBandStart.y) < 3) {
          // user probably intended to click and not drag
          doBackgroundClick(modifiers, docPoint, viewPoint);
        } else {
          // select all the contained objects
          selectInBox(viewToDocCoords(xorBox));
        }
        break; }

      case 7:  // the action object acts
        ((JGoActionObject)mouseObject).onAction(this, modifiers, viewPoint, docPoint);
        ((JGoActionObject)mouseObject).setActionActivated(false);
        break;
    }

    // Every mode returns to 0 here, including modes with nothing to finish.
    mouseMode = 0;
    return true;
  }


  /**
   * The default behavior for handling a click (a down followed by an up with no intervening movement).
   * It selects the picked document object and lets it and its parents respond to the click.
   *
   * @param modifiers the modifiers associated with this button
   * @param docPoint position of click in document coordinates
   * @param viewPoint same position in view coordinates
   * @see #doMouseDblClick
   * @see #doMouseDown
   */
  public boolean doMouseClick(int modifiers, Point docPoint, Point viewPoint) {
    // Picks again at the release point, so the clicked object is whatever is under the mouse now.
    JGoObject object = pickDocObject(docPoint, true);  // ok if null

    // clear the previous selection and select only this object
    JGoObject obj = getSelection().selectObject(object);

    if (obj != null) {
      // CLICKED is sent only when something was selected.
      fireUpdate(JGoViewEvent.CLICKED, 0, obj, viewPoint, docPoint, modifiers);
    }

    // Notify the object so it can do whatever
    while (obj != null) {
      // see first if the object performs the click
      if (obj.doMouseClick(modifiers, docPoint, viewPoint, this)) {
        return true;
      }
      // click not performed, so try parent
      obj = obj.getParent();
    }
    return false;
  }


  /**
   * The default behavior for handling a double-click.
   * It picks the document object and lets it and its parents respond to the double click.
   *
   * @param modifiers the modifiers associated with this button
   * @param docPoint position of click in document coordinates
   * @param viewPoint same position in view coordinates
   * @see #doMouseClick
   * @see #doMouseDown
   */
  public boolean doMouseDblClick(int modifiers, Point docPoint, Point viewPoint) {
    // find picked document object that wants mouse events
    JGoObject obj = pickDocObject(docPoint, false);
    if (obj != null) {
      // DOUBLE_CLICKED is sent before any object handles the double click.
      fireUpdate(JGoViewEvent.DOUBLE_CLICKED, 0, obj, viewPoint, docPoint, modifiers);
    } else {
      // BACKGROUND_DOUBLE_CLICKED tells of a double click on the background.
      fireUpdate(JGoViewEvent.BACKGROUND_DOUBLE_CLICKED, 0, null, viewPoint, docPoint, modifiers);
    }

    // notify it and each of its parents, until is performs the double click
    while (obj != null) {
      if (obj.doMouseDblClick(modifiers, docPoint, viewPoint, this)) {
        return true;
      }
      obj = obj.getParent();  // try parent object
    }
    return false;
  }


  /**
   * Cancel the current mouse operation, undoing its effects,
   * and set the mouse mode to 0 (i.e. no particular mouse mode).
   */
  public void doCancelMouse() {
    TRACE("mouse Cancelled");
    // Mode 1 needs no undoing because no transaction has started yet.
    switch (mouseMode) {
      case 0:
        break;

      case 2:
        // Moves the selection back and aborts the move transaction.
        doCancelMoveSelection(dragOffset);
        if (useSelectionHandles)
          getSelection().restoreSelectionHandles(null);
        break;

      case 3:
        if (tempLink != null &&
            tempLink.getLayer() != null) {
          // A reconnect with no original port removes the link; otherwise the original port is
          // reattached and the transaction rolled back.
          if (relinkPort == null) {
            noReLink(tempLink, linkStartPort, null);
          } else {
            tempLink.setToPort(relinkPort);
            if (useSelectionHandles)
              getSelection().restoreSelectionHandles(tempLink);
            if (getDocument() != null) {
              getDocument().endTransaction(false); // abort that Undo
            }
          }
        } else {
          // A new link in progress is only a view object, so removing it and aborting the
          // transaction undoes everything.
          removeObject(tempLink);
          noNewLink(linkStartPort, null);
        }
        tempLink = null;
        linkStartPort = null;  // release references
				tempPort = null;
        relinkPort = null;
        break;

      case 4:
        if (tempLink != null &&
            tempLink.getLayer() != null) {
          if (relinkPort == null) {
            noReLink(tempLink, null, linkStartPort);
          } else {
            tempLink.setFromPort(relinkPort);
            if (useSelectionHandles)
              getSelection().restoreSelectionHandles(tempLink);
            if (getDocument() != null) {
              getDocument().endTransaction(false); // abort that Undo
            }
          }
        } else {
          removeObject(tempLink);
          noNewLink(null, linkStartPort);
        }
        tempLink = null;
        linkStartPort = null;  // release references
				tempPort = null;
        relinkPort = null;
        break;

      case 5:
        // undo any resizing
        doCancelResize(resizeOriginalRect);

        // make sure the object shows the new size
        if (mouseObject != null && useSelectionHandles)
          getSelection().restoreSelectionHandles(mouseObject);
        break;

      case 6: {  // rubber band selection
        // get rid of the current rubber band
        Graphics2D g = getJGoGraphics();
        // Phase 3 only erases the current box; the coordinates are ignored.
        drawXORBox(g, 0, 0, 0, 0, 3);
        disposeJGoGraphics(g);
        break; }

      case 7:
        ((JGoActionObject)mouseObject).onActionCancelled(this);
        ((JGoActionObject)mouseObject).setActionActivated(false);
        break;
    }
    // The mode is cleared even for unknown modes.
    mouseMode = 0;  // reset to no operation
  }


  //
  // Hover management
  //


  /**
   * Handle a mouse move when no mouse operation is in progress.
   * The view object under the mouse, and then the document object under the mouse
   * and its parents, are given a chance to handle the move.
   * If none of them does, the cursor is reset to the default cursor.
   *
   * @param modifiers  The modifier keys down at time of the action.
   * @param docPoint  The doc coordinates of the event.
   * @param viewPoint  The view coordinates of the event.
   */
  public void doUncapturedMouseMove(int modifiers, Point docPoint, Point viewPoint) {
    // View objects such as handles get the first chance, then the document object and its parents.
    JGoObject obj = pickObject(docPoint, false);

    // let the obj handle the mouse move
    if (obj != null &&
        obj.doUncapturedMouseMove(modifiers, docPoint, viewPoint, this))
    {
      return;  // handled
    }

    obj = pickDocObject(docPoint, false);
    while (obj != null) {
      if (obj.doUncapturedMouseMove(modifiers, docPoint, viewPoint, this)) {
        return;  // handled
      }
      // not handled, so try parent
      obj = obj.getParent();
    }

    // if necessary, set cursor back to the default
    Cursor cur = getDefaultCursor();
    // The cursor is changed only if it differs, avoiding a new thread for every mouse move.
    if (getCursor() != cur) {
      setCursor(cur);
    }
  }


  /**
   * Set the cursor from a separate thread, rather than immediately.
   * @param c the Cursor to use
   * @see #setCursorImmediately
   */
  public void setCursor(Cursor c) {
  	// Each call starts a new Thread around a helper built from this view and the cursor;
  	// setCursorImmediately is the direct path.
  	new Thread(new JGoViewHelper(this,new JGoViewHelper(this,this,c))).start();
  }

  public void setCursorImmediately(Cursor c) {
    super.setCursor(c);
  }

  /**
   * The default mouse cursor.
   */
  public Cursor getDefaultCursor()
  {
    // The default cursor is created lazily; setting null makes the next call create it again.
    if (this.defaultCursor == null) {
      this.defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }
    return this.defaultCursor;
  }

  /**
   * Set the default mouse cursor.
   * @param newCursor a Cursor or null
   */
  public void setDefaultCursor(Cursor newCursor)
  {
    this.defaultCursor = newCursor;
  }



  //
  //  Background Interactions
  //

  /**
   * Called for a click on the background of the view, where no document object was picked.
   * The default implementation does nothing.
   *
   * @param modifiers the modifiers associated with this button.
   * @param docPoint position of click in document coordinates.
   * @param viewPoint same position in view coordinates.
   */
  public void doBackgroundClick(int modifiers, Point docPoint, Point viewPoint)
  {
  	// ignore
  }

  /**
   * This does a {@link #doBackgroundClick(int, Point, Point) doBackgroundClick}
   * assuming that the event being handled is the current mouse event.
   */
  public final void doBackgroundClick(Point where)
  {
    // Requires a current mouse event; called outside a mouse handler it throws
    // NullPointerException.
    doBackgroundClick(currentMouseEvent.getModifiers(), viewToDocCoords(where), where);
  }


  /**
   * This moves the selected objects during a drag.
   *
   * When copying (by {@link #getInternalMouseActions} or by the copy modifier),
   * temporary XOR outlines are moved instead, and at the end of the drag the
   * selection is copied to the new location and the copies are selected.
   *
   * The phase is
   * <br>1) the beginning of a mouse-move operation, which starts a transaction
   * <br>2) during a mouse-move operation
   * <br>3) the end of a mouse-move operation, which ends the transaction
   *
   * This does nothing if the document is null or not modifiable.
   *
   * @param modifiers the modifiers being pressed during the mouse move
   * @param dx
   * @param dy
   * @param phase
   * @see #doCancelMoveSelection
   * @see JGoObject#isDraggable
   */
  public void doMoveSelection(int modifiers, int dx, int dy, int phase) {
    JGoDocument doc = getDocument();
    // In a null or read-only document nothing moves, including the first phase, so no transaction
    // starts.
    if (doc == null || !doc.isModifiable()) return;

    if (phase == 1) {
      doc.startTransaction();
    }

    // Copying needs exactly left button plus Ctrl, the value convertActionToModifiers gives for a
    // copy drop; Ctrl with Shift, or extra modifier bits, counts as a move.
    boolean copyKeyDepressed = modifiers == convertActionToModifiers(DnDConstants.ACTION_COPY);
		int internalMouseActions = getInternalMouseActions();

		// With actions 1 every drag copies; with bit 1 set alongside others, Ctrl is needed; with
		// actions 2 dragging never copies.
		boolean copyDuring = ((internalMouseActions == 1) ||
		                      (((internalMouseActions & 1) != 0) && copyKeyDepressed));

    // Checked on every call, so pressing or releasing Ctrl mid-drag switches between moving
    // outlines and moving the originals.
    if (copyDuring) {
    	addXorObjects();  // shows the XOR copies of the selection
    } else {
    	removeXorObjects();  // removes the XOR copies
    }

  	// on the last move, actually perform the copy upon request
  	if (copyDuring && phase == 3) {
  		JGoSelection sel = getSelection();
    	// Measured before removeXorObjects, which switches mouseObject back to the original and
    	// would make this delta zero.
    	Point deltaFromOriginal = new Point(
                        mouseObject.getLeft() - xorOriginalObject.getLeft(),
                        mouseObject.getTop() - xorOriginalObject.getTop());
		  // Outlines are removed first so only real selected objects are copied.
		  removeXorObjects();  // don't copy the temporary XOR shapes
		  JGoCopyEnvironment ce = doc.createDefaultCopyEnvironment();
		  doc.copyFromCollection(sel, deltaFromOriginal, ce);
			// clear selection and select the new top-level objects
		  sel.clearSelection();
		  // Only top-level copies become the new selection, so parts of copied groups are not
		  // selected one by one.
		  for (Object o : ce.values()) {
		  	if (o instanceof JGoObject) {
					JGoObject newObject = (JGoObject)o;
		  		if (newObject.isTopLevel()) {
		  			sel.extendSelection(newObject);
		  		}
		  	}
			}
   	} else if (copyDuring) {  // show the temporary XOR shapes being moved
     	// During a copy, only the outlines move; the originals stay put.
     	moveSelection(getXorSelection(), modifiers, dx, dy, phase);
    } else {  // move the original shapes
    	moveSelection(getSelection(), modifiers, dx, dy, phase);
		}

    if (phase == 3) {
      if (copyDuring) {
				// Listeners hear of the finished gesture inside its transaction, so their changes undo
				// with it.
				fireUpdate(JGoViewEvent.SELECTION_COPIED, 0, null);
				// The copy and the move end their transactions under different presentation names.
				doc.endTransaction(getEditPresentationName(2));  // ends transaction
      } else {
				fireUpdate(JGoViewEvent.SELECTION_MOVED, 0, null);
				doc.endTransaction(getEditPresentationName(1));  // ends transaction
      }
    }
  }

  /**
   * Bit 1 allows copying and bit 2 allows moving; the default 3 allows both.
   */
  public int getInternalMouseActions() {
    return internalMouseActions;
  }

  public void setInternalMouseActions(int actions) {
    internalMouseActions = actions;
  }



  //
  // Support for Ctrl key drop-copy during a mouse move
  //

  /**
   * Return the selection of temporary XOR outlines used while copying during a move,
   * or null if there is none.
   */
  JGoSelection getXorSelection() {
  	return xorSelection;
  }

  /**
   * ONLY FOR INTERNAL USE.
   * This makes temporary XOR outlines of the selected objects, used during certain move operations.
   */
  JGoSelection createXorSelection() {
		// The outlines live in this view, not in the document, so they are never saved or printed.
		JGoSelection copySel = new JGoSelection(this);
    JGoSelection sel = getSelection();
    JGoListPosition pos = sel.getFirstObjectPos();
    while (pos != null) {
       JGoObject obj = sel.getObjectAtPos(pos);
       pos = sel.getNextObjectPosAtTop(pos);
       JGoDrawable drawable = null;
		   // Links become XOR strokes through the same points; everything else becomes an XOR
		   // rectangle of its bounds.
		   if (obj instanceof JGoLink) {  // make a temporary link in xor mode
		     JGoStroke stroke = new XORStroke(this);
		     JGoStroke selLink = (JGoStroke)obj;
		     for (int j = 0; j < selLink.getNumPoints(); j++) {
		       stroke.addPoint(selLink.getPoint(j));
		     }
		     drawable = stroke;
		   } else {  // make a temporary rect in xor mode
		   	 drawable = new XORRectangle(this, obj.getBoundingRect());
		   }
	     // The outlines are appended last, so they paint above other view objects.
	     addObjectAtTail(drawable);
	     // save a reference in the XOR JGoSelection object
	     copySel.extendSelection(drawable);
	     // The grabbed object is swapped for its outline so the drag arithmetic follows the
	     // outline.
	     if (mouseObject == obj) {
	      mouseObject = drawable;
	     }
	   }
		 return copySel;
   }


  /**
   * ONLY FOR INTERNAL USE.
   * This shows a temporary copy used during certain move operations.
   */
  void addXorObjects() {
  	// only perform this the first time
	  if (xorSelection == null) {
	  	xorOriginalObject = mouseObject;
	    xorSelection = createXorSelection();
	    // An empty selection produces no outlines and leaves the copy state cleared.
	    if (xorSelection.isEmpty()) {
    		xorOriginalObject = null;
	    	xorSelection = null;
    		return;
			}
	    // position all of the objects
		  moveSelection(getSelection(), 0,
			              mouseDownPoint.x - dragOffset.x - xorOriginalObject.getLeft(),
			    	  			mouseDownPoint.y - dragOffset.y - xorOriginalObject.getTop(), 2);
			// reset mouse object
			if (mouseObject.getView() != this) {
				mouseObject = xorSelection.getObjectAtPos(xorSelection.getFirstObjectPos());
			}
	  }
  }

  /**
   * ONLY FOR INTERNAL USE.
   * This removes the temporary copy used during certain move operations.
   */
  void removeXorObjects() {
	  if (xorSelection != null) {
	    // remove each object from the view
	    JGoListPosition pos = xorSelection.getFirstObjectPos();
      // Objects are removed from the view but stay in xorSelection, so walking its positions stays
      // valid.
      while (pos != null) {
	      removeObject(xorSelection.getObjectAtPos(pos));
	      pos = xorSelection.getNextObjectPosAtTop(pos);
      }
    	xorSelection = null;
			// The real object becomes the dragged object again.
			mouseObject = xorOriginalObject;
    	xorOriginalObject = null;
	  }
  }



  /**
   * This directly moves the objects of the given JGoSelection.
   *
   * The default behavior here is to move the top level objects by dx and dy in document space,
   * moving each top level object only once.
   * Note that an object's movement is not performed if
   * <br>&nbsp;&nbsp;1) it isn't draggable
   * <br>&nbsp;&nbsp;2) or its layer isn't modifiable.
   *
   * @param sel the selection of objects being moved
   * @param modifiers the modifiers being pressed during the mouse move
   * @param dx
   * @param dy
   * @param phase
   * @see #doCancelMoveSelection
   * @see JGoObject#isDraggable
   */
  public void moveSelection(JGoSelection sel, int modifiers, int dx, int dy, int phase) {
    // A zero delta moves nothing, so phase 1 calls with 0,0 have no effect here.
    if (dx == 0 && dy == 0) return;

		Vector vecMovedUnselectedObjs = null;

  	// during any move, move all of the top level objects by the same amount
  	JGoListPosition pos = sel.getFirstObjectPos();
    while (pos != null) {
       JGoObject obj = sel.getObjectAtPos(pos);
       // The next position is taken first, so moving an object cannot disturb the walk.
       pos = sel.getNextObjectPos(pos);

      // Objects that are not draggable, or whose layer is read-only, stay where they are.
      if (obj.isDraggable() && (obj.getLayer() == null || obj.getLayer().isModifiable())) {
      	JGoObject topObj = obj.getTopLevelObject();
				// A selected part moves its whole top-level object, and each top-level object
				// moves only once even when several of its parts are selected.
				if (topObj != obj) {
					// don't re-move if it is already in the selection
					if (sel.isSelected(topObj) ||
						(vecMovedUnselectedObjs != null && vecMovedUnselectedObjs.contains(topObj))) {
						continue;
					}
					if (vecMovedUnselectedObjs == null) {
		  			vecMovedUnselectedObjs = new Vector();
					}
		  		vecMovedUnselectedObjs.add(topObj);
				}
      	// move just the top level object
		    topObj.setBoundingRect(
		        topObj.getLeft() + dx, topObj.getTop() + dy,
		        topObj.getWidth(), topObj.getHeight());
      }
    }
  }

  /**
   * This undoes any temporary movement of the selection and
   * aborts the current transaction.
   *
   * @param offset the offset of the mouse down point from the dragged object's top-left
   */
  public void doCancelMoveSelection(Point offset) {
		// Outlines are removed first so mouseObject is the real object again before the way back
		// is computed.
		removeXorObjects();  // remove the temporary XOR shapes

    // put back the original objects
    if (mouseObject != null)
      moveSelection(getSelection(), 0,
          mouseDownPoint.x - offset.x - mouseObject.getLeft(),
          mouseDownPoint.y - offset.y - mouseObject.getTop(), 3);

    // just undo the move
    JGoDocument doc = getDocument();
    if (doc != null) {
  		// Rolls back every change made since the move transaction started.
  		doc.endTransaction(false); // cancel all the operations since the startTransaction
    }
  }



  //
  // Resizing, objects only, not selection handles
  //

  /**
   * Start resizing the object of the given handle.
   *
   * @param handle the handle picked
   * @param docPoint the doc coordinates of the event.
   * @param viewPoint the view coordinates of the event.
   * @return whether resizing was started; false if the object's layer is not modifiable
   */
  protected boolean startResizing(JGoHandle handle, Point docPoint, Point viewPoint) {
    JGoObject obj = handle.getHandleFor();
    // A read-only layer refuses the resize before any transaction is started.
    if (obj.getLayer() != null && !obj.getLayer().isModifiable()) return false;
    if (getDocument() != null) {
      getDocument().startTransaction();
    }

    mouseObject = obj;
    // The handle type tells the object which edge or corner is being dragged.
    resizeHandleType = handle.getHandleType();

    // Only this object's handles are hidden while resizing.
    if (useSelectionHandles)
      getSelection().clearSelectionHandles(mouseObject);

    // Switch to resizing mode
    mouseMode = 5;

    // resizeOriginalRect and resizeStartPoint get set in handleResizing
    Graphics2D g = getJGoGraphics();
    // Phase 1 records the original bounds and the start point used by later phases and by
    // cancelling.
    handleResizing(g, viewPoint, docPoint, 1);
    disposeJGoGraphics(g);

    return true;
  }


  /**
   * Do an interactive resize for the object of the current handle.
   * An object is resized only if it is resizable.
   * This handles the drawing of the rectangle outline during the resize.
   * At the end of the resize, or if the resize mode was left,
   * it calls {@link JGoDocument#endTransaction}.
   *
   * @param g the Graphics being drawn into.
   * @param viewPoint the view coordinates of the event.
   * @param docPoint the doc coordinates of the event.
   * @param phase sub-mode of resize; 1=begin, 2=resizing, 3=end
   * @see #doCancelResize
   */
  protected void handleResizing(Graphics2D g, Point viewPoint, Point docPoint, int phase) {
  	JGoObject obj = mouseObject;
  	// An object that is not resizable ignores every phase.
  	if (obj == null || !obj.isResizable()) return;

  	Rectangle resizeOrigRectForDraw = null;
  	if (phase == 1) {
      // Remember the original rectangle.
      resizeOriginalRect.setBounds(obj.getBoundingRect());
      resizeStartPoint.setLocation(docPoint);
      resizeOrigRectForDraw = new Rectangle(resizeOriginalRect);
  	}

    // A non-null result is a rectangle to show as an XOR outline; null means the object drew or
    // resized itself.
    Rectangle r = obj.handleResize(g, this, resizeOriginalRect, docPoint, resizeHandleType, phase, 0, 0);
    if (r != null) {  // now draw the XOR box
      // at the start, draw the original rect
	  	if (resizeOrigRectForDraw != null) {
        convertDocToView(resizeOrigRectForDraw);
	  		drawXORBox(g, resizeOrigRectForDraw.x, resizeOrigRectForDraw.y,
	  			            resizeOrigRectForDraw.x + resizeOrigRectForDraw.width,
	  			            resizeOrigRectForDraw.y + resizeOrigRectForDraw.height, 1);
	  	} else {
        convertDocToView(r);
        drawXORBox(g, r.x, r.y, r.x + r.width, r.y + r.height, phase);
      }
    }

  	// The transaction ends at phase 3, or at any phase once the view has left resize mode.
  	if (phase == 3 || mouseMode != 5) {
      if (getDocument() != null) {
        getDocument().endTransaction( getEditPresentationName(3) );
      }
  	}
  }


  /**
   * Handle cancelling an interactive resize.
   * The object is restored to the given rectangle and the transaction is aborted.
   *
   * @param r  the original rectangle of the object being resized.
   * @see #handleResizing
   */
  public void doCancelResize(Rectangle r) {
  	// remove the XOR box
    Graphics2D g = getJGoGraphics();

    // Replays the resize at the original start point, so the object ends up back where it began.
    if (mouseObject != null)
    	mouseObject.handleResize(g, this, r, resizeStartPoint, resizeHandleType, 2, 0, 0);
    // The leftover outline is erased before the bounds are restored.
    drawXORBox(g, 0, 0, 0, 0, 3);

    disposeJGoGraphics(g);

    if (mouseObject != null)
      mouseObject.setBoundingRect(r);

    if (getDocument() != null) {
      // The rollback also undoes any live resizing applied during the gesture.
      getDocument().endTransaction(false); // abort that Undo
    }
  }




  //
  //  Tool Tips
  //

  /**
   * Get the tool tip text associated with the event.
   *
   * The document object under the mouse and then its parents are asked for a tool tip string
   * via {@link JGoObject#getToolTipText}; the first non-null string is returned.
   * If none of them returned a tool tip string, this simply returns null.
   *
   * @param event the mouse event indicating the location
   * @return the tool tip string or null
   */
  public String getToolTipText(MouseEvent event) {
    // With the mouse disabled there are no tool tips.
    if (!isMouseEnabled()) return null;
    Point loc = event.getPoint();
  	docMousePoint.setLocation(loc);
    convertViewToDoc(docMousePoint);

    // Tool tips consider unselectable objects too, and bubble up through parents until one returns
    // text.
    JGoObject obj = this.pickDocObject(docMousePoint, false);
    while (obj != null) {
	    String txt = obj.getToolTipText();
      if (txt != null) return txt;
      obj = obj.getParent();
    }
    return null;
  }


	//
  // Adding a text editor to the view
  //

  /**
   * Set the editControl, which is added at the end of this view's objects.
   *
   * @param newEdit the control used for editing a text
   */
  public void setEditControl(JGoTextEdit newEdit) {
    if (editControl != newEdit) {
      // Setting null removes the current edit control from the view.
      if (newEdit == null) {
        removeObject(editControl);
      }
      editControl = newEdit;
      if (editControl != null) {
        // A new edit control is appended last so it paints above all other view objects.
        addObjectAtTail(editControl);
      }
    }
  }


  /**
   * Get the editControl used by this view.
   *
   * @return the text editing control, or null
   */
  public JGoTextEdit getEditControl() { return editControl; }


  /**
   * Answer whether there is an editControl.
   *
   * @return whether text is being edited
   */
  public boolean isEditingTextControl() { return getEditControl() != null; }


  /**
   * End any text editing operation by calling the editControl's doEndEdit.
   */
  public void doEndEdit() {
    if (isEditingTextControl()) {
      // The edit control itself decides how the edit ends.
      getEditControl().doEndEdit();
    }
  }


  /**
   * Register the specified control in this view.
   * Controls added this way have no corresponding JGoObjects in the document.
   * This method should only be called by JGoControl itself.
   *
   * @param dispObj
   * @param comp
   */
  void addControl(JGoControl dispObj, JComponent comp) {
    // A control added twice is ignored, so the canvas child count stays in step with the list.
    if (!controls.contains(dispObj)) {
      controls.addElement(dispObj);
      getCanvas().add(comp);
    }
  }


  /**
   * Remove the specified control in this view.
   * This method should only be called by JGoControl itself.
   *
   * @param dispObj
   * @param comp
   */
  void removeControl(JGoControl dispObj, JComponent comp) {
    controls.removeElement(dispObj);
    // The control's bounds are read before it is removed, so its old area can be repainted.
    Rectangle r = comp.getBounds();
    getCanvas().remove(comp);
    getCanvas().repaint(r.x, r.y, r.width, r.height);
  }




  //
  // Multiple selection
  //

  /**
   * Create the default JGoSelection object for this view.
   */
  public JGoSelection createDefaultSelection() {
    // Called once during construction, before the canvas exists.
    return new JGoSelection(this);
  }

  /**
   * Returns the view's JGoSelection.
   *
   * @return JGoSelection the view's JGoSelection object
   */
  public JGoSelection getSelection() {
    return selection;
  }

  /**
   * Make the given object the selection, as done by {@link JGoSelection#selectObject}.
   *
   * @param object the object to select
   * @return the object that was actually selected, not necessarily the original object
   */
  public JGoObject selectObject(JGoObject object) {
    return getSelection().selectObject(object);
  }

  /**
   * Extend the selection with every visible top-level object in the visible layers
   * that is selectable or that grabs or redirects selection.
   */
  public void selectAll()
  {
    getSelection();
    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           pos = layer.getNextObjectPosAtTop(pos);
           // Extends the current selection; nothing is deselected first.
           if (obj.isVisible() && (obj.isSelectable()
                                   || obj.isGrabChildSelection()
                                   || obj.redirectSelection() != obj)) {
             getSelection().extendSelection(obj);
           }
        }
      }
      layer = getNextLayer(layer);
    }
  }


  /**
   * Goes through all objects in all visible layers and adds each one that is
   * wholly contained in the given rectangle.
   *
   * @param r  Rectangle where objects must be totally contained in.
   */
  public void selectInBox(Rectangle r)
  {
    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           pos = layer.getNextObjectPosAtTop(pos);
           // Only objects wholly inside the box are added, edges included; groups that grab child
           // selection must also be collections.
           if (obj.isVisible() && containsRect(r, obj.getBoundingRect())
               && (obj.isSelectable()
                   || (obj.isGrabChildSelection() && obj instanceof JGoObjectCollection)
                   || obj.redirectSelection() != obj)) {
             getSelection().extendSelection(obj);
           }
        }
      }
      layer = getNextLayer(layer);
    }
  }


  /**
   * Determine whether a rectangle contains another rectangle,
   * even touching the edges.  The outer rectangle must have a positive
   * width and height.
   *
   * @param r1 outer rectangle
   * @param r2 inner rectangle
   * @return whether r2 is inside r1
   */
  private boolean containsRect(Rectangle r1, Rectangle r2) {
    int w1 = r1.width;
    int h1 = r1.height;
    int w2 = r2.width;
    int h2 = r2.height;
    // An empty or negative outer rectangle contains nothing; an inner rectangle of zero width or
    // height can still be contained.
    if (w1 > 0 && h1 > 0 && w2 >= 0 && h2 >= 0) {
	    int x1 = r1.x;
	    int y1 = r1.y;
	    int x2 = r2.x;
	    int y2 = r2.y;
	    // Touching edges count as inside: (0,0,10,10) contains itself.
	    return (x2 >= x1 && y2 >= y1 && (x2 + w2) <= (x1 + w1) && (y2 + h2) <= (y1 + h1));
    }
    return false;
  }



  //
  // Selection colors
  //


  /**
   * Get the primarySelectionColor, if any, or the defaultPrimarySelectionColor.
   *
   * @return the current color
   */
  public Color getPrimarySelectionColor() {
    // A null color falls back to the static default.
    if (primarySelectionColor == null)
      return getDefaultPrimarySelectionColor();
    return primarySelectionColor;
  }

  /**
   * Set the primarySelectionColor and update the view.
   *
   * @param newColor
   */
  public void setPrimarySelectionColor(Color newColor) {
    Color oldColor = getPrimarySelectionColor();
    // Setting null always fires, even if the default already matches; an equal non-null color is
    // ignored.
    if (newColor == null || !oldColor.equals(newColor)) {
      primarySelectionColor = newColor;
      // Hint 9 repaints the whole view; flags 0 marks the primary color.
      fireUpdate(9, 0, oldColor);
    }
  }



  /**
   * Get the secondarySelectionColor, if any, or the defaultSecondarySelectionColor.
   *
   * @return the current color
   */
  public Color getSecondarySelectionColor() {
    if (secondarySelectionColor == null)
      return getDefaultSecondarySelectionColor();
    return secondarySelectionColor;
  }

  /**
   * Set the secondarySelectionColor and update the view.
   *
   * @param newColor
   */
  public void setSecondarySelectionColor(Color newColor) {
    Color oldColor = getSecondarySelectionColor();
    if (newColor == null || !oldColor.equals(newColor)) {
      secondarySelectionColor = newColor;
      // Flags 1 tells listeners the secondary color changed.
      fireUpdate(9, 1, oldColor);
    }
  }


  //
  // Links
  //


  /**
   * Determine whether a link may be made from fromPort to toPort.
   * Both ports must be in modifiable layers, and fromPort must accept the link.
   *
   * @return whether to allow making a link.
   */
  public boolean validLink(JGoPort fromPort, JGoPort toPort) {
    // Ports outside any layer, or in read-only layers, can never be linked, whatever they accept
    // themselves.
    return fromPort.getLayer() != null && fromPort.getLayer().isModifiable() &&
           toPort.getLayer() != null && toPort.getLayer().isModifiable() &&
            fromPort.validLink(toPort);
  }


  /**
   * Check whether the port can be a valid source for a link.
   *
   * @param port
   * @return whether the port is a valid source
   * @see #validDestinationPort
   */
  public boolean validSourcePort(JGoPort port) {
    // A port in a read-only layer is never a valid source.
    return port.getLayer() != null && port.getLayer().isModifiable()
           && port.isValidSource();
  }


  /**
   * Check whether the port can be a valid destination for a link.
   *
   * @param port
   * @return whether the port is a valid destination
   */
  public boolean validDestinationPort(JGoPort port) {
    // A port in a read-only layer is never a valid destination.
    return port.getLayer() != null && port.getLayer().isModifiable()
           && port.isValidDestination();
  }


  /**
   * Override this if you want the mouse to snap to ports within a different distance.
   * Default implementation in the view returns {@link #getDefaultPortGravity }.
   *
   * @return the range within which ports connect to the mouse
   */
  public int getPortGravity() {
    // Overriding this changes only this view; the static default stays the same.
    return getDefaultPortGravity();
  }


  /**
   * This finds the nearest port marked as a valid link within {@link #getPortGravity}
   * of the given point, in the visible layers.
   * Nearest-ness is based upon the distance to a port's link point.
   *
   * @param docLoc the location to be near to in document coordinates
   * @return the closest linkable port, or null
   */
  public JGoPort pickNearestPort(Point docLoc) {
    JGoPort bestPort = null;
    // The gravity is squared so distances can be compared without square roots.
    double bestDistance = getPortGravity(); bestDistance *= bestDistance;

    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        // The point is reused by getLinkPoint, so no new point is created for each port.
        Point tempPos = new Point();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           pos = layer.getNextObjectPos(pos);
           if (obj instanceof JGoPort) {
             JGoPort port = (JGoPort)obj;
             // Only ports marked by updatePortValidity at the start of the gesture are considered.
             if (port.isValidLink()) {
               tempPos = port.getLinkPoint(0, tempPos);
               double dx = docLoc.x - tempPos.x,
                      dy = docLoc.y - tempPos.y;
               // With gravity 100, a port 60 across and 80 down from the mouse gives 3600 + 6400 =
               // 10000, exactly at the limit, and still counts.
               double distance = dx*dx+dy*dy;
               // pick the port closest to the specified docLoc,
               // as long as it is within the gravity distance
               if (distance <= bestDistance) {
                 bestPort = port;
                 bestDistance = distance;
               }
             }
           }
        }
      }
      layer = getNextLayer(layer);
    }
    return bestPort;
  }


  /**
   * This determines whether a port object was picked.
   *
   * @param docLoc
   * @return the port or null
   */
  protected JGoPort pickPort(Point docLoc) {
    // Only the topmost object counts, so a port covered by another object is not picked.
    JGoObject obj = pickDocObject(docLoc, false);
    if (obj == null) {
      return null;
    } else if (obj instanceof JGoPort) {
      return (JGoPort)obj;
    } else {
      return null;
    }
  }


  /**
   * Begin drawing a new link from or to the specified port.
   * {@link #newLink(JGoPort, JGoPort)} is called when the
   * mouse-up is received on a valid port.
   *
   * @param port the port which is an endpoint for the new link
   * @param point the point in document coordinates
   * @return whether it can and has started creating a link
   */
  public boolean startNewLink(JGoPort port, Point point) {
    // allow creation of a new link
    boolean validFrom = validSourcePort(port);
    // A port that can be both ends starts as a source; only a destination-only port draws toward
    // itself.
    boolean validTo = validDestinationPort(port);
    if (!validFrom && !validTo) {
      return false;
    }

    // The transaction is ended by newLink, noNewLink, reLink, noReLink, or cancelling.
    if (getDocument() != null) {
      getDocument().startTransaction();
    }

    linkStartPort = port;
    // The temporary port follows the mouse and is never added to the document.
    tempPort = createTemporaryPortForNewLink(port, point);
    if (validFrom) {
      // draw from the port
      mouseMode = 3;
      tempLink = createTemporaryLinkForNewLink(linkStartPort, tempPort);
      // Marks every port in the visible layers as valid or not before the first mouse move.
      updatePortValidity(true);
    } else {
      // draw towards the port
      mouseMode = 4;
      tempLink = createTemporaryLinkForNewLink(tempPort, linkStartPort);
      updatePortValidity(false);
    }
    // The temporary link is added to this view only, so it is drawn but never saved.
    addObjectAtTail(tempLink);
    return true;
  }


  /**
   * Begin re-linking the specified link, whose to-port or from-port must be null, or be the
   * given port: that end is then the one re-linked.
   * {@link #reLink} is called to actually change a port's connection.
   * {@link #noReLink} is called if the mouse-up does not lead to a valid port.
   *
   * @param link the link being re-connected
   * @param port the port to reconnect to if the re-linking is cancelled, or null
   * @param point the point in document coordinates
   * @return whether it can and has started re-linking
   */
  public boolean startReLink(JGoLink link, JGoPort port, Point point)
  {
    // The link must be in a layer, and an original port, if given, must be in a layer of the same
    // document.
    if (link == null || link.getLayer() == null ||
        (port != null && (port.getLayer() == null || link.getDocument() != port.getDocument())))
      return false;

    // One end must be open or be the given port; a link connected at both ends to others is refused.
    if (link.getToPort() == null || link.getToPort() == port) {
      linkStartPort = link.getFromPort();
    } else if (link.getFromPort() == null || link.getFromPort() == port) {
      linkStartPort = link.getToPort();
    } else {
      return false;
    }

    if (getDocument() != null) {
      getDocument().startTransaction();
    }

    tempLink = link;
    relinkPort = port;
    // The temporary port is placed at the mouse and attached to the end being re-linked.
    tempPort = createTemporaryPortForNewLink(linkStartPort, point);
    if (link.getFromPort() == linkStartPort) {
      mouseMode = 3;
      link.setToPort(tempPort);
      updatePortValidity(true);
    } else {
      mouseMode = 4;
      link.setFromPort(tempPort);
      updatePortValidity(false);
    }

    return true;
  }


  /**
   * This returns a new JGoPort used as a temporary JGoPort when drawing a link.
   * It gets positioned at the mouse pointer.
   *
   * The default behavior returns a new JGoPort located at the given point in document coordinates,
   * with no to-spot or from-spot.
   *
   * @param port    JGoPort at the fixed end of the new link
   * @param point   the point where the user clicks on the view, in document coordinates
   * @return        the new JGoPort at the given location to be used while creating a new link
   */
  protected JGoPort createTemporaryPortForNewLink(JGoPort port, Point point) {
    JGoPort p = new JGoPort();
    p.setLocation(point);
    // NoSpot for both spots leaves the temporary port without to-spot or from-spot.
    p.setToSpot(JGoObject.NoSpot);
    p.setFromSpot(JGoObject.NoSpot);
    return p;
  }


  /**
   * This returns a new JGoLink used as a temporary link while drawing a new link.
   *
   * The default behavior returns a new JGoLink from the given fromPort to the given toPort,
   * one of which is a temporary port.
   *
   * @param fromPort the JGoPort at the src of this link
   * @param toPort   the JGoPort at the dst of this link
   * @return         the new JGoLink from fromPort to toPort
   */
  protected JGoLink createTemporaryLinkForNewLink(JGoPort fromPort, JGoPort toPort) {
    return new JGoLink(fromPort, toPort);
  }


  /**
   * Create a link.
   *
   * The default behavior creates a JGoLink, adds it to the document's default layer,
   * and ends the transaction.
   * This does nothing if the document is null.
   *
   * This is called by doMouseUp when a new link has been drawn to a valid port.
   *
   * @param fromPort JGoPort at the source of the link
   * @param toPort   JGoPort at the destination of the link
   */
  public void newLink(JGoPort fromPort, JGoPort toPort) {
    JGoDocument doc = getDocument();
    if (doc == null) return;

    // The real link is always a plain JGoLink, independent of createTemporaryLinkForNewLink.
    JGoLink newLink = new JGoLink(fromPort, toPort);

    JGoLayer defaultLayer = doc.getDefaultLayer();
    // New links go to the default layer, wherever the ports are.
    defaultLayer.addObjectAtTail(newLink);
    fireUpdate(JGoViewEvent.LINK_CREATED, 0, newLink);

    // Ends the transaction started by startNewLink.
    doc.endTransaction(getEditPresentationName(4));
  }


  /**
   * Called when drawing a new link did not end at a valid port.
   * The default behavior aborts the transaction.
   *
   * @param fromPort JGoPort at the source of the link that would've been new
   * @param toPort   JGoPort that is picked at the time of the mouse up
   */
  protected void noNewLink(JGoPort fromPort, JGoPort toPort) {
    // Rolls back the transaction; the temporary link was already removed by the caller.
    if (getDocument() != null) {
      getDocument().endTransaction(false); // abort that Undo
    }
  }

  /**
   * Reconnect the given link to the given ports and end the transaction.
   *
   * This is called by doMouseUp when re-linking ended at a valid port.
   *
   * @param link     the link that is being re-attached
   * @param fromPort the new from port of the link
   * @param toPort   the new to port of the link
   * @see #newLink
   */
  public void reLink(JGoLink link, JGoPort fromPort, JGoPort toPort) {
    // Both ends are set, although only one changed during the gesture.
    link.setFromPort(fromPort);
    link.setToPort(toPort);
    if (getDocument() != null) {
      // Ends the transaction started by startReLink.
      getDocument().endTransaction( getEditPresentationName(5) );
    }
  }


  /**
   * Called when re-linking did not end at a valid port.
   * The default behavior removes the link from its layer and aborts the transaction.
   *
   * @param link the link that was being re-attached
   * @param fromPort JGoPort at the source of the link
   * @param toPort   JGoPort at the destination of the link
   */
  protected void noReLink(JGoLink link, JGoPort fromPort, JGoPort toPort) {
    // The link is taken out of the document, then the transaction is rolled back.
    if (link.getLayer() != null) {
      link.getLayer().removeObject(link);
    }
    if (getDocument() != null) {
      getDocument().endTransaction(false); // abort that Undo
    }
  }


  /**
   * Mark each port in the visible layers as to whether a link from (or to)
   * linkStartPort to it would be valid.
   *
   * @param forFrom true if linkStartPort is the source of the link being drawn
   */
  private void updatePortValidity(boolean forFrom) {
    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      // Invisible layers are not marked, so their ports keep whatever validity they had before.
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           pos = layer.getNextObjectPos(pos);
           if (obj instanceof JGoPort) {
             JGoPort port = (JGoPort)obj;
             // forFrom chooses which side linkStartPort is on when asking validLink.
             if (forFrom)
               port.setValidLink(validLink(linkStartPort, port));
             else
               port.setValidLink(validLink(port, linkStartPort));
           }
        }
      }
      layer = getNextLayer(layer);
    }
  }




  //
  // Undo support
  //


  /**
   * Return the Edit presentation name for the given view action,
   * or null if the document has no undo manager.
   */
  public String getEditPresentationName(int action) {
    // Returns null when there is no undo manager, and endTransaction is called with that null
    // name.
    JGoDocument doc = getDocument();
    if (doc != null && doc.getUndoManager() != null)
      return doc.getUndoManager().getViewEditPresentationName(action);
    return null;
  }




  //
  // Selection with a Clipboard object
  //


  /**
   * Copy the selection to the system clipboard.
   * This calls startTransaction() and endTransaction().
   */
  public void copy() {
    JGoDocument doc = getDocument();
    // Copying is wrapped in a transaction even though the document does not change.
    if (doc != null) doc.startTransaction();

    // Falls back to the global toolkit when this component has none yet.
    Toolkit kit = getToolkit();
    if (kit == null) {
	    kit = JGoGlobal.getToolkit();
    }

    copyToClipboard(kit.getSystemClipboard());

    if (doc != null) {
      doc.endTransaction( getEditPresentationName(8) );
    }
  }


  /**
   * Copy the selection into a new document of the same class and put it on the clipboard.
   *
   * @param clipboard the clipboard to copy objects to
   */
  public void copyToClipboard(Clipboard clipboard) {
    JGoDocument doc = getDocument();
    if (doc != null) {
      try {
        // Copying needs the document class to have an accessible no-argument constructor; any
        // failure is printed and the clipboard is left as it was.
        JGoDocument newDoc = (JGoDocument)doc.getClass().newInstance();
        newDoc.copyPropertiesFrom(doc);
		    newDoc.copyFromCollection(getSelection());

		    // this view owns the clipboard contents
        clipboard.setContents(newDoc, this);

      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }


  /**
   * This is called when this view is no longer the clipboard's owner.
   *
   * The default behavior is to do nothing.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    // not needed to do anything
  }



  /**
   * Copy the selection to the clipboard and then delete it.
   * This calls startTransaction() and endTransaction().
   * @see #copy
   * @see #deleteSelection
   */
  public void cut() {
    JGoDocument doc = getDocument();
    // The outer transaction groups the copy and the delete, each of which opens and closes its own
    // nested transaction.
    if (doc != null) doc.startTransaction();
    // Copy objects to clipboard buffer
    copy();
    // delete the current selection
    deleteSelection();
    if (doc != null) {
      doc.endTransaction( getEditPresentationName(9) );
    }
  }



  /**
   * Simply deletes all the selected objects whose layers are modifiable.
   * This calls startTransaction() and endTransaction().
   *
   * @see #cut
   */
  public void deleteSelection()
  {
    JGoDocument doc = getDocument();
    if (doc != null) doc.startTransaction();
    JGoSelection sel = getSelection();
    JGoListPosition pos = sel.getFirstObjectPos();
    // Read-only items are skipped by advancing; after a deletion the walk restarts at the head,
    // because removal invalidates positions.
    while (pos != null) {
      JGoObject obj = sel.getObjectAtPos(pos);
      // skip non-modifiable things
      if (obj.getLayer() != null && !obj.getLayer().isModifiable()) {
        pos = sel.getNextObjectPos(pos);
      } else {
        // Deselect first, so the selection stops referring to the object before it leaves its
        // container.
        sel.clearSelection(obj);
        // remove the top-level object from its container
        if (obj.getParent() != null) {
          // Deleting a selected part removes its whole top-level object.
          obj = obj.getTopLevelObject();
        }
        if (obj.getLayer() != null) {
          obj.getLayer().removeObject(obj);
        } else if (obj.getView() != null) {
          obj.getView().removeObject(obj);
        }
        pos = sel.getFirstObjectPos();
      }
    }
    if (doc != null) {
      doc.endTransaction( getEditPresentationName(11) );
    }
  }


  /**
   * Paste the objects on the system clipboard into the JGoDocument.
   *
   * @see #copy
   * @see #cut
   * @see #pasteFromClipboard
   */
  public void paste() {
    JGoDocument doc = getDocument();
    // Pasting is wrapped in a transaction so it can be undone as one step.
    if (doc != null) doc.startTransaction();

    Toolkit kit = getToolkit();
    if (kit == null) {
	    kit = JGoGlobal.getToolkit();
    }

    pasteFromClipboard(kit.getSystemClipboard());

    if (doc != null) {
      doc.endTransaction( getEditPresentationName(10) );
    }
  }


  /**
   * Copy the objects from the given clipboard into the JGoDocument,
   * if the document's default layer is modifiable.
   *
   * @return the copy environment, or null if nothing was pasted
   * @see #copyToClipboard
   * @see #cut
   * @see #paste
   */
  public JGoCopyEnvironment pasteFromClipboard(Clipboard clipboard) {
    // Only the standard document flavor is accepted; anything else pastes nothing.
    Transferable content = clipboard.getContents(this);
    DataFlavor flavor = JGoDocument.getStandardDataFlavor();
    if (content != null && content.isDataFlavorSupported(flavor)) {
      try {
        JGoDocument doc = getDocument();
        if (doc != null) {
		      JGoObjectSimpleCollection coll = (JGoObjectSimpleCollection)content.getTransferData(flavor);

          // make sure we can modify the default layer
		      JGoLayer defLay = doc.getDefaultLayer();
          // A read-only default layer pastes nothing and returns null.
          if (defLay.isModifiable())
            return doc.copyFromCollection(coll);
        }
      } catch (Exception ex) {
        // Transfer failures are printed and then treated as nothing pasted.
        ex.printStackTrace();
      }
    }
    return null;
  }



  // ------------------- drag and drop handling

  /**
   * Initialize the drag source and drop target of the canvas,
   * and enable drag and drop.
   *
   * This is called by addNotify.
   * @see #setDragDropEnabled
   */
  public void  initializeDragDropHandling() {
    // Runs only once; later calls, such as after a remove and re-add, do nothing.
    if (dragGestureRecognizer == null) {
      // Initialize drag members.
      dragSource = DragSource.getDefaultDragSource();
      // The canvas is both the gesture component and the listener, and it forwards to this view.
      dragGestureRecognizer =
        dragSource.createDefaultDragGestureRecognizer (
                      // What component to use for DragGestureEvent.getComponent()
                      getCanvas(),
                      // What drag acceptable actions this listens for
                      DnDConstants.ACTION_COPY_OR_MOVE,
                      // What drag gesture listener to notify
                      getCanvas());
      // Initialize drop members.
      dropTarget = new DropTarget(getCanvas(), DnDConstants.ACTION_COPY_OR_MOVE, getCanvas());
      internalDrag = false;
      // Drag and drop starts out enabled, so setDragDropEnabled(true) right after this does
      // nothing.
      dragDropEnabled = true;
      dragStarted = false;
    }
  }


  // ----------- enable/disable drag and drop


  /**
   * Turn drag and drop behavior on and off.
   * This does nothing until {@link #initializeDragDropHandling} has been called.
   *
   * @param turnOn
   * @see #initializeDragDropHandling
   */
  public void setDragDropEnabled(boolean turnOn) {
    // Before initialization, enabling or disabling is silently ignored.
    if (dragGestureRecognizer == null)
      return;  // initializeDragDropHandling not yet called
    if (turnOn && !dragDropEnabled) {
      dragDropEnabled = true;
      try {
        dragGestureRecognizer.addDragGestureListener(getCanvas());
        // A drop target may allow only one listener; any failure to add is printed and the flag
        // stays true.
        dropTarget.addDropTargetListener(getCanvas());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (!turnOn && dragDropEnabled) {
      dragDropEnabled = false;
      dragGestureRecognizer.removeDragGestureListener(getCanvas());
      dropTarget.removeDropTargetListener(getCanvas());
    }
  }


  /**
   * Returns whether drag and drop handling can occur.
   */
  public boolean isDragDropEnabled() {
    return dragDropEnabled;
  }


  /**
   * Called by the canvas when a drag gesture is recognized.
   * This starts an internal drag only if a mouse drag was seen first.
   * @param evt The event that caused this action.
   */
  public void onDragGestureRecognized(DragGestureEvent evt) {
    if (!isDragDropEnabled()) return;
    TRACE("dragGestureRecognized", evt);
    // A gesture not preceded by a drag seen in onMouseDragged is ignored; the flag is consumed
    // either way.
    boolean notStarted = !dragStarted;
    dragStarted = false;
    if (notStarted)
      return;
    // From here on, drop-target events on this canvas are treated as mouse moves and a mouse up.
    internalDrag = true;
    dragGestureRecognized(evt);
  }


  /**
   * Start dragging the selection.
   * @param evt The event that caused this action.
   */
  public void dragGestureRecognized(DragGestureEvent evt) {
    try {
      // During a resize the current cursor is kept; otherwise the standard move-drop cursor is
      // used.
      if (mouseMode == 5) {
        // drag box during resize
        evt.startDrag(getCursor(), getSelection(), getCanvas());
      } else {
        // drag objects, including multiple selection
        evt.startDrag(DragSource.DefaultMoveDrop, getSelection(), getCanvas());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }



  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void onDragEnter(DragSourceDragEvent evt) {
    if (!isDragDropEnabled()) return;
    dragEnter(evt);
  }


  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void onDragOver(DragSourceDragEvent evt) {
    if (!isDragDropEnabled()) return;
    dragOver(evt);
  }


  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void onDropActionChanged(DragSourceDragEvent evt) {
    if (!isDragDropEnabled()) return;
    dropActionChanged(evt);
  }


  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void onDragExit(DragSourceEvent evt) {
    if (!isDragDropEnabled()) return;
    dragExit(evt);
  }


  /**
   * DRAG and DROP SOURCE
   * An internal drag that ends here is cancelled; otherwise {@link #dragDropEnd} is called.
   * @param evt The event that caused this action.
   */
  public void onDragDropEnd(DragSourceDropEvent evt) {
    if (!isDragDropEnabled()) return;
    TRACE("dragDropEnd Source", evt);
    // A drop on this view clears internalDrag first, so reaching here with it set means the drag
    // ended elsewhere and the gesture is cancelled and undone.
    if (internalDrag) {
      internalDrag = false;
      doCancelMouse();
    } else
      dragDropEnd(evt);
  }



  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void dragEnter(DragSourceDragEvent evt) {
  }


  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void dragOver(DragSourceDragEvent evt) {
  }


  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void dropActionChanged(DragSourceDragEvent evt) {
  }


  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void dragExit(DragSourceEvent evt) {
  }


  /**
   * DRAG and DROP SOURCE
   * @param evt The event that caused this action.
   */
  public void dragDropEnd(DragSourceDropEvent evt) {
  }


  /**
   * Convert a dnd action into modifier flags.
   * ACTION_COPY = a control key
   * ACTION_MOVE = a shift key
   * ACTION_LINK = control and shift keys
   * @param action The dnd action.
   * @return The equivalent modifier flags.
   */
  public int convertActionToModifiers(int action) {
    // Left button is always included, so a copy action yields exactly the value doMoveSelection
    // compares against.
    int modifiers = MouseEvent.BUTTON1_MASK;  // must be one of the mouse events
    // Any other action, including ACTION_NONE, yields the left button alone, which counts as a
    // move.
    switch (action) {
      case DnDConstants.ACTION_COPY: modifiers |= Event.CTRL_MASK; break;
      case DnDConstants.ACTION_MOVE: modifiers |= Event.SHIFT_MASK; break;
      case DnDConstants.ACTION_LINK: modifiers |= (Event.CTRL_MASK | Event.SHIFT_MASK); break;
    }
    return modifiers;
  }




  /**
   * DRAG and DROP TARGET
   * During an internal drag this is treated as a mouse move.
   * @param evt The event that caused this action.
   */
  public void onDragEnter(DropTargetDragEvent evt) {
    if (!isDragDropEnabled()) return;
    TRACE("dragEnter Target", evt);
    // During an internal drag the drop action stands for the modifier keys, so Ctrl and Shift
    // still choose copy or move.
    if (internalDrag) {
      Point canvLoc = evt.getLocation();
      dropPoint.setLocation(canvLoc);
      convertViewToDoc(dropPoint);
      doMouseMove(convertActionToModifiers(evt.getDropAction()), dropPoint, canvLoc);
    } else
      dragEnter(evt);
  }

  /**
   * DRAG and DROP TARGET
   * During an internal drag this is treated as a mouse move.
   * @param evt The event that caused this action.
   */
  public void onDragOver(DropTargetDragEvent evt) {
    if (!isDragDropEnabled()) return;
    TRACE("dragOver Target", evt);
    if (internalDrag) {
      Point canvLoc = evt.getLocation();
      dropPoint.setLocation(canvLoc);
      convertViewToDoc(dropPoint);
      doMouseMove(convertActionToModifiers(evt.getDropAction()), dropPoint, canvLoc);
    } else
      dragOver(evt);
  }


  /**
   * DRAG and DROP TARGET
   * This is ignored during an internal drag.
   * @param evt The event that caused this action.
   */
  public void onDropActionChanged(DropTargetDragEvent evt) {
    if (!isDragDropEnabled()) return;
    TRACE("dropActionChanged Target", evt);
    // Action changes and exits of an internal drag are ignored; the next drag-over event carries
    // the new action.
    if (!internalDrag)
      dropActionChanged(evt);
  }


  /**
   * DRAG and DROP TARGET
   * This is ignored during an internal drag.
   * @param evt The event that caused this action.
   */
  public void onDragExit(DropTargetEvent evt) {
    if (!isDragDropEnabled()) return;
    TRACE("dragExit Target", evt);
    if (!internalDrag)
      dragExit(evt);
  }


  /**
   * DRAG and DROP TARGET
   * During an internal drag the drop is treated as a mouse up;
   * otherwise {@link #drop} is called.
   * @param evt The event that caused this action.
   */
  public void onDrop(DropTargetDropEvent evt) {
    // With drag and drop off every drop is rejected.
    if (!isDragDropEnabled()) {
      evt.rejectDrop();
      return;
    }
    TRACE("drop Target", evt);
    if (internalDrag) {
      // Cleared before handling, so the drag-source end event does not cancel the finished
      // gesture.
      internalDrag = false;
      Point canvLoc = evt.getLocation();
      dropPoint.setLocation(canvLoc);
      convertViewToDoc(dropPoint);
      // doMouseUp finishes the move or copy; the drop is accepted only if it reports success.
      if (doMouseUp(convertActionToModifiers(evt.getDropAction()), dropPoint, canvLoc)) {
        evt.acceptDrop(evt.getDropAction());
        mouseMode = 0;
        completeDrop(evt, true);
      } else {
        evt.rejectDrop();
      }
    } else
      drop(evt);
  }


  /**
   * DRAG and DROP TARGET
   * @param evt The event that caused this action.
   */
  public void dragEnter(DropTargetDragEvent evt)
  {
    // External drags are rejected unless they carry the standard document flavor and a copy or
    // move action.
    if (!isDropFlavorAcceptable(evt)) {
      evt.rejectDrag();
    } else {
      int action = computeAcceptableDrop(evt);
      if (action == DnDConstants.ACTION_NONE)
        evt.rejectDrag();
      else
        evt.acceptDrag(action);
    }
  }


  /**
   * DRAG and DROP TARGET
   * @param evt The event that caused this action.
   */
  public void dragOver(DropTargetDragEvent evt)
  {
    if (!isDropFlavorAcceptable(evt)) {
      evt.rejectDrag();
    } else {
      int action = computeAcceptableDrop(evt);
      if (action == DnDConstants.ACTION_NONE)
        evt.rejectDrag();
      else
        evt.acceptDrag(action);
    }
  }


  /**
   * DRAG and DROP TARGET
   * @param evt The event that caused this action.
   */
  public void dropActionChanged(DropTargetDragEvent evt) {
    if (!isDropFlavorAcceptable(evt)) {
      evt.rejectDrag();
    } else {
        int action = computeAcceptableDrop(evt);
      if (action == DnDConstants.ACTION_NONE)
        evt.rejectDrag();
      else
        evt.acceptDrag(action);
    }
  }


  /**
   * DRAG and DROP TARGET
   * @param evt The event that caused this action.
   */
  public void dragExit(DropTargetEvent evt) {
  }


  /**
   * DRAG and DROP TARGET
   * @param evt The event that caused this action.
   */
  public void drop(DropTargetDropEvent evt) {
    JGoDocument doc = getDocument();
    // External drops into a null document or a read-only default layer are rejected without a
    // transaction.
    if (doc != null && doc.getDefaultLayer().isModifiable()) {
      doc.startTransaction();
      // A failed drop is rejected and its transaction rolled back, so a partial copy leaves no
      // trace.
      if (doDrop(evt, null)) {
        doc.endTransaction( getEditPresentationName(6) );
      } else {
        evt.rejectDrop();
        doc.endTransaction(false); // abort that Undo
      }
    } else {
    	// reject the drop if there is no hope of accepting it
      evt.rejectDrop();
    }
  }



  /**
   * Determine whether the JGoView can handle the dropped flavor.
   * The default behavior returns true if the standard JGoDocument data flavor is supported.
   *
   * @param evt The event that caused this action.
   * @return whether the drop flavor is acceptable
   */
  public boolean isDropFlavorAcceptable(DropTargetDragEvent evt)
  {
    // Only the flavor is checked; the action is judged by computeAcceptableDrop.
    return evt.isDataFlavorSupported(JGoDocument.getStandardDataFlavor());
  }


  /**
   * Determine the acceptable drop action.
   * The default behavior returns whatever move/copy action the source requests,
   * if the document's default layer is modifiable.
   *
   * @param evt The event that caused this action.
   * @return The dnd action constant.
   */
  public int computeAcceptableDrop(DropTargetDragEvent evt)
  {
    JGoDocument doc = getDocument();
    if (doc == null || !doc.getDefaultLayer().isModifiable()) {
      return DnDConstants.ACTION_NONE;
    }
    // Copy and move are accepted as the source asked; link alone is rejected.
    if ((evt.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
      return evt.getDropAction();
    else
      return DnDConstants.ACTION_NONE;
  }



  /**
   * Handle a drop onto this view.
   * The default behavior copies the dropped objects into the document,
   * positioned so that the first object is at the drop point.
   *
   * This is called by {@link #drop}.
   *
   * @param evt The event that caused this action.
   * @param ce the copy environment to use, may be null
   * @return Whether the drop was accepted.
   */
  public boolean doDrop(DropTargetDropEvent evt, JGoCopyEnvironment ce) {
    try {
      DataFlavor flavor = JGoDocument.getStandardDataFlavor();
      if (evt.isDataFlavorSupported(flavor)) {
        if ((evt.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
          // The drop must be accepted before the transfer data can be read.
          evt.acceptDrop(evt.getDropAction());
		      JGoObjectSimpleCollection coll = (JGoObjectSimpleCollection)evt.getTransferable().getTransferData(flavor);

          Point newTopLeft = null;
		      JGoListPosition pos = coll.getFirstObjectPos();
		      // An empty transfer is still accepted and completed; it copies nothing.
		      if (pos != null) {  // only if something is actually there
		        JGoObject dispObj = coll.getObjectAtPos(pos);
	          Point pt = dispObj.getLocation();
            Point dropAt = viewToDocCoords(evt.getLocation());
            // dropAt minus old location gives how much we need to add
            newTopLeft = new Point(dropAt.x - pt.x, dropAt.y - pt.y);
            JGoDocument doc = getDocument();
            if (doc != null)
              doc.copyFromCollection(coll, newTopLeft, ce);
          }
		      // Completion is reported here; the caller only rejects when this returns false.
		      completeDrop(evt, true);
		      return true;
        }
      }
    } catch (Exception ex) {
      // Exceptions are printed and reported as a rejected drop.
      ex.printStackTrace();
    }
    return false;
  }


  /**
   * Handle completion of a drop into this view.
   *
   * @param evt The event that caused this action.
   * @param success Whether the drop was accepted.
   */
  public void completeDrop(DropTargetDropEvent evt, boolean success) {
  	// finish the drop on a separate thread
	  new Thread(new JGoViewHelper(this,new JGoViewHelper(this, evt, success))).start();
  }




  //
  // AutoScrolling support
  //


  /**
   * Get the insets from the edge of the canvas within which autoscrolling is performed during drag and drop.
   * Default is (12,12,12,12).
   */
  public Insets getAutoscrollInsets() {
    // Returns the stored object itself; changing it changes the insets in use.
    return this.autoscrollInsets;
  }
  /**
   * Set the insets from the edge of the canvas within which autoscrolling is performed during drag and drop.
   */
  public void setAutoscrollInsets(Insets newInsets) {
    this.autoscrollInsets = newInsets;
  }

  /**
   * Perform scrolling during drag and drop,
   * by one unit increment when the cursor is within the autoscroll insets.
   */
  public void autoscroll(Point cursorLoc) {
    JScrollBar hsb = getHorizontalScrollBar();
    Dimension viewSize = getCanvas().getSize();
    Insets autoscrollInsets = getAutoscrollInsets();

    if (hsb != null) {
      int oldValue = hsb.getValue();
      int newValue = oldValue;
      // With insets of 12 on a 400-wide canvas, x up to 12 scrolls left and x from 388 scrolls
      // right, one unit per call, limited to the scrollbar's range.
      if (cursorLoc.x <= autoscrollInsets.left) {
        newValue = Math.max(oldValue - hsb.getUnitIncrement(), hsb.getMinimum());
      } else if (cursorLoc.x >= viewSize.width - autoscrollInsets.right) {
        newValue = Math.min(oldValue + hsb.getUnitIncrement(), hsb.getMaximum());
      }

      switch (mouseMode) {
        case 5: {  // selection resize
          // The XOR box is erased before scrolling, otherwise the scrolled pixels would carry a
          // box that can no longer be erased; the next mouse move draws it again.
          Graphics2D g = getJGoGraphics();
          drawXORBox(g, 0, 0, 0, 0, 3);
          disposeJGoGraphics(g);
          hsb.setValue(newValue);
          // The stored box is shifted by the scroll amount, which is in document units, so it
          // matches the screen only at scale 1.
          if (oldValue != hsb.getValue() && xorBox != null) {
            int diff = oldValue - hsb.getValue();
            xorBox.x += diff;
            xorBox.width += diff;
          }
          break; }
        case 6: {  // rubber band selection
          Graphics2D g = getJGoGraphics();
          drawXORBox(g, 0, 0, 0, 0, 3);
          disposeJGoGraphics(g);
          hsb.setValue(newValue);
          if (oldValue != hsb.getValue()) {
            // The rubber band anchor is shifted opposite to the scroll so it stays on the same
            // document point at scale 1: scrolling right by 50 moves it 50 pixels left.
            rubberBandStart.x += (oldValue - hsb.getValue());
          }
          break; }
        default:
          hsb.setValue(newValue);
          break;
      }
    }

    JScrollBar vsb = getVerticalScrollBar();
    if (vsb != null) {
      int oldValue = vsb.getValue();
      int newValue = oldValue;
      if (cursorLoc.y <= autoscrollInsets.top) {
        newValue = Math.max(oldValue - vsb.getUnitIncrement(), vsb.getMinimum());
      } else if (cursorLoc.y >= viewSize.height - autoscrollInsets.bottom) {
        newValue = Math.min(oldValue + vsb.getUnitIncrement(), vsb.getMaximum());
      }

      switch (mouseMode) {
        case 5: {  // selection resize
            Graphics2D g = getJGoGraphics();
            drawXORBox(g, 0, 0, 0, 0, 3);
            disposeJGoGraphics(g);
            vsb.setValue(newValue);
            if (oldValue != vsb.getValue() && xorBox != null) {
              int diff = oldValue - vsb.getValue();
              xorBox.y += diff;
              xorBox.height += diff;
            }
          break; }
        case 6: {  // rubber band selection
            Graphics2D g = getJGoGraphics();
            drawXORBox(g, 0, 0, 0, 0, 3);
            disposeJGoGraphics(g);
            vsb.setValue(newValue);
            if (oldValue != vsb.getValue()) {
              rubberBandStart.y += (oldValue - vsb.getValue());
            }
            break; }
        default:
          vsb.setValue(newValue);
          break;
      }
    }
  }


  //
  //  XOR drawing and graphics
  //

  protected void drawXORRect(Graphics2D g, int x, int y, int w, int h) {
    // getGraphics returns null for a canvas that is not displayable; drawing is then skipped.
    if (g == null) return;
    g.setXORMode(Color.white);
    // XOR against white means drawing the same rectangle a second time erases it.
    JGoDrawable.drawRect(g, JGoPen.darkGray, null, x, y, w, h);
    g.setPaintMode();
  }

  /**
   * Erase the previously drawn XOR box, if any, and unless the phase is 3
   * draw a new one between the two given points, in view coordinates.
   */
  protected void drawXORBox(Graphics2D g, int x1, int y1, int x2, int y2, int phase) {
    // The previous box is erased first; a box with both width and height zero was never drawn, so
    // it is not erased either.
    if (xorBoxDrawn) {
      if (xorBox.width != 0 || xorBox.height != 0) {
        drawXORRect(g, xorBox.x, xorBox.y, xorBox.width, xorBox.height);
      }
      xorBoxDrawn = false;
    }
    // Phase 3 only erases; any other phase records the new box and draws it.
    if (phase != 3) {
      xorBox.x = Math.min(x1, x2);
      xorBox.y = Math.min(y1, y2);
      xorBox.width = Math.abs(x1 - x2);
      xorBox.height = Math.abs(y1 - y2);
      if (xorBox.width != 0 || xorBox.height != 0) {
        drawXORRect(g, xorBox.x, xorBox.y, xorBox.width, xorBox.height);
      }
      xorBoxDrawn = true;
    }
  }

  public Graphics2D getJGoGraphics() {
    // Returns a Graphics in canvas pixels, with no document transform; callers must dispose it
    // with disposeJGoGraphics.
    return (Graphics2D)getCanvas().getGraphics();
  }

  public void disposeJGoGraphics(Graphics2D g) {
    // Tolerates null, matching getGraphics on a canvas that is not displayable.
    if (g != null) {
      g.dispose();
    }
  }

  protected JGoHandle pickHandle(Point docPoint) {
    // Handles are view objects, so only this view's list is searched, not the document.
    JGoObject obj = pickObject(docPoint, true);
    if (obj instanceof JGoHandle) {
      return (JGoHandle)obj;
    }
    return null;
  }


  //
  //  Layers
  //

  public JGoLayer getFirstLayer() {
    JGoDocument doc = getDocument();
    if (doc == null) return null;
    return doc.getFirstLayer();
  }

  public JGoLayer getLastLayer() {
    JGoDocument doc = getDocument();
    if (doc == null) return null;
    return doc.getLastLayer();
  }

  public JGoLayer getNextLayer(JGoLayer layer)
  {
    if (layer == null) return null;
    return layer.getNextLayer();
  }

  public JGoLayer getPrevLayer(JGoLayer layer)
  {
    if (layer == null) return null;
    return layer.getPrevLayer();
  }


  //
  //  JGoObjectCollection Interface, for objects in this view but not in the document
  //

  /**
   * The number of top-level objects in this view.
   * This does not count objects in a JGoDocument.
   */
  public int getNumObjects() {
    return myObjects.getNumObjects();
  }


  /**
   * Determines whether there are any objects in this view.
   * This returns true even if the JGoDocument is not empty.
   */
  public boolean isEmpty() {
    return myObjects.isEmpty();
  }


  /**
   * Add the given object to the beginning of this view's list.
   * Objects that have a parent, are in a layer, or belong to another view are not added.
   */
  public JGoListPosition addObjectAtHead(JGoObject obj) {
    // Only loose top-level objects are accepted: not a part of a group, not in a document layer,
    // and not in another view.
    if (obj == null) return null;
    // check for non-top-level
    if (obj.getParent() != null) return null;
    // check for in a document
    if (obj.getLayer() != null) return null;
    // check for object from a different view
    if (obj.getView() != null) {
      // An object already in this view is moved to the head; ChangedZOrder is sent instead of
      // setting the view again.
      if (obj.getView() != this) return null;
      myObjects.removeObject(obj);  // re-add to this view
      JGoListPosition pos = myObjects.addObjectAtHead(obj);
      obj.update(JGoObject.ChangedZOrder, 0, null);
      return pos;
    }

    JGoListPosition pos = myObjects.addObjectAtHead(obj);
    obj.setView(this);

    return pos;
  }


  /**
   * Add the specified object to the end of this view's list.
   * Objects that have a parent, are in a layer, or belong to another view are not added.
   */
  public JGoListPosition addObjectAtTail(JGoObject obj) {
    // Same rules as addObjectAtHead, but the object ends up last and so paints on top.
    if (obj == null) return null;
    // check for non-top-level
    if (obj.getParent() != null) return null;
    // check for in a document
    if (obj.getLayer() != null) return null;
    // check for object from a different view
    if (obj.getView() != null) {
      if (obj.getView() != this) return null;
      myObjects.removeObject(obj);  // re-add to this view
      JGoListPosition pos = myObjects.addObjectAtTail(obj);
      obj.update(JGoObject.ChangedZOrder, 0, null);
      return pos;
    }

    JGoListPosition pos = myObjects.addObjectAtTail(obj);
    obj.setView(this);

    return pos;
  }


  /**
   * Insert the specified object before the object at the specified position in this view's list.
   * @return null if position is null or the object is null or cannot be added
   */
  public JGoListPosition insertObjectBefore(JGoListPosition pos, JGoObject obj) {
    if (pos == null || obj == null)
      return null;
    // check for non-top-level
    if (obj.getParent() != null)
      return null;
    // check for in a document
    if (obj.getLayer() != null) return null;
    // check for object from a different view
    if (obj.getView() != null) {
      if (obj.getView() != this) return null;
      // If the object claims this view but is not in the list, it falls through to a plain insert.
      JGoListPosition pos2 = myObjects.findObject(obj);
      if (pos2 != null) {
        myObjects.removeObjectAtPos(pos2);  // re-position within this view
        pos2 = myObjects.insertObjectBefore(pos, obj);
        obj.update(JGoObject.ChangedZOrder, 0, null);
        return pos2;
      }
    }

    JGoListPosition retPos = myObjects.insertObjectBefore(pos, obj);
    obj.setView(this);

    return retPos;
  }


  /**
   * Insert the specified object after the object at the specified position in this view's list.
   * @return null if position is null or the object is null or cannot be added
   */
  public JGoListPosition insertObjectAfter(JGoListPosition pos, JGoObject obj) {
    if (pos == null || obj == null)
      return null;
    // check for non-top-level
    if (obj.getParent() != null)
      return null;
    // check for in a document
    if (obj.getLayer() != null) return null;
    // check for object from a different view
    if (obj.getView() != null) {
      if (obj.getView() != this) return null;
      JGoListPosition pos2 = myObjects.findObject(obj);
      if (pos2 != null) {
        myObjects.removeObjectAtPos(pos2);  // re-position within this view
        pos2 = myObjects.insertObjectAfter(pos, obj);
        obj.update(JGoObject.ChangedZOrder, 0, null);
        return pos2;
      }
    }

    JGoListPosition retPos = myObjects.insertObjectAfter(pos, obj);
    obj.setView(this);

    return retPos;
  }


  /**
   * This calls addObjectAtTail.
   * Raise the object so it appears in front of all others that overlap.
   */
  public void bringObjectToFront(JGoObject obj) {
    // Has no effect on objects that addObjectAtTail refuses, such as document objects.
    addObjectAtTail(obj);
  }


  /**
   * This calls addObjectAtHead.
   * Lower the object so it appears behind all others that overlap.
   */
  public void sendObjectToBack(JGoObject obj) {
    addObjectAtHead(obj);
  }


  /**
   * Remove the specified object from this view.
   * This does nothing if the object does not belong to this view.
   */
  public void removeObject(JGoObject obj) {
    if (obj == null) return;
    // Objects owned by another view, or by none, are ignored.
    if (obj.getView() != this) return;
    JGoObjectCollection parent = obj.getParent();
    // A part of a view group is removed through its parent, so the group stays consistent.
    if (parent != null) {
      parent.removeObject(obj);
    } else {
      JGoListPosition pos = findObject(obj);
      if (pos != null) removeObjectAtPos(pos);
    }
  }


  /**
   * Remove the object at the specified position in this view's list.
   * @return the JGoObject actually removed, or null if the position was invalid
   */
  public JGoObject removeObjectAtPos(JGoListPosition pos) {
    JGoObject ret = myObjects.removeObjectAtPos(pos);
    // The removed object no longer claims this view, so it can be added elsewhere.
    if (ret != null) ret.setView(null);
    return ret;
  }


  /**
   * Get the position of the first object in this view.
   */
  public JGoListPosition getFirstObjectPos() {
    return myObjects.getFirstObjectPos();
  }


  /**
   * Get the position of the last object in this view.
   */
  public JGoListPosition getLastObjectPos() {
    return myObjects.getLastObjectPos();
  }


  /**
   * Get the position of the next object in this view, descending into collections.
   * @param pos the current position
   */
  public JGoListPosition getNextObjectPos(JGoListPosition pos) {
    if (pos == null) return null;
    // Pre-order walk: for A, group B with b1 and b2, then C, the order is A, B, b1, b2, C.
    JGoObject obj = pos.obj;
    // descend into a non-empty collection
    if (obj instanceof JGoObjectCollection &&
        !((JGoObjectCollection)obj).isEmpty()) {
      return ((JGoObjectCollection)obj).getFirstObjectPos();
    }
    // move to the next object at the same level,
    // going up through the parents when at the end of a collection
    while (pos.next == null) {
      JGoArea parentObj = obj.getParent();
      if (parentObj == null) break;  // at the end of the top-level list
      pos = parentObj.getObjectPos();  // move to parent's position
      obj = parentObj;
    }
    return pos.next;
  }


  /**
   * Get the position of the next top-level object in this view.
   * @see #getNextObjectPos
   */
  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) {
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    // find the top-level object of the object we're interested in
    while (obj.getParent() != null) {
      pos = obj.getParent().getObjectPos();
      obj = obj.getParent();
    }
    return pos.next;  // next top-level object
  }


  public JGoListPosition getPrevObjectPos(JGoListPosition pos) {
    // Only steps within this view's top-level list; it does not descend into groups.
    return myObjects.getPrevObjectPos(pos);
  }


  public JGoObject getObjectAtPos(JGoListPosition pos) {
    return myObjects.getObjectAtPos(pos);
  }


  public JGoListPosition findObject(JGoObject o) {
    // Searches only this view's own objects, never the document.
    return myObjects.findObject(o);
  }





  //
  // Debugging
  //

  /**
   * Get the current debugging flags.
   * When {@link #DebugEvents} is set, mouse and drag-and-drop events are traced.
   *
   * @return debugging flags
   * @see #setDebugFlags
   */
  public int getDebugFlags() { return debugFlags; }

  /**
   * Set the current debugging flags.
   *
   * @param debugFlags
   * @see #getDebugFlags
   */
  public void setDebugFlags(int debugFlags) { this.debugFlags = debugFlags; }


  /**
   * Does nothing unless DebugEvents is set; a message equal to the previous one is not logged
   * again.
   */
  void TRACE(String text, EventObject evt) {
    if ((debugFlags & DebugEvents) != 0) {
      // The message includes the mouse mode, focus, drag-and-drop state and drag flags, so a
      // change in any of them logs a new line.
      String s = Integer.toString(mouseMode)
                    + (hasFocus() ? " has focus" : " NO FOCUS")
                    + (isDragDropEnabled() ? " dnd enabled" : " DnD DISABLED")
                    + (internalDrag ? " internal drag" : "")
                    + (dragStarted ? " started" : "");
      String now = text + " " + s;
      if (!now.equals(lastTraceWithEvent)) {
        lastTraceWithEvent = now;
        // Clearing the other overload's memory lets its next message log even if it repeats one
        // from before this event.
        lastTrace = null;
        JGoGlobal.TRACE(now);
      }
    }
  }

  void TRACE(String text) {
    if ((debugFlags & DebugEvents) != 0) {
      String s = Integer.toString(mouseMode)
                    + (hasFocus() ? " has focus" : " NO FOCUS")
                    + (isDragDropEnabled() ? " dnd enabled" : " DnD DISABLED")
                    + (internalDrag ? " internal drag" : "")
                    + (dragStarted ? " started" : "");
      String now = text + " " + s;
      if (!now.equals(lastTrace)) {
        lastTrace = now;
        JGoGlobal.TRACE(now);
      }
    }
  }


  //
  //  Reusable objects
  //

  int[] getXCoords() {
    // One array per view, shared by every caller; its contents are only valid until the next user
    // writes to it.
    return xCoords;
  }

  int[] getYCoords() {
    return yCoords;
  }



  /**
   * Shared scratch objects: callers must finish with them before handing control to other code
   * that may use them.
   */
  Dimension getSizeBuffer() {
    return sizeBuffer;
  }

  Rectangle getRectBuffer() {
    return rectBuffer;
  }



  //
  //  Inner Classes
  //

  /**
   * JGoViewCanvas is the actual graphic element in this view.
   * It forwards painting, mouse, drag-and-drop and autoscroll events to its view.
   */
  public class JGoViewCanvas extends JComponent
    implements Autoscroll,
               MouseListener,
               MouseMotionListener,
               DragGestureListener,
               DragSourceListener,
               DropTargetListener {

    /**
     * Set once by the constructor; every event this canvas receives is forwarded to this view.
     */
    public JGoView myView;  // the parent view

    /**
     * Counts child components so Swing's optimized drawing is disabled while any control is on the
     * canvas.
     */
    private int childCount = 0;

    public JGoViewCanvas(JGoView view) {
      // Opaque with a null background: painting relies on paintPaperColor to fill the damaged
      // area.
      setOpaque(true);
      setBackground(null);
      this.myView = view;
    }

    // make sure borders are not used
    public void setBorder(Border border) {
      // no border at all!
    }


    protected void paintComponent(Graphics g) {
      // All painting of the document and view objects goes through the view.
      this.myView.onPaintComponent(g);
    }
    /**
     * Paints nothing, since the canvas never has a border.
     */
    protected void paintBorder(Graphics g) {
    }

    // implements MouseListener

    public void mouseClicked(MouseEvent evt) {}
    public void mousePressed(MouseEvent evt) {
      this.myView.onMousePressed(evt);
    }
    public void mouseReleased(MouseEvent evt) {
      this.myView.onMouseReleased(evt);
    }
    public void mouseEntered(MouseEvent evt) {
    }
    public void mouseExited(MouseEvent evt) {
    }

    // implements MouseMotionListener
    public void mouseMoved(MouseEvent evt) {
      this.myView.onMouseMoved(evt);
    }
    public void mouseDragged(MouseEvent evt) {
      this.myView.onMouseDragged(evt);
    }


    // implements DragGestureListener, DragSourceListener

    public void dragGestureRecognized(DragGestureEvent evt) {
      this.myView.onDragGestureRecognized(evt);
    }

    public void dragEnter(DragSourceDragEvent evt) {
      this.myView.onDragEnter(evt);
    }
    public void dragOver(DragSourceDragEvent evt) {
      this.myView.onDragOver(evt);
    }
    public void dropActionChanged(DragSourceDragEvent evt) {
      this.myView.onDropActionChanged(evt);
    }
    public void dragExit(DragSourceEvent evt) {
      this.myView.onDragExit(evt);
    }
    public void dragDropEnd(DragSourceDropEvent evt) {
      this.myView.onDragDropEnd(evt);
    }


    // implements DropTargetListener
    public void dragEnter(DropTargetDragEvent evt) {
      this.myView.onDragEnter(evt);
    }
    public void dragOver(DropTargetDragEvent evt) {
      this.myView.onDragOver(evt);
    }
    public void dropActionChanged(DropTargetDragEvent evt) {
      this.myView.onDropActionChanged(evt);
    }
    public void dragExit(DropTargetEvent evt) {
      this.myView.onDragExit(evt);
    }
    public void drop(DropTargetDropEvent evt) {
      this.myView.onDrop(evt);
    }


    // implements Autoscroll, has extra support
    public Cursor getCursor() { return this.myView.getCursor(); }
    /**
     * Autoscroll settings and tool tips come from the view, so they can be changed on the view
     * alone.
     */
    public Insets getAutoscrollInsets() { return this.myView.getAutoscrollInsets(); }
    public void autoscroll(Point p) { this.myView.autoscroll(p); }
    public String getToolTipText(MouseEvent e) { return this.myView.getToolTipText(e); }


    // optimized drawing only while no child components (controls) are present
    public boolean isOptimizedDrawingEnabled() { return (childCount == 0); }


    /**
     * Every add path in Container goes through addImpl, so counting here covers all of them.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
      super.addImpl(comp, constraints, index);
      childCount++;
    }
    public void remove(int i) {
      // Decremented before removing, whatever the outcome of the removal.
      childCount--;
      super.remove(i);
    }
    public void remove(Component comp) {
      // Container's remove(Component) removes through remove(int), which counts.
      super.remove(comp);
    }
    public void removeAll() {
      // removeAll clears the count outright.
      childCount = 0;
      super.removeAll();
    }

  }  // end JGoViewCanvas

}
