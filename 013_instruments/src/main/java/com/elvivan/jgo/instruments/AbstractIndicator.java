package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoActionObject;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoView;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * An AbstractIndicator is not meant to be instantiated by itself;
 * subclasses define its appearance.
 * An indicator object can represent a value graphically.
 * A value can be set via setValue(). A getScale() object
 * indicates the range of values, and how they are calibrated.
 * <br>
 * An indicator can be "action enabled".
 * When the user manipulates it, the indicator's value is changed
 * according to the point's position on the scale.
 * Changing the indicator's value will modify the document.
 * <br>
 * A "partner" object can be associated with the indicator object.
 */
public abstract class AbstractIndicator extends JGoDrawable implements JGoActionObject {

  //
  // change values
  //

  /** A change value. {@link #getValue} reports the original setting. */
  public static final int ChangedValue = 13300;

  /** A change value. {@link #getScale} report the original setting. */
  public static final int ChangedScale = 13301;

  /** A change value. {@link #isQuantized} reports the original setting. */
  public static final int ChangedQuantized = 13302;

  /** A change value. {@link #getQuantizeBase} reports the original setting. */
  public static final int ChangedQuantBase = 13303;

  /** A change value. {@link #getQuantizeUnit} reports the original setting. */
  public static final int ChangedQuantUnit = 13304;

  /** A change value. {@link #isActionEnabled} reports the original setting. */
  public static final int ChangedActionEnabled = 13305;


  //
  // constructor and static methods
  //

  /** This constructor should not be called directly by your subclass. */
  protected AbstractIndicator() {
    super();
    // By default, indicators cannot be selected and are filled in red.
    setSelectable(false);
    setBrush(JGoBrush.red);
  }


