package com.elvivan.jgo;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A JGoView is an SWT control that displays a JGoDocument.
 *
 * It has methods for converting between view and document coordinates.
 *
 * JGoView provides default impementations of user interaction, focusing on
 * a document's selected objects.  These include the movement of objects,
 * resizing of objects, drawing of links, scrolling, copy/cut/paste, and
 * dragging objects into another view.  You can modify these behaviors by overriding methods like
 * {@link #doMouseMove}, {@link #doMouseDown}, {@link #doMouseUp}, {@link #doMoveSelection},
 * {@link #newLink}, {@link #paste} and {@link #doDrop}.
 *
 * The H_SCROLL and V_SCROLL style bits give the view native scroll bars.
 */
public class JGoView extends Canvas
    implements JGoObjectCollection,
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
  //  Static Variables
  //

  // The default color used for the primary selection handles.
  private static RGB defaultPrimarySelectionColor = new RGB(0, 255, 0);
  /** Return the default color used as the View's primarySelectionColor. */
  public static RGB getDefaultPrimarySelectionColor() { return defaultPrimarySelectionColor; }

  // The default color used for the secondary selection handles.
  private static RGB defaultSecondarySelectionColor = new RGB(0, 255, 255);
  /** Return the default color used as the View's secondarySelectionColor. */
  public static RGB getDefaultSecondarySelectionColor() { return defaultSecondarySelectionColor; }

  /**
   * Used as a radius in document units; pickNearestPort compares squared distances, so the default
   * of 100 becomes a limit of 10000.
   */
  private static int defaultPortGravity = 100;
  /** Return the default distance away from a JGoPort within which the end of
   *  a link being drawn snaps to the nearest valid port.
   */
  public static int getDefaultPortGravity() { return defaultPortGravity; }

  /**
   * The clipboard of every view: copy puts a new document holding copies of the selection here,
   * and paste copies its objects into the pasting view's document.
   */
  private static JGoDocument clipboard = null;


  //
  //  Instance Variables
  //

  private JGoDocument myDocument;          // the document being viewed

  /**
   * Holds only view-level objects such as handles, temporary links and XOR
   * outlines; these are never part of the document.
   */
  private JGoObjList myObjects = new JGoObjList(true);  // objects in the view, but not in the document

  // View-Document coordinate transform
  private Point viewPosition = new Point(0, 0); // position in document coordinates of canvas upper-left corner
  private double scaleX = 1.0;              // scale between view and document coordinates
  private double scaleY = 1.0;              // scale between view and document coordinates

  private boolean includingNegativeCoords = false; // use all document coordinates (even negative) as if between 0 and size
  private boolean hidingDisabledScrollbars = false; // hide scrollbars when the document fits completely

  // set while the scrollbars are being updated, so that their selection events are ignored
  private boolean updatingScrollbars = false;
  // the document coordinates at the scrollbars' zero: SWT scrollbars take no negative values
  private Point scrollOrigin = new Point(0, 0);

  // The current mouse mode
  private int mouseMode = 0;         // 0 = no mode, 1 = mouse down, 2 = move, 3 = drawing link,
                                     // 4 = drawing link towards its source, 5 = resizing, 6 = rubber band select,
                                     // 7 = drawing a stroke
  private JGoStroke drawingStroke;   // the stroke being drawn in mode 7

  private RGB backgroundColor = null; // painted under the document; null for the document's paper color
  private int gridWidth = 0;          // the grid's cell size; no grid unless both are positive
  private int gridHeight = 0;

  // Information about the current mouse sequence
  private Point mouseDownPoint;      // point where the mouse down occurred, in document coordinates
  /**
   * The offset of the press point from the dragged object's top-left, so the object keeps the same
   * grip point under the mouse while it moves.
   */
  private Point dragOffset = new Point(0, 0);  // mouse down point in object relative coordinates
  private int resizeHandleType;                // from JGoHandle.getHandleType()
  private JGoObject mouseObject;               // the object being dragged/resized

  private int internalMouseActions = 3;      // 1 = copy, 2 = move, 3 = copy and move

  // temporary outlines shown instead of the selection while it is copied by dragging
  private JGoSelection xorSelection;
  private JGoObject xorOriginalObject;

  private boolean dragDropEnabled = false; // whether dragging objects into another view is enabled

  private boolean keyEnabled = false;

  // Selection
  private JGoSelection selection;

  private RGB primarySelectionColor = null;
  private RGB secondarySelectionColor = null;

  private boolean useSelectionHandles = true;

  // drawing a new link, or reconnecting an existing one
  private JGoPort linkStartPort;
  private JGoPort tempPort;
  private JGoLink tempLink;
  private JGoPort relinkPort; // null means may delete existing link

  // the outline of a rubber band or a resize, in view coordinates, painted over everything
  private Rectangle xorBox = new Rectangle(0, 0, 0, 0);
  private boolean xorBoxDrawn = false;
  private Point rubberBandStart = new Point(0, 0);

  private Rectangle resizeOriginalRect = new Rectangle(0, 0, 0, 0);
  private Point resizeStartPoint = new Point(0, 0);

  // the control editing a text in place, if any
  private JGoTextEdit editControl = null;

  private Vector viewListeners;
  private JGoViewEvent viewEvent; // cached for efficiency


  //
  // Constructors
  //

  /**
   * Create a JGoView showing the document returned by {@link #createDefaultModel}.
   * The H_SCROLL and V_SCROLL bits of the style give it scroll bars.
   */
  public JGoView(Composite parent, int style)
  {
    super(parent, style | SWT.NO_BACKGROUND);
    // createDefaultModel is overridable and runs here before any subclass field initializers, so
    // an override must not depend on subclass state.
    initialize(createDefaultModel());
  }

  /**
   * Construct a JGoView for viewing the specified document.
   */
  public JGoView(Composite parent, int style, JGoDocument doc)
  {
    super(parent, style | SWT.NO_BACKGROUND);
  	initialize(doc);
  }

  private final void initialize(JGoDocument doc) {
		// The selection is created before any listener is attached, so an overriding
		// createDefaultSelection must not use them.
		this.selection = createDefaultSelection();

    Listener l = new Listener() {
      public void handleEvent(Event e) {
        switch (e.type) {
          case SWT.Paint: onPaint(e); break;
          case SWT.Resize: doLayout(); break;
          case SWT.Selection: onScrollEvent(); break;
          case SWT.MouseHover: setToolTipText(getToolTipText(new Point(e.x, e.y))); break;
          case SWT.FocusOut: if (mouseMode != 0) doCancelMouse(); break;
        }
      }
    };
    addListener(SWT.Paint, l);
    addListener(SWT.Resize, l);
    addListener(SWT.MouseHover, l);
    addListener(SWT.FocusOut, l);
    // The scrollbars take their own strips: SWT does not repaint what a fading overlay bar uncovers.
    setScrollbarsMode(SWT.NONE);
    // Scrollbar values are in document units, so one arrow click scrolls 50 document units
    // whatever the scale.
    if (getVerticalBar() != null) {
      getVerticalBar().setIncrement(50);
      getVerticalBar().addListener(SWT.Selection, l);
    }
    if (getHorizontalBar() != null) {
      getHorizontalBar().setIncrement(50);
      getHorizontalBar().addListener(SWT.Selection, l);
    }

    // With no previous document, setDocument skips the clean-up branch and only registers as a
    // listener and fires the view hint with a null old document.
    setDocument(doc);

		// Enables keys and mouse only after the document is attached, because their handlers all
		// read the document.
		setKeyEnabled(true);
		initializeMouseHandling();
		initializeDragDropHandling();

    // Shows a modal information dialog every time a view is constructed; the constructor does not
    // return until it is dismissed.
    showCredits(
"Built with the JGo Evaluation Kit by Sample Vendor Co\n" +
"This software is licensed for evaluation purposes only.\n\n" +
"DO NOT DISTRIBUTE THIS SOFTWARE.\n\n" +
"Please purchase a full license at www.vendor.example");
  }

  /** The modal "Credits" dialog with the given text and an OK button. */
  private void showCredits(String text)
  {
    final Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    dialog.setText("Credits");
    dialog.setLayout(new GridLayout(1, false));
    new Label(dialog, SWT.NONE).setText(text);
    Button ok = new Button(dialog, SWT.PUSH);
    ok.setText("OK");
    ok.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
    ok.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) { dialog.dispose(); }
    });
    dialog.setDefaultButton(ok);
    dialog.pack();
    dialog.open();
    Display display = getDisplay();
    while (!dialog.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
  }


  //
  // View Scrollbars
  //

  /**
   * Determine whether to hide scrollbars when a document completely fits in the view.
   */
  public boolean isHidingDisabledScrollbars() { return hidingDisabledScrollbars; }

  /**
   * Set whether scrollbars are hidden or just disabled when they are not needed.
   */
  public void setHidingDisabledScrollbars(boolean onOrOff) {
    if (isHidingDisabledScrollbars() != onOrOff) {
      hidingDisabledScrollbars = onOrOff;
      updateScrollbars();
    }
  }


  //
  //  Document
  //

  /**
   * Create the default document.
   * Subclasses should override this if they have their own document class
   * or want a non-blank document.
   */
  public JGoDocument createDefaultModel() {
    return new JGoDocument();
  }

  /**
   * The document being viewed by this view.
   */
  public JGoDocument getDocument() { return myDocument; }

  /**
   * Set the JGoDocument used by this view.
   * This does nothing if the new document is null.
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
        while (pos != null) {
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
      fireUpdate(JGoViewEvent.UPDATE_ALL, 0, oldDoc);
    }
  }

  /**
   * Get the size of the document being viewed, in document coordinates,
   * plus room for a selection handle.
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
        Point extra = doc.getDocumentTopLeft();
        if (extra.x < 0) w += extra.x;
        if (extra.y < 0) h += extra.y;
      }
      // Extra room of one default handle so handles on objects at the far right or bottom edge can
      // still be scrolled into view.
      return new Dimension(w + JGoHandle.getDefaultHandleWidth(),
                          h + JGoHandle.getDefaultHandleHeight());
    }
    return new Dimension(0, 0);
  }

  /**
   * Get the point at the top-left of the document, in document coordinates.
   * If {@link #isIncludingNegativeCoords} is false, this returns (0,0).
   */
  public Point getDocumentTopLeft() {
    JGoDocument doc = getDocument();
    if (doc != null && isIncludingNegativeCoords()) {
      return doc.getDocumentTopLeft();
    }
    return new Point(0, 0);
  }

  /**
   * Determine whether all document coordinates, even negative ones, are considered to be
   * used when computing the size of the document and the scrollbars.
   */
  public boolean isIncludingNegativeCoords() { return includingNegativeCoords; }
  /** Set whether negative document coordinates should be considered to be part of this document. */
  public void setIncludingNegativeCoords(boolean turnOn) {
    // Nothing is repainted or rescrolled here; callers must update the view themselves.
    includingNegativeCoords = turnOn;
  }


  //
  //  Coordinate transformations
  //

  /**
   * Convert the specified point from the device coordinate system to the document coordinate system.
   */
  public void convertViewToDoc(Point p) {
    Point offset = getViewPosition();
  	p.x = (int)(p.x / getScaleX()) + offset.x;
  	p.y = (int)(p.y / getScaleY()) + offset.y;
  }

  /**
   * Convert the specified rectangle from the device coordinate system to the document coordinate system.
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

  /** Return the specified view point converted to document coordinates. */
  public final Point viewToDocCoords(Point p) {
    Point nu = new Point(p.x, p.y);
    convertViewToDoc(nu);
  	return nu;
  }

  /** Return the specified view rectangle converted to document coordinates. */
  public final Rectangle viewToDocCoords(Rectangle r) {
    Rectangle nu = new Rectangle(r.x, r.y, r.width, r.height);
    convertViewToDoc(nu);
  	return nu;
  }

  /**
   * Convert the specified point from the document coordinate system to the device coordinate system.
   */
  public void convertDocToView(Point p) {
    Point offset = getViewPosition();
  	p.x = (int)((p.x - offset.x) * getScaleX());
  	p.y = (int)((p.y - offset.y) * getScaleY());
  }

  /**
   * Convert the specified rectangle from the document coordinate system to the device coordinate system.
   */
  public void convertDocToView(Rectangle r) {
    Point offset = getViewPosition();
  	r.x = (int)((r.x - offset.x) * getScaleX());
  	r.y = (int)((r.y - offset.y) * getScaleY());
    r.width = (int)Math.ceil(r.width * getScaleX());
    r.height = (int)Math.ceil(r.height * getScaleY());
  }

  /** Return the specified document point converted to view coordinates. */
  public final Point docToViewCoords(Point p) {
    Point nu = new Point(p.x, p.y);
    convertDocToView(nu);
  	return nu;
  }

  /** Return the specified document rectangle converted to view coordinates. */
  public final Rectangle docToViewCoords(Rectangle r) {
    Rectangle nu = new Rectangle(r.x, r.y, r.width, r.height);
    convertDocToView(nu);
  	return nu;
  }


  //
  // View position, extent rect, scale
  //

  /**
   * Set the view's document coordinate location of its top-left corner,
   * which corresponds to view coordinate (0,0).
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
      Point pOld = new Point(old.x, old.y);
      viewPosition.x = x;
      viewPosition.y = y;

      // Hint 1 repaints the whole view and refreshes the scrollbars.
      fireUpdate(JGoViewEvent.UPDATE_ALL, 0, pOld);
    }
  }

  /**
   * Get the view's document coordinate location of its top-left corner,
   * which corresponds to view coordinate (0,0).
   */
  public Point getViewPosition() { return viewPosition; }

  /**
   * Get the size of the canvas, in document coordinates.
   */
  public Dimension getExtentSize() {
  	Rectangle area = getClientArea();
  	return new Dimension((int)(area.width / getScaleX()),
                         (int)(area.height / getScaleY()));
  }

  /**
   * Get the visible portion of document coordinates.
   * It is possible for the rectangle to extend beyond the document boundaries.
   */
  public Rectangle getViewRect() {
    Dimension extent = getExtentSize();
    return new Rectangle(getViewPosition().x, getViewPosition().y, extent.width, extent.height);
  }

  /**
   * Defines the scale of view coordinates to document coordinates.
   * The value is limited to the range 0.05 to 10.  The default value is 1.0.
   */
  public void setScale(double scale) {
  	if (scale < 0.05) scale = 0.05;
  	if (scale > 10.0) scale = 10.0;
  	if (getScaleX() != scale || getScaleY() != scale) {
		  double scaleOld = scaleX;
		  scaleX = scale;
		  scaleY = scale;
		  // Hint 1 repaints the whole view; listeners get the old scale as a Double.
		  fireUpdate(JGoViewEvent.UPDATE_ALL, 0, Double.valueOf(scaleOld));
  	}
  }

  /** Get the current scale value. */
  public double getScale() { return scaleX; }

  private final double getScaleX() { return scaleX; }
  private final double getScaleY() { return scaleY; }


  //
  // Drawing methods
  //

  /**
   * Pick the top-most document object which contains the specified document point.
   * This searches the visible layers, from the last to the first.
   */
  public JGoObject pickDocObject(Point p, boolean selectableOnly) {
    JGoLayer layer = getLastLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoObject obj = layer.pickObject(p, selectableOnly);
        if (obj != null) return obj;
      }
      layer = getPrevLayer(layer);
    }
    return null;
  }

  /**
   * Pick the top-most view object which contains the specified document point.
   * This looks just at the objects inside this view, skipping the document.
   */
  public JGoObject pickObject(Point p, boolean selectableOnly) {
    JGoListPosition pos = getLastObjectPos();
    while (pos != null) {
      JGoObject obj = getObjectAtPos(pos);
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
   * Paint the damaged part of the canvas: {@link #paintView} draws into an image of that part,
   * in document coordinates, and the image is then copied onto the canvas.
   */
  protected void onPaint(Event e) {
    if (e.width <= 0 || e.height <= 0) return;
    Image image = new Image(getDisplay(), e.width, e.height);
    GC gc = new GC(image);
    Transform t = new Transform(getDisplay());
    // the image's origin is the damaged area's top-left
    t.translate(-e.x, -e.y);
    // set coordinate system for document and view objects
    t.scale((float)getScaleX(), (float)getScaleY());
    Point viewPos = getViewPosition();
    t.translate(-viewPos.x, -viewPos.y);
    gc.setTransform(t);
    gc.setAntialias(SWT.ON);

    // only paint that part that needs painting
    Rectangle r = new Rectangle(e.x, e.y, e.width, e.height);
    convertViewToDoc(r);
    paintView(new Graphics2D(gc, getDisplay(), r), r);

    // the rubber band or resize outline lies over everything, in view coordinates
    if (xorBoxDrawn && (xorBox.width != 0 || xorBox.height != 0)) {
      t.identity();
      t.translate(-e.x, -e.y);
      gc.setTransform(t);
      drawXORRect(gc, xorBox.x, xorBox.y, xorBox.width, xorBox.height);
    }
    t.dispose();
    gc.dispose();
    e.gc.drawImage(image, e.x, e.y);
    image.dispose();
  }

  /**
   * Paint the view: the paper color, then {@link #paintBackgroundDecoration},
   * the evaluation credits, {@link #paintDocumentObjects} and {@link #paintViewObjects}.
   *
   * @param g  The graphics to use for this painting.
   * @param r  The rectangle to be repainted, in document coordinates.
   */
  protected final void paintView(Graphics2D g, Rectangle r) {
    paintPaperColor(g, r);

  	// allow a subclass to paint some decoration below the document
  	paintBackgroundDecoration(g, r);

    // JGo Evaluation Credits
    // The evaluation text is drawn in document coordinates after the background decoration and
    // before any objects, so it scrolls and scales with the view.
    GC gc = g.GC;
    Font previousFont = gc.getFont();
    Color previousColor = gc.getForeground();
    Font font = new Font(getDisplay(), "Sans Serif", 20, SWT.NORMAL);
    gc.setFont(font);
    gc.setForeground(new Color(10, 150, 20));
    gc.drawString("JGo Evaluation Kit", watermarkOffset, watermarkOffset - gc.getFontMetrics().getAscent(), true);
    gc.drawString("Sample Vendor Co", watermarkOffset, watermarkOffset + 50 - gc.getFontMetrics().getAscent(), true);
    gc.drawString("www.vendor.example", watermarkOffset, watermarkOffset + 100 - gc.getFontMetrics().getAscent(), true);
    gc.setFont(previousFont);
    gc.setForeground(previousColor);
    font.dispose();

    paintDocumentObjects(g, r);
    paintViewObjects(g, r);
  }

  /**
   * Paint the document's paper color into the rectangle, in document coordinates.
   */
  protected void paintPaperColor(Graphics2D g, Rectangle r)
  {
    JGoDocument doc = getDocument();
    if (doc != null) {
      g.GC.setBackground(new Color(backgroundColor != null ? backgroundColor : doc.getPaperColor()));
      // a little extra on the right and bottom
      g.GC.fillRectangle(r.x, r.y, r.width + 5, r.height + 5);
    }
    // the grid's lines, in light gray
    if (gridWidth > 0 && gridHeight > 0) {
      g.GC.setForeground(new Color(JGoBrush.ColorLightGray));
      g.GC.setLineWidth(1);
      g.GC.setLineStyle(SWT.LINE_SOLID);
      for (int x = r.x - Math.floorMod(r.x, gridWidth); x <= r.x + r.width; x += gridWidth)
        g.GC.drawLine(x, r.y, x, r.y + r.height + 5);
      for (int y = r.y - Math.floorMod(r.y, gridHeight); y <= r.y + r.height; y += gridHeight)
        g.GC.drawLine(r.x, y, r.x + r.width + 5, y);
    }
  }

  /** The color painted under the document; null (the default) for the document's paper color. */
  public RGB getBackgroundColor() { return backgroundColor; }
  public void setBackgroundColor(RGB c) {
    backgroundColor = c;
    updateView();
  }

  /** The width of the grid's cells; the grid is painted when its width and height are positive. */
  public int getGridWidth() { return gridWidth; }
  public void setGridWidth(int w) {
    gridWidth = w;
    updateView();
  }

  public int getGridHeight() { return gridHeight; }
  public void setGridHeight(int h) {
    gridHeight = h;
    updateView();
  }

  /**
   * Paint the visible objects of the document's visible layers that intersect
   * the given rectangle.
   * This method only paints {@link JGoObject}s in this document, not those in this view.
   */
  protected void paintDocumentObjects(Graphics2D g, Rectangle r)
  {
    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        paintObjects(g, r, layer);
      }
      layer = getNextLayer(layer);
    }
  }

  /**
   * Paint the view objects that have been added to this view, but not to the document.
   * This is called after {@link #paintDocumentObjects}.
   */
  protected void paintViewObjects(Graphics2D g, Rectangle r)
  {
    paintObjects(g, r, this);
  }

  /** Paint the visible top-level objects of the collection whose bounds meet the rectangle. */
  private void paintObjects(Graphics2D g, Rectangle r, JGoObjectSimpleCollection coll)
  {
    JGoListPosition pos = coll.getFirstObjectPos();
    while (pos != null) {
       JGoObject obj = coll.getObjectAtPos(pos);
       // Advances to the next top-level object before painting, so painting never walks into a
       // group's children; each group paints its own parts.
       pos = coll.getNextObjectPosAtTop(pos);
       if (obj.isVisible()) {
         // paint only those that are in the rect, widened by the pen width
         Rectangle b = obj.getBoundingRect();
         Rectangle tempRect = new Rectangle(b.x, b.y, b.width, b.height);
         obj.expandRectByPenWidth(tempRect);
         if (tempRect.intersects(r)) {
           obj.paint(g, this);
         }
       }
    }
  }

  /** Allow a subclass to paint below the document; the default paints nothing. */
  protected void paintBackgroundDecoration(Graphics2D g, Rectangle r)
  {
  }


  /**
   * Update both scrollbars of this view, if it has them, from the document size,
   * the view position and the view's size.
   */
  public void updateScrollbars() {
    ScrollBar hscroll = getHorizontalBar();
    ScrollBar vscroll = getVerticalBar();
    // With neither scrollbar present there is nothing to size or show.
    if (hscroll == null && vscroll == null) return;

    Dimension docSize = getDocumentSize();
    Point docTopLeft = getDocumentTopLeft();
    Point viewPos = getViewPosition();
    // the client area leaves out the scrollbars that are showing
    Rectangle area = getClientArea();
		int verticalExtent = (int)(area.height / getScaleY());
  	int horizontalExtent = (int)(area.width / getScaleX());

    // A scrollbar is also needed when the view is scrolled past the document's start or stops
    // short of its end, so the user can scroll back.
    boolean needVert = (verticalExtent < docSize.height ||
                        viewPos.y > docTopLeft.y ||
                        viewPos.y + verticalExtent < docTopLeft.y + docSize.height);
    boolean needHorz = (horizontalExtent < docSize.width ||
                        viewPos.x > docTopLeft.x ||
                        viewPos.x + horizontalExtent < docTopLeft.x + docSize.width);

    // setValues and setVisible may fire selection events; this flag makes onScrollEvent ignore
    // them, so refreshing the bars cannot move the view.
    updatingScrollbars = true;
    boolean vWas = vscroll != null && vscroll.getVisible(), hWas = hscroll != null && hscroll.getVisible();
    if (vscroll != null) {
      // Values are in document units, so a scrollbar value is a viewPosition coordinate; the
      // range grows to hold the view position, as a Swing scrollbar's does. They count from
      // scrollOrigin, as SWT ignores a negative minimum.
      scrollOrigin.y = Math.min(docTopLeft.y, viewPos.y);
      int max = Math.max(docTopLeft.y + docSize.height, viewPos.y + verticalExtent);
      vscroll.setValues(viewPos.y - scrollOrigin.y, 0, max - scrollOrigin.y, Math.max(1, verticalExtent), 50,
                        Math.max(50, verticalExtent - 50));
      vscroll.setEnabled(needVert);
      vscroll.setVisible(needVert || !isHidingDisabledScrollbars());
    }
    if (hscroll != null) {
      scrollOrigin.x = Math.min(docTopLeft.x, viewPos.x);
      int max = Math.max(docTopLeft.x + docSize.width, viewPos.x + horizontalExtent);
      hscroll.setValues(viewPos.x - scrollOrigin.x, 0, max - scrollOrigin.x, Math.max(1, horizontalExtent), 50,
                        Math.max(50, horizontalExtent - 50));
      hscroll.setEnabled(needHorz);
      hscroll.setVisible(needHorz || !isHidingDisabledScrollbars());
    }
    updatingScrollbars = false;
    // GTK lays out a bar shown or hidden later, or, in a view inside composites, not until the
    // window is resized, so the client area stays as it was: a change of size lays the bars out at
    // once, and its Resize events refit the bars (and an overview) to the new area.
    if (vWas != (vscroll != null && vscroll.getVisible()) || hWas != (hscroll != null && hscroll.getVisible())) {
      Point size = getSize();
      setSize(size.x, size.y + 1);
      setSize(size.x, size.y);
    }
  }

  /**
   * Repaint the specified rectangle, given in view coordinates.
   */
  public void updateView(Rectangle rect)
  {
    if (isDisposed()) return;
    redraw(rect.x, rect.y, rect.width, rect.height, false);
  }

  /**
   * Repaint the whole canvas and update the scrollbars.
   */
  public void updateView()
  {
    if (isDisposed()) return;
    redraw();
    updateScrollbars();
  }

  /**
   * Add the specified JGoViewListener to the list of view listeners.
   * This does nothing if the listener is already in the list.
   */
  public void addViewListener(JGoViewListener l) {
    if (viewListeners == null) viewListeners = new Vector();
    if (!viewListeners.contains(l)) {
      viewListeners.addElement(l);
    }
  }

  /**
   * Remove the specified JGoViewListener from the list of view listeners.
   */
  public void removeViewListener(JGoViewListener l) {
    if (viewListeners != null)
      viewListeners.removeElement(l);
  }

  /**
   * Add a JGoDocumentListener to this view's document.
   */
  public void addDocumentListener(JGoDocumentListener l) {
    JGoDocument doc = getDocument();
    if (doc != null) doc.addDocumentListener(l);
  }

  /**
   * Fire an update for view changes and send the
   * notification to any listening JGoViewListeners.
   */
  public final void fireUpdate(int hint, int flags, Object ob) {
    fireUpdate(hint, flags, ob, null, null, 0);
  }

  /**
   * Fire an update for view changes and send the
   * notification to any listening JGoViewListeners.
   *
   * @param hint the kind of change
   * @param flags the flags specific to this hint
   * @param value a reference to an object that may be used in updating
   * @param vp the point in view coordinates
   * @param dp the corresponding point in document coordinates
   * @param modifiers the SWT state mask of this event, button bits included
   */
  public void fireUpdate(int hint, int flags, Object value, Point vp, Point dp, int modifiers) {
    switch (hint) {
      // Hint 1 repaints the whole canvas and refreshes the scrollbars; 2, 3 and 4
      // repaint only the object's area; any other hint only notifies listeners.
      case JGoViewEvent.UPDATE_ALL:
        updateView(); break;
      case 2:
      case 3:
      case 4: {
        // repaint the object's current bounds, and its previous bounds unless the hint is 4
        JGoObject obj = (JGoObject)value;
        updateObjectRect(obj.getBoundingRect(), obj);
        if (obj.hasPreviousBounds() && hint != 4) {
          updateObjectRect(obj.getPreviousBoundingRect(), obj);
        }
        break; }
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
      viewEvent.setValue(null);  // make sure we don't hang on to any objects
    }
  }

  /** Repaint the given document rectangle of the object, widened by its pen. */
  private void updateObjectRect(Rectangle b, JGoObject obj) {
    Rectangle r = new Rectangle(b.x, b.y, b.width, b.height);
    obj.expandRectByPenWidth(r);
    convertDocToView(r);
    // One extra pixel on each side covers the truncation in convertDocToView.
    updateView(new Rectangle(r.x - 1, r.y - 1, r.width + 2, r.height + 2));
  }


  //
  //  JGoDocumentListener interface
  //

  /**
   * Handle the specified document change.
   *
   * If this is after a change was made, the affected parts of the view are repainted,
   * and the selection handles or scrollbars are updated as needed.
   */
  public void documentChanged(JGoDocumentEvent evt) {
    if (evt.isBeforeChanging() || isDisposed()) {
      return;
    }

    JGoObject obj = evt.getJGoObject();

    switch (evt.getHint()) {
      // These hints refresh every selection handle and repaint the whole view.
      case JGoDocumentEvent.UPDATE_ALL:
      case JGoDocumentEvent.PAPER_COLOR_CHANGED:
      case JGoDocumentEvent.LAYER_INSERTED:
      case JGoDocumentEvent.LAYER_CHANGED:
      case JGoDocumentEvent.UNDONE:
      case JGoDocumentEvent.REDONE:
      case JGoDocumentEvent.MODIFIABLE_CHANGED:
        getSelection().restoreSelectionHandles(null);
        updateView();
        break;
      case JGoDocumentEvent.INSERTED:
        updateObjectRect(obj.getBoundingRect(), obj);
        break;
      case JGoDocumentEvent.CHANGED: {
        updateObjectRect(obj.getBoundingRect(), obj);
        // if it has changed rectangles, get the old rect
        if (obj.hasPreviousBounds()) {
          updateObjectRect(obj.getPreviousBoundingRect(), obj);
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
            if (obj.isVisible()) {
              obj.showSelectionHandles(sel);
            } else {
              obj.hideSelectionHandles(sel);
            }
          }
        }
        break; }
      case JGoDocumentEvent.REMOVED:
        // deselect this object if it is selected
        getSelection().clearSelection(obj);
        updateObjectRect(obj.getBoundingRect(), obj);
        break;
      case JGoDocumentEvent.DOCUMENT_SIZE_CHANGED:
      case JGoDocumentEvent.DOCUMENT_TOP_LEFT_CHANGED:
        // these change only what scrollbars depend on; nothing is repainted
        updateScrollbars();
        break;
    }
  }


  //
  // Layout
  //

  /**
   * The view's size changed: the scrollbars' extents depend on it.
   */
  public void doLayout() {
    updateScrollbars();
  }

  /**
   * This responds to a move of either scrollbar by changing the view position
   * to the scrollbars' values.
   * This does nothing while the scrollbars are being updated by {@link #updateScrollbars}.
   */
  protected void onScrollEvent() {
    if (updatingScrollbars) return;  // ignore scroll events at this time

    Point viewPos = getViewPosition();
    int left = viewPos.x;
    int top = viewPos.y;
    ScrollBar hscroll = getHorizontalBar();
    if (hscroll != null) {
      left = scrollOrigin.x + hscroll.getSelection();
    }
    ScrollBar vscroll = getVerticalBar();
    if (vscroll != null) {
      top = scrollOrigin.y + vscroll.getSelection();
    }
    setViewPosition(left, top);
  }


  //
  // KeyBehavior
  //

  /**
   * Enable or disable the view from performing key events like page-up, page-down, etc.
   */
  public void setKeyEnabled(boolean turnOn) {
    if (turnOn && !keyEnabled) {
      keyEnabled = true;
      addKeyListener(this);
    } else if (!turnOn && keyEnabled) {
      keyEnabled = false;
      removeKeyListener(this);
    }
  }

  /** Answer whether this view can perform key events like page-up, page-down, etc. */
  public boolean isKeyEnabled() { return keyEnabled; }

  public void keyPressed(KeyEvent evt) {
    if (!isKeyEnabled()) return;
    onKeyEvent(evt);
  }
  public void keyReleased(KeyEvent evt) {}

  /**
   * Page-up and page-down scroll the view up and down; with Ctrl, left and right.
   */
  public void onKeyEvent(KeyEvent evt) {
    int keyCode = evt.keyCode;
    // Enter keeps the stroke being drawn, Escape drops it.
    if (mouseMode == 7 && (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR || keyCode == SWT.ESC)) {
      endDrawingStroke(keyCode != SWT.ESC);
      return;
    }
    if (keyCode == SWT.PAGE_UP || keyCode == SWT.PAGE_DOWN) {
      ScrollBar b;
      if ((evt.stateMask & SWT.CTRL) != 0) {
        b = getHorizontalBar();
      } else {
        b = getVerticalBar();
      }
      if (b == null) return;
      int direction = (keyCode == SWT.PAGE_UP) ? -1 : 1;
      // The scrollbar keeps the value inside its range.
      b.setSelection(b.getSelection() + direction * b.getPageIncrement());
      onScrollEvent();
    }
  }


  //
  //  Mouse behaviors
  //

  /**
   * Determine whether the specified modifiers imply multiple selection.
   * By default multiple selection occurs if the shift or control key is held.
   */
  protected boolean keyMultipleSelect(int modifiers) {
    return (modifiers & SWT.SHIFT) != 0 ||
           (modifiers & SWT.CTRL) != 0;
  }

  /**
   * Determine whether the specified modifiers imply clearing the previous selection.
   * By default clearing occurs if the shift key is not held.
   */
  protected boolean keyClearSelection(int modifiers) {
    return (modifiers & SWT.SHIFT) == 0;
  }

  /**
   * Initialize the view for handling mouse events: SWT's mouse down, move and up
   * go to {@link #onMousePressed}, {@link #onMouseMoved} and {@link #onMouseReleased}.
   */
  protected void initializeMouseHandling() {
    Listener l = new Listener() {
      public void handleEvent(Event e) {
        switch (e.type) {
          case SWT.MouseDown: onMousePressed(e); break;
          case SWT.MouseMove: onMouseMoved(e); break;
          case SWT.MouseUp: onMouseReleased(e); break;
        }
      }
    };
    addListener(SWT.MouseDown, l);
    addListener(SWT.MouseMove, l);
    addListener(SWT.MouseUp, l);
  }

  /**
   * The SWT state mask of a mouse event, with the bit of the button just pressed:
   * SWT leaves that bit out of a mouse down's state mask.
   */
  static int getModifiers(Event evt) {
    int modifiers = evt.stateMask;
    if (evt.type == SWT.MouseDown) {
      switch (evt.button) {
        case 1: modifiers |= SWT.BUTTON1; break;
        case 2: modifiers |= SWT.BUTTON2; break;
        case 3: modifiers |= SWT.BUTTON3; break;
      }
    }
    return modifiers;
  }

  /**
   * This is called when the mouse goes down over this view.
   * The view takes the focus; a single mouse-down calls doMouseDown.
   */
  protected void onMousePressed(Event evt) {
    setFocus();
    Point p = new Point(evt.x, evt.y);
    // reset any text editing in progress
    doEndEdit();
    // Only the first press of a multi-click starts a gesture; later presses of a double click are
    // handled on release.
    if (evt.count == 1) {
      doMouseDown(getModifiers(evt), viewToDocCoords(p), p);
    }
  }

  /**
   * This responds when the mouse is let go.
   * A drag that ends over another JGoView drops copies of the selection there.
   */
  protected void onMouseReleased(Event evt) {
    Point p = new Point(evt.x, evt.y);
    // A release with a click count above 1 is a double click; it leaves the mouse mode unchanged.
    if (evt.count <= 1) {
      JGoView target = (mouseMode == 1 || mouseMode == 2) ? getDropTarget(p) : null;
      if (target != null) {
        doCancelMouse();
        target.drop(getSelection(), target.toControl(toDisplay(p)));
      } else if (doMouseUp(getModifiers(evt), viewToDocCoords(p), p))
        mouseMode = 0;
    } else {
      doMouseDblClick(getModifiers(evt), viewToDocCoords(p), p);
    }
  }

  /**
   * This responds when the mouse moves over the view, with or without a button down.
   */
  protected void onMouseMoved(Event evt) {
    Point p = new Point(evt.x, evt.y);
    doMouseMove(getModifiers(evt), viewToDocCoords(p), p);
  }

  /**
   * The other JGoView under the given point of this view, if both allow dragging objects
   * from one view into another.
   */
  private JGoView getDropTarget(Point p) {
    if (!isDragDropEnabled() || getClientArea().contains(p)) return null;
    Control c = findControl(getShell(), toDisplay(p));
    if (c instanceof JGoView && c != this && ((JGoView)c).isDragDropEnabled())
      return (JGoView)c;
    return null;
  }

  /** The innermost visible control of the composite at the given display point. */
  private static Control findControl(Composite parent, Point d) {
    Control[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++) {
      Control c = children[i];
      if (c.isVisible() && c.getBounds().contains(c.getParent().toControl(d)))
        return (c instanceof Composite) ? findControl((Composite)c, d) : c;
    }
    return parent;
  }


  // Routines that actually handle the various mouse actions.
  // They all return a boolean -- true if the action was handled, else false.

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
   * 6 - rubber band selection
   *
   * @param modifiers the SWT state mask of the event, with the pressed button's bit
   * @param docPoint  The document coordinates of the event.
   * @param viewPoint  The view coordinates of the event.
   */
  public boolean doMouseDown(int modifiers, Point docPoint, Point viewPoint) {
    mouseDownPoint = docPoint;

    // each click adds a point to the stroke being drawn
    if (mouseMode == 7) {
      drawingStroke.addPoint(docPoint);
      if (drawingStroke.getView() == null)
        addObjectAtTail(drawingStroke);
      return true;
    }

    // Resizing and link drawing start only with the left button and only in a modifiable document;
    // other presses fall through to picking.
    if ((modifiers & SWT.BUTTON1) != 0) { // test for left mouse button
      if (getDocument() != null && getDocument().isModifiable()) {
        // resize?
        JGoHandle handle = pickHandle(docPoint);
        if (handle != null && handle.getHandleFor() instanceof JGoLink) {
          // relink? an end handle of a link: that end goes to another port
          JGoLink link = (JGoLink)handle.getHandleFor();
          boolean toEnd = handle.isPointInObj(link.getPoint(link.getNumPoints()-1));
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
       getSelection().clearSelection();
      }

      // Background presses always start a rubber band.
      mouseMode = 6;
      // The rubber band is tracked in canvas pixels.
      rubberBandStart.x = viewPoint.x;  // rubberBandStart is in view coordinates
      rubberBandStart.y = viewPoint.y;
      drawXORBox(null, rubberBandStart.x, rubberBandStart.y, viewPoint.x, viewPoint.y, 1);
    }
    return true;
  }

  /**
   * Default mouse move behavior.
   * The default behavior depends on the current mouse mode.
   */
  public boolean doMouseMove(int modifiers, Point docPoint, Point viewPoint) {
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

          // Phase 1 with zero deltas only starts the transaction.
          doMoveSelection(modifiers, 0, 0, 1);
          mouseMode = 2;   // drag the selection around now
        }
        break;

      case 2: // moving the selected objects
        // The delta keeps the grip point under the mouse.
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

      case 5:  // selection resize
        // Phase 2 lets the object draw or apply the intermediate resize.
        handleResizing(null, viewPoint, docPoint, 2);
        break;

      case 6:  // rubber band selection
        // Phase 2 replaces the previous box by the one between the anchor and the mouse.
        drawXORBox(null, rubberBandStart.x, rubberBandStart.y, viewPoint.x, viewPoint.y, 2);
        break;
    }
    return true;
  }

  /**
   * Default mouse up behavior.
   * The default behavior depends on the current mouse mode.
   */
  public boolean doMouseUp(int modifiers, Point docPoint, Point viewPoint) {
    // drawing a stroke goes on until Enter, Escape or a double click
    if (mouseMode == 7) return false;
    switch (mouseMode) {
      case 1:     // did not move before letting go
        // do an object-selection "click"
        if (mouseObject != null) {
          // Shift or Ctrl toggles the object in or out of the selection instead of replacing it.
          if (keyMultipleSelect(modifiers)) {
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
        if (useSelectionHandles)
          getSelection().restoreSelectionHandles(null);
        break;

      case 3:    // we have been drawing a new link between linkStartPort and tempPort
      case 4: {  // or from tempPort to linkStartPort
        // the port at the loose end, and the link's ends with it
        JGoPort port = pickNearestPort(docPoint);
        boolean connected = (port != null);
        if (!connected) {
          // Didn't make a connection, so see if there is a port underneath the mouse
          port = pickPort(docPoint);
        }
        JGoPort fromPort = (mouseMode == 3) ? linkStartPort : port;
        JGoPort toPort = (mouseMode == 3) ? port : linkStartPort;
        // A temporary link that is already in a layer means an existing link is being
        // reconnected, as set up by startReLink.
        if (tempLink != null && tempLink.getLayer() != null) {
          if (connected) {
            reLink(tempLink, fromPort, toPort);
            if (useSelectionHandles)
              getSelection().restoreSelectionHandles(tempLink);
          } else {
            noReLink(tempLink, fromPort, toPort);
          }
        } else {
          // The temporary link lives only in this view; it is removed before the real link is
          // made.
          removeObject(tempLink);
          if (connected)
            newLink(fromPort, toPort);
          else
            noNewLink(fromPort, toPort);
        }
        tempLink = null;
        linkStartPort = null;  // release references
        tempPort = null;
        relinkPort = null;
        break; }

      case 5:  // selection resize
        handleResizing(null, viewPoint, docPoint, 3);
        // make sure the object shows the new size
        if (useSelectionHandles)
          getSelection().restoreSelectionHandles(mouseObject);
        break;

      case 6:  // rubber band selection
        // get rid of the current rubber band
        drawXORBox(null, rubberBandStart.x, rubberBandStart.y, viewPoint.x, viewPoint.y, 3);

        // A rubber band smaller than 3 pixels each way counts as a background click.
        if (Math.abs(viewPoint.x - rubberBandStart.x) < 3 &&
            Math.abs(viewPoint.y - rubberBandStart.y) < 3) {
          doBackgroundClick(modifiers, docPoint, viewPoint);
        } else {
          // select all the contained objects
          selectInBox(viewToDocCoords(xorBox));
        }
        break;
    }

    mouseMode = 0;
    return true;
  }

  /**
   * The default behavior for handling a click (a down followed by an up with no intervening movement).
   * It selects the picked document object and lets it and its parents respond to the click.
   */
  public boolean doMouseClick(int modifiers, Point docPoint, Point viewPoint) {
    JGoObject object = pickDocObject(docPoint, true);  // ok if null

    // clear the previous selection and select only this object
    JGoObject obj = getSelection().selectObject(object);

    if (obj != null) {
      fireUpdate(JGoViewEvent.CLICKED, 0, obj, viewPoint, docPoint, modifiers);
    }

    // Notify the object so it can do whatever
    while (obj != null) {
      if (obj.doMouseClick(modifiers, docPoint, viewPoint, this)) {
        return true;
      }
      obj = obj.getParent();
    }
    return false;
  }

  /**
   * The default behavior for handling a double-click.
   * It picks the document object and lets it and its parents respond to the double click.
   */
  public boolean doMouseDblClick(int modifiers, Point docPoint, Point viewPoint) {
    // a double click keeps the stroke being drawn
    if (mouseMode == 7) {
      endDrawingStroke(true);
      return true;
    }
    JGoObject obj = pickDocObject(docPoint, false);
    if (obj != null) {
      fireUpdate(JGoViewEvent.DOUBLE_CLICKED, 0, obj, viewPoint, docPoint, modifiers);
    } else {
      fireUpdate(JGoViewEvent.BACKGROUND_DOUBLE_CLICKED, 0, null, viewPoint, docPoint, modifiers);
    }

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
    switch (mouseMode) {
      case 2:
        // Moves the selection back and aborts the move transaction.
        doCancelMoveSelection(dragOffset);
        if (useSelectionHandles)
          getSelection().restoreSelectionHandles(null);
        break;

      case 3:
      case 4:
        if (tempLink != null &&
            tempLink.getLayer() != null) {
          // A reconnect with no original port removes the link; otherwise the original port is
          // reattached and the transaction rolled back.
          if (relinkPort == null) {
            if (mouseMode == 3)
              noReLink(tempLink, linkStartPort, null);
            else
              noReLink(tempLink, null, linkStartPort);
          } else {
            if (mouseMode == 3)
              tempLink.setToPort(relinkPort);
            else
              tempLink.setFromPort(relinkPort);
            if (useSelectionHandles)
              getSelection().restoreSelectionHandles(tempLink);
            if (getDocument() != null) {
              getDocument().endTransaction(false); // abort that Undo
            }
          }
        } else {
          removeObject(tempLink);
          if (mouseMode == 3)
            noNewLink(linkStartPort, null);
          else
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
        if (mouseObject != null && useSelectionHandles)
          getSelection().restoreSelectionHandles(mouseObject);
        break;

      case 6:  // rubber band selection
        drawXORBox(null, 0, 0, 0, 0, 3);
        break;

      case 7:
        endDrawingStroke(false);
        break;
    }
    mouseMode = 0;  // reset to no operation
  }

  /**
   * Start drawing a stroke: each click adds a point to it, and Enter or a double click keeps it
   * in the document (as one undoable step), while Escape drops it.
   */
  public void startDrawingStroke() {
    doCancelMouse();
    drawingStroke = new JGoStroke();
    mouseMode = 7;
  }

  /** Stop drawing the stroke: keep it in the document, if it has two points at least, or drop it. */
  private void endDrawingStroke(boolean keep) {
    JGoStroke stroke = drawingStroke;
    drawingStroke = null;
    mouseMode = 0;
    removeObject(stroke);
    if (keep && stroke.getNumPoints() >= 2 && getDocument() != null) {
      getDocument().startTransaction();
      getDocument().addObjectAtTail(stroke);
      getDocument().endTransaction("Drawing Stroke");
    }
  }

  /**
   * Handle a mouse move when no mouse operation is in progress.
   * The view object under the mouse, and then the document object under the mouse
   * and its parents, are given a chance to handle the move.
   */
  public void doUncapturedMouseMove(int modifiers, Point docPoint, Point viewPoint) {
    JGoObject obj = pickObject(docPoint, false);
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
      obj = obj.getParent();
    }
  }


  //
  //  Background Interactions
  //

  /**
   * Called for a click on the background of the view, where no document object was picked.
   * This tells the view listeners (hint 24).
   */
  public void doBackgroundClick(int modifiers, Point docPoint, Point viewPoint)
  {
    fireUpdate(JGoViewEvent.BACKGROUND_CLICKED, 0, null, viewPoint, docPoint, modifiers);
  }

  /**
   * This moves the selected objects during a drag.
   *
   * When copying (by {@link #getInternalMouseActions} or by the copy modifier),
   * temporary outlines are moved instead, and at the end of the drag the
   * selection is copied to the new location and the copies are selected.
   *
   * The phase is
   * <br>1) the beginning of a mouse-move operation, which starts a transaction
   * <br>2) during a mouse-move operation
   * <br>3) the end of a mouse-move operation, which ends the transaction
   *
   * This does nothing if the document is null or not modifiable.
   */
  public void doMoveSelection(int modifiers, int dx, int dy, int phase) {
    JGoDocument doc = getDocument();
    if (doc == null || !doc.isModifiable()) return;

    if (phase == 1) {
      doc.startTransaction();
    }

    // Copying needs exactly left button plus Ctrl; Ctrl with Shift, or extra modifier bits,
    // counts as a move.
    boolean copyKeyDepressed = modifiers == (SWT.BUTTON1 | SWT.CTRL);
		int internalMouseActions = getInternalMouseActions();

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
		  removeXorObjects();  // don't copy the temporary XOR shapes
		  JGoCopyEnvironment ce = doc.createDefaultCopyEnvironment();
		  doc.copyFromCollection(sel, deltaFromOriginal, ce);
			// clear selection and select the new top-level objects
		  sel.clearSelection();
		  for (Object o : ce.values()) {
		  	if (o instanceof JGoObject) {
					JGoObject newObject = (JGoObject)o;
		  		if (newObject.isTopLevel()) {
		  			sel.extendSelection(newObject);
		  		}
		  	}
			}
   	} else if (copyDuring) {  // show the temporary XOR shapes being moved
     	moveSelection(getXorSelection(), modifiers, dx, dy, phase);
    } else {  // move the original shapes
    	moveSelection(getSelection(), modifiers, dx, dy, phase);
		}

    if (phase == 3) {
      if (copyDuring) {
				fireUpdate(JGoViewEvent.SELECTION_COPIED, 0, null);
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

  JGoSelection getXorSelection() {
  	return xorSelection;
  }

  /**
   * This makes temporary outlines of the selected objects, used during certain move operations.
   */
  JGoSelection createXorSelection() {
		JGoSelection copySel = new JGoSelection(this);
    JGoSelection sel = getSelection();
    JGoListPosition pos = sel.getFirstObjectPos();
    while (pos != null) {
       JGoObject obj = sel.getObjectAtPos(pos);
       pos = sel.getNextObjectPosAtTop(pos);
       JGoObject drawable = null;
		   // Links become outline strokes through the same points; everything else becomes an
		   // outline rectangle of its bounds.
		   if (obj instanceof JGoLink) {
		     JGoStroke stroke = new XORStroke(this);
		     JGoStroke selLink = (JGoStroke)obj;
		     for (int j = 0; j < selLink.getNumPoints(); j++) {
		       stroke.addPoint(selLink.getPoint(j));
		     }
		     drawable = stroke;
		   } else {
		   	 drawable = new XORRectangle(this, obj.getBoundingRect());
		   }
	     addObjectAtTail(drawable);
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
   * This shows a temporary copy used during certain move operations.
   */
  void addXorObjects() {
	  if (xorSelection == null) {
	  	xorOriginalObject = mouseObject;
	    xorSelection = createXorSelection();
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
   * This removes the temporary copy used during certain move operations.
   */
  void removeXorObjects() {
	  if (xorSelection != null) {
	    JGoListPosition pos = xorSelection.getFirstObjectPos();
      while (pos != null) {
	      removeObject(xorSelection.getObjectAtPos(pos));
	      pos = xorSelection.getNextObjectPosAtTop(pos);
      }
    	xorSelection = null;
			mouseObject = xorOriginalObject;
    	xorOriginalObject = null;
	  }
  }

  /**
   * This directly moves the objects of the given JGoSelection by dx and dy in document space,
   * moving each top level object only once; an object that isn't draggable, or whose layer
   * isn't modifiable, stays.
   */
  public void moveSelection(JGoSelection sel, int modifiers, int dx, int dy, int phase) {
    if (dx == 0 && dy == 0) return;

		Vector vecMovedUnselectedObjs = null;

  	JGoListPosition pos = sel.getFirstObjectPos();
    while (pos != null) {
       JGoObject obj = sel.getObjectAtPos(pos);
       pos = sel.getNextObjectPos(pos);

      if (obj.isDraggable() && (obj.getLayer() == null || obj.getLayer().isModifiable())) {
      	JGoObject topObj = obj.getTopLevelObject();
				// A selected part moves its whole top-level object, and each top-level object
				// moves only once even when several of its parts are selected.
				if (topObj != obj) {
					if (sel.isSelected(topObj) ||
						(vecMovedUnselectedObjs != null && vecMovedUnselectedObjs.contains(topObj))) {
						continue;
					}
					if (vecMovedUnselectedObjs == null) {
		  			vecMovedUnselectedObjs = new Vector();
					}
		  		vecMovedUnselectedObjs.add(topObj);
				}
		    topObj.setBoundingRect(
		        topObj.getLeft() + dx, topObj.getTop() + dy,
		        topObj.getWidth(), topObj.getHeight());
      }
    }
  }

  /**
   * This undoes any temporary movement of the selection and
   * aborts the current transaction.
   */
  public void doCancelMoveSelection(Point offset) {
		removeXorObjects();  // remove the temporary XOR shapes

    // put back the original objects
    if (mouseObject != null)
      moveSelection(getSelection(), 0,
          mouseDownPoint.x - offset.x - mouseObject.getLeft(),
          mouseDownPoint.y - offset.y - mouseObject.getTop(), 3);

    JGoDocument doc = getDocument();
    if (doc != null && doc.isModifiable()) {
  		doc.endTransaction(false); // cancel all the operations since the startTransaction
    }
  }


  //
  // Resizing, objects only, not selection handles
  //

  /**
   * Start resizing the object of the given handle.
   * @return whether resizing was started; false if the object's layer is not modifiable
   */
  protected boolean startResizing(JGoHandle handle, Point docPoint, Point viewPoint) {
    JGoObject obj = handle.getHandleFor();
    if (obj.getLayer() != null && !obj.getLayer().isModifiable()) return false;
    if (getDocument() != null) {
      getDocument().startTransaction();
    }

    mouseObject = obj;
    resizeHandleType = handle.getHandleType();

    // Only this object's handles are hidden while resizing.
    if (useSelectionHandles)
      getSelection().clearSelectionHandles(mouseObject);

    mouseMode = 5;

    // Phase 1 records the original bounds and the start point used by later phases and by
    // cancelling.
    handleResizing(null, viewPoint, docPoint, 1);
    return true;
  }

  /**
   * Do an interactive resize for the object of the current handle.
   * An object is resized only if it is resizable; the view shows the outline the object returns.
   * At the end of the resize it calls {@link JGoDocument#endTransaction}.
   *
   * @param g the Graphics the object may draw into; null, since the view paints the outline
   * @param phase sub-mode of resize; 1=begin, 2=resizing, 3=end
   */
  protected void handleResizing(Graphics2D g, Point viewPoint, Point docPoint, int phase) {
  	JGoObject obj = mouseObject;
  	if (obj == null || !obj.isResizable()) return;

  	Rectangle resizeOrigRectForDraw = null;
  	if (phase == 1) {
      Rectangle b = obj.getBoundingRect();
      resizeOriginalRect = new Rectangle(b.x, b.y, b.width, b.height);
      resizeStartPoint = new Point(docPoint.x, docPoint.y);
      resizeOrigRectForDraw = new Rectangle(b.x, b.y, b.width, b.height);
  	}

    Rectangle r = obj.handleResize(g, this, resizeOriginalRect, docPoint, resizeHandleType, phase, 0, 0);
    if (r != null) {
	  	if (resizeOrigRectForDraw != null) {
        r = resizeOrigRectForDraw;
	  	}
      convertDocToView(r);
      drawXORBox(g, r.x, r.y, r.x + r.width, r.y + r.height, phase);
    }

  	if (phase == 3 || mouseMode != 5) {
      if (getDocument() != null) {
        getDocument().endTransaction( getEditPresentationName(3) );
      }
  	}
  }

  /**
   * Handle cancelling an interactive resize.
   * The object is restored to the given rectangle and the transaction is aborted.
   */
  public void doCancelResize(Rectangle r) {
    if (mouseObject != null)
    	mouseObject.handleResize(null, this, r, resizeStartPoint, resizeHandleType, 2, 0, 0);
    drawXORBox(null, 0, 0, 0, 0, 3);

    if (mouseObject != null)
      mouseObject.setBoundingRect(r);

    if (getDocument() != null) {
      getDocument().endTransaction(false); // abort that Undo
    }
  }


  //
  //  Tool Tips
  //

  /**
   * Get the tool tip text for the given point in view coordinates: the first non-null
   * {@link JGoObject#getToolTipText} of the document object there and its parents.
   */
  public String getToolTipText(Point loc) {
    JGoObject obj = pickDocObject(viewToDocCoords(loc), false);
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
   */
  public void setEditControl(JGoTextEdit newEdit) {
    if (editControl != newEdit) {
      // Setting null removes the current edit control from the view.
      if (newEdit == null) {
        removeObject(editControl);
      }
      editControl = newEdit;
      if (editControl != null) {
        addObjectAtTail(editControl);
      }
    }
  }

  /** Get the editControl used by this view. */
  public JGoTextEdit getEditControl() { return editControl; }

  /** Answer whether there is an editControl. */
  public boolean isEditingTextControl() { return getEditControl() != null; }

  /**
   * End any text editing operation by calling the editControl's doEndEdit.
   */
  public void doEndEdit() {
    if (isEditingTextControl()) {
      getEditControl().doEndEdit();
    }
  }


  //
  // Multiple selection
  //

  /**
   * Create the default JGoSelection object for this view.
   */
  public JGoSelection createDefaultSelection() {
    return new JGoSelection(this);
  }

  /**
   * Returns the view's JGoSelection.
   */
  public JGoSelection getSelection() {
    return selection;
  }

  /**
   * Make the given object the selection, as done by {@link JGoSelection#selectObject}.
   */
  public JGoObject selectObject(JGoObject object) {
    return getSelection().selectObject(object);
  }

  /**
   * Extend the selection with every visible top-level object in the visible layers
   * that is selectable or that grabs or redirects selection.
   * Listeners hear hint 37 before and 38 after the run of selection changes.
   */
  public void selectAll()
  {
    fireUpdate(JGoViewEvent.SELECTION_STARTING, 0, null);
    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           pos = layer.getNextObjectPosAtTop(pos);
           if (obj.isVisible() && (obj.isSelectable()
                                   || obj.isGrabChildSelection()
                                   || obj.redirectSelection() != obj)) {
             getSelection().extendSelection(obj);
           }
        }
      }
      layer = getNextLayer(layer);
    }
    fireUpdate(JGoViewEvent.SELECTION_FINISHED, 0, null);
  }

  /**
   * Goes through all objects in all visible layers and adds each one that is
   * wholly contained in the given rectangle.
   * Listeners hear hint 37 before and 38 after the run of selection changes.
   */
  public void selectInBox(Rectangle r)
  {
    fireUpdate(JGoViewEvent.SELECTION_STARTING, 0, null);
    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           pos = layer.getNextObjectPosAtTop(pos);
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
    fireUpdate(JGoViewEvent.SELECTION_FINISHED, 0, null);
  }

  /**
   * Determine whether a rectangle contains another rectangle,
   * even touching the edges.  The outer rectangle must have a positive
   * width and height.
   */
  private boolean containsRect(Rectangle r1, Rectangle r2) {
    if (r1.width > 0 && r1.height > 0 && r2.width >= 0 && r2.height >= 0) {
	    return (r2.x >= r1.x && r2.y >= r1.y && (r2.x + r2.width) <= (r1.x + r1.width) &&
	            (r2.y + r2.height) <= (r1.y + r1.height));
    }
    return false;
  }


  //
  // Selection colors
  //

  /**
   * Get the primarySelectionColor, if any, or the defaultPrimarySelectionColor.
   */
  public RGB getPrimarySelectionColor() {
    if (primarySelectionColor == null)
      return getDefaultPrimarySelectionColor();
    return primarySelectionColor;
  }

  /**
   * Get the secondarySelectionColor, if any, or the defaultSecondarySelectionColor.
   */
  public RGB getSecondarySelectionColor() {
    if (secondarySelectionColor == null)
      return getDefaultSecondarySelectionColor();
    return secondarySelectionColor;
  }


  //
  // Links
  //

  /**
   * Determine whether a link may be made from fromPort to toPort.
   * Both ports must be in modifiable layers, and fromPort must accept the link.
   */
  public boolean validLink(JGoPort fromPort, JGoPort toPort) {
    return fromPort.getLayer() != null && fromPort.getLayer().isModifiable() &&
           toPort.getLayer() != null && toPort.getLayer().isModifiable() &&
            fromPort.validLink(toPort);
  }

  /** Check whether the port can be a valid source for a link. */
  public boolean validSourcePort(JGoPort port) {
    return port.getLayer() != null && port.getLayer().isModifiable()
           && port.isValidSource();
  }

  /** Check whether the port can be a valid destination for a link. */
  public boolean validDestinationPort(JGoPort port) {
    return port.getLayer() != null && port.getLayer().isModifiable()
           && port.isValidDestination();
  }

  /**
   * The range within which ports connect to the mouse; by default {@link #getDefaultPortGravity}.
   */
  public int getPortGravity() {
    return getDefaultPortGravity();
  }

  /**
   * This finds the nearest port marked as a valid link within {@link #getPortGravity}
   * of the given point, in the visible layers.
   * Nearest-ness is based upon the distance to a port's link point.
   */
  public JGoPort pickNearestPort(Point docLoc) {
    JGoPort bestPort = null;
    // The gravity is squared so distances can be compared without square roots.
    double bestDistance = getPortGravity(); bestDistance *= bestDistance;

    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        Point tempPos = new Point(0, 0);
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
               double distance = dx*dx+dy*dy;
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
   */
  protected JGoPort pickPort(Point docLoc) {
    // Only the topmost object counts, so a port covered by another object is not picked.
    JGoObject obj = pickDocObject(docLoc, false);
    if (obj instanceof JGoPort) {
      return (JGoPort)obj;
    }
    return null;
  }

  /**
   * Begin drawing a new link from or to the specified port.
   * {@link #newLink(JGoPort, JGoPort)} is called when the
   * mouse-up is received on a valid port.
   */
  public boolean startNewLink(JGoPort port, Point point) {
    boolean validFrom = validSourcePort(port);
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
      mouseMode = 3;
      tempLink = createTemporaryLinkForNewLink(linkStartPort, tempPort);
      updatePortValidity(true);
    } else {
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
   * This returns a new JGoPort located at the given point in document coordinates,
   * with no to-spot or from-spot, used as a temporary port when drawing a link.
   */
  protected JGoPort createTemporaryPortForNewLink(JGoPort port, Point point) {
    JGoPort p = new JGoPort();
    p.setLocation(point);
    p.setToSpot(JGoObject.NoSpot);
    p.setFromSpot(JGoObject.NoSpot);
    return p;
  }

  /**
   * This returns a new JGoLink used as a temporary link while drawing a new link.
   */
  protected JGoLink createTemporaryLinkForNewLink(JGoPort fromPort, JGoPort toPort) {
    return new JGoLink(fromPort, toPort);
  }

  /**
   * Create a link: a JGoLink in the document's default layer; then end the transaction.
   * This does nothing if the document is null.
   */
  public void newLink(JGoPort fromPort, JGoPort toPort) {
    JGoDocument doc = getDocument();
    if (doc == null) return;

    JGoLink newLink = new JGoLink(fromPort, toPort);

    JGoLayer defaultLayer = doc.getDefaultLayer();
    defaultLayer.addObjectAtTail(newLink);
    fireUpdate(JGoViewEvent.LINK_CREATED, 0, newLink);

    doc.endTransaction(getEditPresentationName(4));
  }

  /**
   * Called when drawing a new link did not end at a valid port.
   * The default behavior aborts the transaction.
   */
  protected void noNewLink(JGoPort fromPort, JGoPort toPort) {
    if (getDocument() != null) {
      getDocument().endTransaction(false); // abort that Undo
    }
  }

  /**
   * Reconnect the given link to the given ports and end the transaction.
   */
  public void reLink(JGoLink link, JGoPort fromPort, JGoPort toPort) {
    link.setFromPort(fromPort);
    link.setToPort(toPort);
    if (getDocument() != null) {
      getDocument().endTransaction( getEditPresentationName(5) );
    }
  }

  /**
   * Called when re-linking did not end at a valid port.
   * The default behavior removes the link from its layer and aborts the transaction.
   */
  protected void noReLink(JGoLink link, JGoPort fromPort, JGoPort toPort) {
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
   */
  private void updatePortValidity(boolean forFrom) {
    JGoLayer layer = getFirstLayer();
    while (layer != null) {
      if (layer.isVisible()) {
        JGoListPosition pos = layer.getFirstObjectPos();
        while (pos != null) {
           JGoObject obj = layer.getObjectAtPos(pos);
           pos = layer.getNextObjectPos(pos);
           if (obj instanceof JGoPort) {
             JGoPort port = (JGoPort)obj;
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
    JGoDocument doc = getDocument();
    if (doc != null && doc.getUndoManager() != null)
      return doc.getUndoManager().getViewEditPresentationName(action);
    return null;
  }


  /**
   * Print the document through the SWT print dialog; a cancelled dialog prints nothing.
   * The document is printed at one unit per 1/72 inch within half-inch margins, on as many
   * pages as it takes, row by row: the background decoration and the document's objects.
   */
  public void print() {
    PrinterData data = new PrintDialog(getShell(), SWT.NONE).open();
    if (data == null || getDocument() == null) return;
    Printer printer = new Printer(data);
    try {
      Rectangle b = getDocument().computeBounds();
      int left = isIncludingNegativeCoords() ? Math.min(b.x, 0) : 0;
      int top = isIncludingNegativeCoords() ? Math.min(b.y, 0) : 0;
      double scale = printer.getDPI().x / 72.0;
      int margin = printer.getDPI().x / 2;
      Rectangle page = printer.getClientArea();
      int pagew = (int)((page.width - 2*margin) / scale), pageh = (int)((page.height - 2*margin) / scale);
      int across = Math.max(1, (b.x + b.width - left + pagew - 1) / pagew);
      int down = Math.max(1, (b.y + b.height - top + pageh - 1) / pageh);
      if (!printer.startJob("JGo")) return;
      GC gc = new GC(printer);
      for (int i = 0; i < across*down; i++) {
        // only the pages chosen in the dialog, counted from 1
        if (data.scope == PrinterData.PAGE_RANGE && (i + 1 < data.startPage || i + 1 > data.endPage))
          continue;
        Rectangle r = new Rectangle(left + (i % across)*pagew, top + (i / across)*pageh, pagew, pageh);
        printer.startPage();
        // the page is painted as the view paints, into an image of the printer's dots: SWT on GTK
        // scales shapes under a printer GC's Transform by 72/dpi twice, and its texts and clipping otherwise
        Image image = new Image(getDisplay(), (int)(pagew*scale), (int)(pageh*scale));
        GC igc = new GC(image);
        Transform t = new Transform(getDisplay());
        t.scale((float)scale, (float)scale);
        t.translate(-r.x, -r.y);
        igc.setTransform(t);
        igc.setAntialias(SWT.ON);
        Graphics2D g = new Graphics2D(igc, getDisplay(), r);
        paintBackgroundDecoration(g, r);
        paintDocumentObjects(g, r);
        t.dispose();
        igc.dispose();
        gc.drawImage(image, margin, margin);
        image.dispose();
        printer.endPage();
      }
      gc.dispose();
      printer.endJob();
    } finally {
      printer.dispose();
    }
  }

  //
  // Selection with a Clipboard object
  //

  /**
   * Copy the selection to the clipboard.
   * This calls startTransaction() and endTransaction().
   */
  public void copy() {
    JGoDocument doc = getDocument();
    if (doc != null) doc.startTransaction();

    copyToClipboard();

    if (doc != null) {
      doc.endTransaction( getEditPresentationName(8) );
    }
  }

  /**
   * Copy the selection into a new document of the same class and put it on the clipboard.
   */
  public void copyToClipboard() {
    JGoDocument doc = getDocument();
    if (doc != null) {
      try {
        // Copying needs the document class to have an accessible no-argument constructor; any
        // failure is printed and the clipboard is left as it was.
        JGoDocument newDoc = (JGoDocument)doc.getClass().getDeclaredConstructor().newInstance();
        newDoc.copyPropertiesFrom(doc);
		    newDoc.copyFromCollection(getSelection());
        clipboard = newDoc;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Copy the selection to the clipboard and then delete it.
   * This calls startTransaction() and endTransaction().
   */
  public void cut() {
    JGoDocument doc = getDocument();
    if (doc != null) doc.startTransaction();
    copy();
    deleteSelection();
    if (doc != null) {
      doc.endTransaction( getEditPresentationName(9) );
    }
  }

  /**
   * Simply deletes all the selected objects whose layers are modifiable.
   * This calls startTransaction() and endTransaction().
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
      if (obj.getLayer() != null && !obj.getLayer().isModifiable()) {
        pos = sel.getNextObjectPos(pos);
      } else {
        sel.clearSelection(obj);
        // Deleting a selected part removes its whole top-level object.
        if (obj.getParent() != null) {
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
   * Paste the objects on the clipboard into the JGoDocument.
   */
  public void paste() {
    JGoDocument doc = getDocument();
    if (doc != null) doc.startTransaction();

    pasteFromClipboard();

    if (doc != null) {
      doc.endTransaction( getEditPresentationName(10) );
    }
  }

  /**
   * Copy the objects from the clipboard into the JGoDocument,
   * if the document's default layer is modifiable.
   *
   * @return the copy environment, or null if nothing was pasted
   */
  public JGoCopyEnvironment pasteFromClipboard() {
    JGoDocument doc = getDocument();
    if (clipboard != null && doc != null && doc.getDefaultLayer().isModifiable())
      return doc.copyFromCollection(clipboard);
    return null;
  }


  // ------------------- dragging objects into another view

  /**
   * Enable dragging the selection out of this view into another JGoView, which then
   * gets copies of it (see {@link #drop}). This is called by the constructor.
   */
  public void initializeDragDropHandling() {
    dragDropEnabled = true;
  }

  /**
   * Turn dragging objects between views on and off.
   */
  public void setDragDropEnabled(boolean turnOn) {
    dragDropEnabled = turnOn;
  }

  /**
   * Returns whether objects can be dragged out of or into this view.
   */
  public boolean isDragDropEnabled() {
    return dragDropEnabled;
  }

  /**
   * The objects of the collection were dragged from another view and let go at the given
   * point of this view: copy them into the document as one transaction.
   */
  public void drop(JGoObjectSimpleCollection coll, Point viewPoint) {
    JGoDocument doc = getDocument();
    if (doc != null && doc.getDefaultLayer().isModifiable()) {
      doc.startTransaction();
      if (doDrop(coll, viewPoint, null)) {
        doc.endTransaction( getEditPresentationName(6) );
      } else {
        doc.endTransaction(false); // abort that Undo
      }
    }
  }

  /**
   * Handle a drop onto this view.
   * The default behavior copies the dropped objects into the document,
   * positioned so that the first object is at the drop point.
   *
   * @return Whether the drop was accepted.
   */
  public boolean doDrop(JGoObjectSimpleCollection coll, Point viewPoint, JGoCopyEnvironment ce) {
    JGoListPosition pos = coll.getFirstObjectPos();
    if (pos == null) return false;
    JGoObject dispObj = coll.getObjectAtPos(pos);
    Point pt = dispObj.getLocation();
    Point dropAt = viewToDocCoords(viewPoint);
    getDocument().copyFromCollection(coll, new Point(dropAt.x - pt.x, dropAt.y - pt.y), ce);
    return true;
  }


  /** Outline a rectangle, given in the graphics context's coordinates, in dark gray. */
  protected void drawXORRect(GC gc, int x, int y, int w, int h) {
    gc.setForeground(new Color(JGoPen.darkGray.getColor()));
    gc.setLineWidth(1);
    gc.drawRectangle(x, y, w, h);
  }

  /**
   * Replace the outline shown over the view, if any, by the one between the two given
   * points, in view coordinates; phase 3 only takes the outline away.
   */
  protected void drawXORBox(Graphics2D g, int x1, int y1, int x2, int y2, int phase) {
    if (xorBoxDrawn) {
      updateView(new Rectangle(xorBox.x - 1, xorBox.y - 1, xorBox.width + 2, xorBox.height + 2));
      xorBoxDrawn = false;
    }
    if (phase != 3) {
      xorBox.x = Math.min(x1, x2);
      xorBox.y = Math.min(y1, y2);
      xorBox.width = Math.abs(x1 - x2);
      xorBox.height = Math.abs(y1 - y2);
      updateView(new Rectangle(xorBox.x - 1, xorBox.y - 1, xorBox.width + 2, xorBox.height + 2));
      xorBoxDrawn = true;
    }
  }

  protected JGoHandle pickHandle(Point docPoint) {
    JGoObject obj = pickObject(docPoint, true);
    if (obj instanceof JGoHandle) {
      return (JGoHandle)obj;
    }
    return null;
  }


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
    if (obj == null) return null;
    if (obj.getParent() != null) return null;
    if (obj.getLayer() != null) return null;
    if (obj.getView() != null) {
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
    if (obj == null) return null;
    if (obj.getParent() != null) return null;
    if (obj.getLayer() != null) return null;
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
    if (obj.getParent() != null)
      return null;
    if (obj.getLayer() != null) return null;
    if (obj.getView() != null) {
      if (obj.getView() != this) return null;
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
    if (obj.getParent() != null)
      return null;
    if (obj.getLayer() != null) return null;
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
    if (obj.getView() != this) return;
    JGoObjectCollection parent = obj.getParent();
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
    if (ret != null) ret.setView(null);
    return ret;
  }

  /** Get the position of the first object in this view. */
  public JGoListPosition getFirstObjectPos() {
    return myObjects.getFirstObjectPos();
  }

  /** Get the position of the last object in this view. */
  public JGoListPosition getLastObjectPos() {
    return myObjects.getLastObjectPos();
  }

  /**
   * Get the position of the next object in this view, descending into collections.
   */
  public JGoListPosition getNextObjectPos(JGoListPosition pos) {
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    if (obj instanceof JGoObjectCollection &&
        !((JGoObjectCollection)obj).isEmpty()) {
      return ((JGoObjectCollection)obj).getFirstObjectPos();
    }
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
   */
  public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) {
    if (pos == null) return null;
    JGoObject obj = pos.obj;
    while (obj.getParent() != null) {
      pos = obj.getParent().getObjectPos();
      obj = obj.getParent();
    }
    return pos.next;  // next top-level object
  }

  public JGoListPosition getPrevObjectPos(JGoListPosition pos) {
    return myObjects.getPrevObjectPos(pos);
  }

  public JGoObject getObjectAtPos(JGoListPosition pos) {
    return myObjects.getObjectAtPos(pos);
  }

  public JGoListPosition findObject(JGoObject o) {
    return myObjects.findObject(o);
  }
}