  /** Make a copy of the state of this object,
    * but only a shallow copy - approximately equivalent
    * to calling <code>super.copyObject()</code>,
    * but also within this object
    * just referring to the getScale() object, not copying it.
    * Please review {@link com.elvivan.jgo.JGoObject#copyObject}
    * for important details and assumptions about subclassing.
    */
  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    AbstractIndicator obj = (AbstractIndicator)(super.copyObject(env));
    // The copy refers to whatever the copy environment maps the original scale to, rather than a
    // new scale made here.
    obj.myScale = (GraduatedScale)env.get(myScale);
    // Fields are assigned directly, so no change notifications fire on the copy. myPartner and
    // myPath are not copied here.
    obj.myValue = myValue;
    obj.isQuantized = isQuantized;
    obj.myQuantBase = myQuantBase;
    obj.myQuantUnit = myQuantUnit;
    obj.myActionEnabled = myActionEnabled;
    obj.isActivated = isActivated;
    return obj;
  }


  //
  // logical properties
  //

  /** The value displayed by this indicator.  The initial value is zero. */
  private double myValue = 0.0;

  /** Get the numeric value displayed by this indicator.
    */
  public double getValue() { return myValue; }

  /** Set the value to be displayed, after clamping it to the legal range of the scale.
    * Changing this value will generate a {@link #ChangedValue} change,
    * after potentially "quantizing" the value so that only some values are actually allowed.
    */
  public void setValue(double val)
  {
    double oldval = myValue;
    // The comparison is made after validation, so requesting an out-of-range value that clamps to
    // the current value changes nothing and fires no change.
    double newval = validValue(val);
    if (oldval != newval) {
      myValue = newval;
      // The path is discarded before update so that any repaint it triggers rebuilds the path for
      // the new value.
      resetPath();
      // The old value is kept for undo. The new value is read back later by copyNewValueForRedo.
      update(ChangedValue, 0,
             new Double(oldval));
    }
  }


  /** Any Graduated scale associated with the indicator.
    * The initial value is null.
    */
  private GraduatedScale myScale = null;

  /** Get the scale associated with this indicator. */
  public GraduatedScale getScale() { return myScale; }

  /** Set the scale to associate with this indicator.
    */
  public void setScale(GraduatedScale scale) {
    GraduatedScale oldval = myScale;
    if (oldval != scale) {
      myScale = scale;
      resetPath();
      // The current value is not re-clamped here. Only later setValue calls use the new scale's
      // range.
      update(ChangedScale, 0, oldval);
    }
  }


  
  /** A routine that takes any requested numeric value
    * and modifies it so that it is acceptable to this indicator.
    * This replaces the requested value with the current scale's maximum,
    * if it is too large, with the current scale's minimum if it is too small.
    * And then it also "quantizes" the value.
    * @see #setValue(double)
    */
  public double validValue(double val)
  {
    GraduatedScale scale = getScale();
    // Without a scale the value is neither clamped nor quantized, even when isQuantized() is true.
    if (scale == null) return val;  // allow non-scale range if never had a scale
    if (val > scale.getMaximum()) {
      val = scale.getMaximum();
    }
    else if (val < scale.getMinimum()) {
      val = scale.getMinimum();
    }
    // Clamping comes first, and quantizeValue then corrects any rounding that leaves the range.
    return quantizeValue(val);
  }
  

  /** If isQuantized is false, setValue uses the exact specified value (clamped to be within the scale's range),
    * otherwise the specified value is quantized (using the quantize base and unit),
    * and it is then adjusted, if necessary,
    * to be legal on the given scale.
    * @see #quantizeValue
    */
  private boolean isQuantized = false;
  
  /** When an indicator is "quantized", the set of allowed values
    * starts at "quantize base" and enumerates values at increments
    * of the "quantize unit".
    * @see #getQuantizeUnit
    */
  private double myQuantBase = 0.0;

  /** When an indicator is "quantized", the set of allowed values
    * starts at "quantize base" and enumerates values at increments
    * of the "quantize unit".
    * Here you specify what is the increment, separately from where
    * the quantization starts.
    * @see #getQuantizeBase
    */
  private double myQuantUnit = 1.0;
  
  /** If false (the default), ignores "quantize base" and "quantize unit".
    * @see #isQuantized
    */
  public boolean isQuantized() { return isQuantized; }

  /** Set whether the "quantize base" and "quantize unit" will be used
    * to produce a "quantized" value.
    */
  public void setQuantized(boolean newval) {
    boolean oldval = isQuantized;
    if (oldval != newval) {
      isQuantized = newval;
      // The previous boolean travels in the int argument as 1 or 0, to match getValueBoolean in
      // changeValue.
      update(ChangedQuantized, oldval ? 1 : 0, null);
    }
  }

  /** Get the beginning of the quantize range, relative to the scale.
    * The default quantize base value is 0.0.
    */
  public double getQuantizeBase() { return myQuantBase; }

  /** Set the beginning of the quantize range, relative to the scale.
    */
  public void setQuantizeBase(double newval) {
    double oldval = myQuantBase;
    if (oldval != newval) {
      // Changing the base or unit does not requantize the current value, and it does not reset the
      // path.
      myQuantBase = newval;
      update(ChangedQuantBase, 0, new Double(oldval));
    }
  }

  /** Get the increment of an allowed value in the quantize range.
    * The default quantize unit value is 1.0.
    */
  public double getQuantizeUnit() { return myQuantUnit; }

  /** Set the increment of an allowed value in the quantize range.
    */
  public void setQuantizeUnit(double newval) {
    double oldval = myQuantUnit;
    if (oldval != newval) {
      myQuantUnit = newval;
      update(ChangedQuantUnit, 0, new Double(oldval));
    }
  }


  /** Adjust a value to be "quantized", which may be a no-op.
    * If not isQuantized() or if the
    * specified value is already quantized, simply returns the specified value.
    * Otherwise returns the nearest allowed value, rounding halfway values up,
    * moved back by one unit if that leaves the scale's range.
    */
  // returns val, quantized to sequence of valid values, each unit larger than the last.
  // The first valid value is the base.
  public double quantizeValue(double val) {
    if (!isQuantized()) return val;
    // Java's % on doubles keeps the sign of the dividend, so the remainder lies in (-unit, unit).
    // For example, with base 0 and unit 1, a value of 2.6 gives 0.6, and a value of -0.3 gives
    // -0.3.
    double units = (val - getQuantizeBase()) % getQuantizeUnit();
    // the remainder is negative for values below the base
    if (units < 0.0) {
      // This shifts a negative remainder into [0, unit). For example, -0.3 becomes 0.7, which then
      // rounds -0.3 up to 0.0.
      units += getQuantizeUnit();
    }
    if (units != 0.0) {
      // A remainder of exactly half a unit rounds up. For example, with base 0 and unit 1, 2.5
      // becomes 3.0 and 2.4 becomes 2.0.
      if (units >= getQuantizeUnit()/2.0) {
        val = (val - units) + getQuantizeUnit();
      } else {
        val = val - units;
      }
      //if the value is out of range again, correct it by 1 unit
      GraduatedScale scale = getScale();
      // Rounding can step past a scale limit, so the result is moved back by one unit, and only
      // once. For example, with a maximum of 10 and unit 4, 10 rounds to 12 and is then set to 8.
      // Without a scale, no correction is made.
      if (scale != null) {
        if (val > scale.getMaximum()) {
          val -= getQuantizeUnit();
        } else if ( val < scale.getMinimum() ) {
          val += getQuantizeUnit();
        }
      }
    }
    return val;
  }


  /** This flag indicates whether the indicator has an interactive action associated with it.
    * The default value is false.
    * @see com.elvivan.jgo.JGoActionObject
    */
  private boolean myActionEnabled = false;

  /** Get whether this indicator has an interactive action associated with it. */
  public boolean isActionEnabled() { return myActionEnabled; }

  /** Set whether this indicator has an interactive action associated with it. */
  public void setActionEnabled(boolean enable) {
    boolean b = myActionEnabled;
    if (b != enable) {
      myActionEnabled = enable;
      update(ChangedActionEnabled, b ? 1 : 0, null);
    }
  }

  /** Only needed if implementing the {@link com.elvivan.jgo.JGoActionObject} interface.
    */
  private boolean isActivated = false;

  /** Only needed if implementing the {@link com.elvivan.jgo.JGoActionObject} interface.
    * Get whether the indicator has been activated.
    */
  public boolean isActionActivated() { return isActivated; }

  /** Only needed if implementing the {@link com.elvivan.jgo.JGoActionObject} interface.
    * Set whether the indicator has been activated.
    */
  public void setActionActivated(boolean activate) {
    // The value is captured only when activating, and deactivating keeps it. onAction and
    // onActionCancelled both restore to this value.
    isActivated = activate;
    if (isActivated) { // remember the value if activating
      myOriginalValue = getValue();
    }
  }

  /** Implements {@link com.elvivan.jgo.JGoActionObject#onActionAdjusted}.
    * Set the value to the appropriate value based on the point's relationship to the scale.
    * @see #setValue
    */
  public void onActionAdjusted(JGoView view, int modifiers, Point viewPt, Point docPt, int clickCount) {
    // Dragging adjusts the value only while bit 0x10 of the modifiers is set and a scale exists,
    // because getValueForPoint needs the scale.
    if ((modifiers & 0x10) != 0 && getScale() != null) {
      // Intermediate drag values are kept out of the undo manager. The previous skip setting is
      // restored afterward, not simply turned off.
      boolean skipsUndo = isSkipsUndoManager();
      setSkipsUndoManager(true);
      setValue(getValueForPoint(docPt));
      setSkipsUndoManager(skipsUndo);
    }
  }

  /** Implements {@link com.elvivan.jgo.JGoActionObject#onAction}.
    * Calls {@link #setValue} with the value corresponding to the document point.
    */
  public void onAction(JGoView view, int modifiers, Point viewPt, Point docPt) {
    // When dragging has already set the value to newval, setValue(newval) would be a no-op and
    // record no undoable change. So the original value is first restored outside the undo manager,
    // and the transaction below then records a change from the original value.
    double newval = getValueForPoint(docPt);
    if (getValue() == validValue(newval)) {
      boolean skipsUndo = isSkipsUndoManager();
      setSkipsUndoManager(true);
      setValue(myOriginalValue);
      setSkipsUndoManager(skipsUndo);
    }
    // With a null view, the value is still set, but without a named transaction.
    if (view != null) view.getDocument().startTransaction();
    setValue(newval);
    if (view != null) view.getDocument().endTransaction("adjusted value");
  }

  /** Implements {@link com.elvivan.jgo.JGoActionObject#onActionCancelled}.
    * Restores the value that existed before the user started adjusting the action handle.
    */
  public void onActionCancelled(JGoView view) {
    boolean skipsUndo = isSkipsUndoManager();
    // No undo record is needed, because the drag values were never recorded either.
    setSkipsUndoManager(true);
    setValue(myOriginalValue);
    setSkipsUndoManager(skipsUndo);
  }

  /** The value of the handle when the adjusting started.  Used in onActionCanceled. */
  private double myOriginalValue = 0.0;

  /** Compute the value corresponding to a particular document point.
    * Override this if the indicator uses something other than a "graduated scale".
    * By default this simply calls <code>getScale().getValueAtPoint()</code>.
    * The returned valued can be validated via <code>validValue(double)</code>.
    * @see #getValue
    * @see #setValue
    */
  public double getValueForPoint(Point docPt) {
    // This requires a non-null scale. onAction calls it without checking for one.
    return getScale().getValueAtPoint(new Point2D.Float(docPt.x, docPt.y));
  }

  /** If some object in the view is action-enabled, set the cursor appropriately.
    */
  public boolean doUncapturedMouseMove(int modifiers, Point dc, Point vc, JGoView view) {
    if (isActionEnabled()) {
      view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    return true;
  }

  /**
   * An object associated with this indicator as its "partner".
   */
  private transient JGoObject myPartner = null;

  /**
   * Set the object that this indicator interacts with.
   * The default partner is null.
   * @see #getPartner
   */
  public void setPartner(JGoObject partner) { myPartner = partner; }

  /**
   * Get the object that this indicator interacts with.
   * The default partner is null.
   * @see #setPartner
   */
  public JGoObject getPartner() { return myPartner; }


  //
  // Related to the visual appearance of the indicator
  //

  /**
   * Any change in geometry invalidates the cached path.
   */
  protected void geometryChange(Rectangle prevRect) {
    super.geometryChange(prevRect);
    resetPath();
  }

  /**
   * A convenience routine for overriding this shape,
   * filling in the path given, leaving it up to the base class to
   * construct and cache the GeneralPath objects.
   * The default implementation does nothing, making the empty shape.
   */
  protected void computePath(GeneralPath path)
  {
  }

  // Cached path, rebuilt on demand by getPath.
  private transient GeneralPath myPath = null;

  /**
   * Returns the cached path, building it with <code>makePath</code> when needed.
   * The path controls both the painting and the bounds expansion.
   */
  public GeneralPath getPath() {
    // Every change that affects the shape must call resetPath, or the stale path keeps being
    // painted and used for bounds.
    if (myPath == null) {
      myPath = makePath();
    }
    return myPath;
  }

  /**
   * Discards the cached path, so that the next call to <code>getPath</code>
   * builds a new one.
   */
  protected void resetPath() {
    myPath = null;
  }

  /**
   * Creates and returns a new GeneralPath object
   * filled in by calling the <code>computePath</code> method.
   * This does not store the new path.
   */
  public GeneralPath makePath() {
    GeneralPath g = new GeneralPath();
    computePath(g);
    return g;
  }

  /**
   * Draws the path with this object's pen and brush.
   */
  public void paint(Graphics2D g, JGoView view) {
    GeneralPath path = getPath();
    drawPath(g, getPen(), getBrush(), path);
  }

  /**
   * {@inheritDoc}
   * Also grows the rectangle by the size of the path's bounds.
   */
  public void expandRectByPenWidth(Rectangle r) {
    super.expandRectByPenWidth(r);
    // The rectangle grows by the path's own width and height, not just by the pen width.
    Rectangle b = getPath().getBounds();
    growRect(r, b.width, b.height);
  }


  //
  // operations
  //

  /**
   * The routines that store the new values into an edit object
   * are overridden to include new change values.
   */
  public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
    switch (edit.getFlags()) {
      case ChangedValue:
        edit.setNewValueDouble(getValue());
        return;
      case ChangedScale:
        edit.setNewValue(getScale());
        return;
      case ChangedQuantized:
        edit.setNewValueBoolean(isQuantized());
        return;
      case ChangedQuantBase:
        edit.setNewValueDouble(getQuantizeBase());
        return;
      case ChangedQuantUnit:
        edit.setNewValueDouble(getQuantizeUnit());
        return;
      case ChangedActionEnabled:
        edit.setNewValueBoolean(isActionEnabled());
        return;
    }
    // Flags this class does not own are passed to the superclass.
    super.copyNewValueForRedo(edit);
  }

  /**
   * The change method is overridden to apply the indicator's own change values.
   * This routine can be used both to perform an "undo" or a "redo".
   */
  public void changeValue(JGoDocumentChangedEdit edit, boolean undo) {
    switch (edit.getFlags()) {
      case ChangedGeometry:
        // ChangedGeometry is handled by the superclass; the cached path must be rebuilt too
        super.changeValue(edit, undo);
        resetPath();
        return;
      case ChangedValue:
        // Undo and redo go through the public setters. This means the restored value is validated
        // again against the scale current at that moment.
        setValue(edit.getValueDouble(undo));
        return;
      case ChangedScale:
        setScale((GraduatedScale)(edit.getValue(undo)));
        return;
      case ChangedQuantized:
        setQuantized(edit.getValueBoolean(undo));
        return;
      case ChangedQuantBase:
        setQuantizeBase(edit.getValueDouble(undo));
        return;
      case ChangedQuantUnit:
        setQuantizeUnit(edit.getValueDouble(undo));
        return;
      case ChangedActionEnabled:
        setActionEnabled(edit.getValueBoolean(undo));
        return;
    }
    // Unknown flags are passed on to the superclass.
    super.changeValue(edit, undo);
  }

  // persist the indicator's properties and a reference to its scale

  public void SVGWriteObject(DomDoc doc, DomElement parent){
    if (doc.JGoXMLOutputEnabled()) {
      DomElement ele = doc.createJGoClassElement("com.elvivan.jgo.instruments.AbstractIndicator", parent);
      ele.setAttribute("value",Double.toString(myValue));
      ele.setAttribute("isquantized",isQuantized?"true":"false");
      ele.setAttribute("quantbase",Double.toString(myQuantBase));
      ele.setAttribute("quantunit",Double.toString(myQuantUnit));
      ele.setAttribute("isactionenabled",myActionEnabled?"true":"false");
      ele.setAttribute("isactivated",isActivated?"true":"false");
      // The scale is written only as a reference. It is resolved on read through
      // registerReferencingObject and SVGUpdateReference.
      if (myScale != null) doc.registerReferencingNode(ele,"scale",myScale);
    }
    if (doc.SVGOutputEnabled()) {
      generateSVGOutput(doc, parent);
    }
    // The superclass element is written after this class's element, and SVGReadObject relies on
    // that order by reading the superclass from the next sibling element.
    super.SVGWriteObject(doc, parent);
  }

  /**
   *  This is declared public so that you can use it in your custom object.
   */
  public void generateSVGOutput(DomDoc doc, DomElement parent){
    DomElement pathelt = doc.createElement("path");
    SVGAddPathArgs(pathelt,getPath());
    SVGWriteAttributes(pathelt);
    parent.appendChild(pathelt);
  }



  // read the indicator's properties and register the reference to its scale

  public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement root, DomElement ele){
    if (ele != null) {
      // Fields are set directly, so no change notifications fire and the scale is left unresolved
      // until SVGUpdateReference runs.
      myValue = Double.parseDouble(ele.getAttribute("value"));
      isQuantized = ele.getAttribute("isquantized").equals("true");
      myQuantBase = Double.parseDouble(ele.getAttribute("quantbase"));
      myQuantUnit = Double.parseDouble(ele.getAttribute("quantunit"));
      myActionEnabled = ele.getAttribute("isactionenabled").equals("true");
      isActivated = ele.getAttribute("isactivated").equals("true");
      doc.registerReferencingObject(this,"scale",ele.getAttribute("scale"));
      // The superclass's state is read from the element that follows this one, matching the order
      // used by SVGWriteObject.
      super.SVGReadObject(doc, jdoc, root, ele.getNextSiblingJGoClassElement());
    }
    return root.getNextSibling();
  }

  // want to add reference to myScale object:
  public void SVGUpdateReference(String attName, Object refObject){
    super.SVGUpdateReference(attName, refObject);
    // Going through setScale resets the cached path and records a ChangedScale change.
    if (attName.equals("scale")) setScale(((GraduatedScale)(refObject)));
    // nudge the top-level object's location back and forth to force a refresh
    Point changed = getTopLevelObject().getLocation();
    changed.x++;
    changed.y++;
    getTopLevelObject().setLocation(changed);
    changed.x--;
    changed.y--;
    getTopLevelObject().setLocation(changed);
  }


}
