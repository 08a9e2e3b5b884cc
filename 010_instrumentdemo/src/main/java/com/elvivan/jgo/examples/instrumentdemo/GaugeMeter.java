package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleElliptical;
import com.elvivan.jgo.instruments.IndicatorBar;
import com.elvivan.jgo.instruments.IndicatorBarElliptical;
import com.elvivan.jgo.instruments.IndicatorNeedle;
import com.elvivan.jgo.instruments.Meter;
import com.elvivan.jgo.instruments.Phase;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
  This meter is similar to the base type Meter in that it has scale,
  indicator, and label Effective Objects.
  However, it also has a gauge, which is currently a
  colored bar.
*/
public class GaugeMeter extends Meter
{
  /**
   * Creates an empty meter; the parts are added by initialize.
   */
  public GaugeMeter()
  {
    super();
  }


//******************* Initialization *************************************

  /**
  * This simply adds the "coloredbar" to the JGoArea,
  * after adding the default scale and indicator.
  */
  public void initialize()
  {
      // The superclass builds the scale and indicator first, so getScale() below is already set.
      super.initialize();
      // Override "Meter" initial Insets.  Label will be centered in new inset.
      int paddingBottom = 30;
      if (getLabel() != null)
        paddingBottom += getLabel().getHeight();
      // Insets takes top, left, bottom, right, so the margin enlarged by the label height is the
      // bottom one.
      setInsets(new Insets(30,30,paddingBottom,30));

      // The gauge goes before the scale in the child list, so it is painted first and lies under
      // the scale. Without a scale it is appended at the tail.
      myGauge = createGauge();
      JGoListPosition scalePos = findObject(getScale());
      if (scalePos != null)
        insertObjectBefore(scalePos, myGauge);
      else
        addObjectAtTail(myGauge);
      // objects may be out of place, so call layoutChildren
      layoutChildren(null);
  }

  /**
   * Builds a 320 degree arc starting at 110 degrees, leaving a 40 degree gap.
   */
  protected AbstractGraduatedScale createScale()
  {
      // Override default scale with simple elliptical scale.
      GraduatedScaleElliptical sc = new GraduatedScaleElliptical();
      sc.setStartAngle(110.f);
      sc.setSweepAngle(320.f);
      sc.setTickUnit(2.f);
      sc.setTickMajorFrequency(10);
      sc.setTickLengthLeft(.1f);
      sc.setTickLengthRight(10.f);
      sc.setLabelDistance(10);
      return sc;
  }

  protected AbstractIndicator createIndicator()
  {
      // Override default indicator with an red indicator needle
      IndicatorNeedle need = new IndicatorNeedle();
      need.setActionEnabled(true);
      // Half the scale height acts as a radius. This needs the scale to exist already;
      // layoutChildren may reset the length later.
      need.setLength(getScale().getHeight()/2);
      need.setStyle(IndicatorNeedle.StyleKite);
      need.setThickness(20.f);
      need.setBrush(JGoBrush.red);
      return need;
  }

  /**
   * Builds an elliptical bar tied to the current scale, so the scale must already exist.
   */
  protected IndicatorBar createGauge()
  {
      //create a default IndicatorBar
      IndicatorBarElliptical bar = new IndicatorBarElliptical();
      bar.setThickness(20.f);
      // Green covers 0 to 75 and yellow covers 75 to 90.
      bar.addPhase(new Phase(0.f, 75.f, Color.green));
      bar.addPhase(new Phase(75.f, 90.f, Color.yellow));
      bar.setScale(getScale());
      // The value is set to the scale maximum, so the bar always spans the whole scale and acts as
      // a fixed backdrop.
      bar.setValue(bar.getScale().getMaximum());
      return bar;
  }

  /**
   The current IndicatorBar.
   */
  public IndicatorBar getGauge() { return myGauge; }
  /**
   * Swaps the gauge child and records the old one under ChangedGauge for undo. Setting the same
   * object does nothing and records nothing.
   */
  public void setGauge(IndicatorBar value)
  {
      IndicatorBar oldValue = myGauge;
      if (oldValue != value)
      {
          if (oldValue != null)
            removeObject(oldValue);
          myGauge = value;
          if (value != null)
          {
            JGoListPosition scalePos = findObject(getScale());
            if (scalePos != null)
              insertObjectBefore(scalePos, value);
            else
              addObjectAtHead(value);
          }
          // Undo passes this old value back through changeValue, which calls setGauge again.
          update(ChangedGauge, 0, oldValue);
      }
  }

  private IndicatorBar myGauge;

  //******************* Layout *************************************

  /**
  * This overrides the default behavior here in order to make the scale and and
  * indicator both draw along the same axis path.  The indicator's length and
  * squareness constraint flags determine how it is sized and positioned when composed
  * w/ a scale that it is part of a Meter.
  */
   public void layoutChildren (JGoObject q)
   {
    // Children may be only partly built while initializing, so layout is skipped until initialize
    // calls it.
    if (isInitializing()) return;
    super.layoutChildren(q);

    // scale and the gauge have the same bounding box
    if (getScale() != null)
    {
      if (getGauge() != null)
      {
        // fill the inner most bounding rect
        Rectangle rect = new Rectangle(getScale().getBoundingRect() );
        // The gauge takes a copy of the scale's bounds, so the bar follows the scale's arc.
        getGauge().setBoundingRect(rect);
      }

      IndicatorNeedle need = null;
      if (getIndicator() instanceof IndicatorNeedle)
        need = (IndicatorNeedle)getIndicator();
      if (need != null)
      {
        // make the indicator follow the scale
        JGoObject os = getScale();
        // The pivot is the centre of the scale's box, using integer division.
        need.setPivotPoint(new Point(os.getLeft()+os.getWidth()/2, os.getTop()+os.getHeight()/2));
        if (need.isConstantLength())
          need.setLength(Math.min(getScale().getWidth()/2,getScale().getHeight()/2));
      }
    }
  }


//******************* Copying *************************************

  /**
   When copying a meter all the parts that are not user objects, must
   be updated so that they properly point to the new copies of the renderer objects.
   */
  protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
  {
    // The superclass copies the children and records each original-to-copy pair in env.
    super.copyChildren(newarea, env);

    GaugeMeter gm = (GaugeMeter)newarea;
    // The copy's gauge field is pointed at the copied bar, not the original, and the bar is tied
    // to the copy's scale.
    gm.myGauge = (IndicatorBar)env.get(myGauge);
    if (gm.myGauge != null)
      gm.myGauge.setScale(gm.getScale());
  }

//***************************** editing ****************************

  /**
  * This removes the object, and if it is a renderer object, removes
  * it from being pointed to by its part reference.
  */
  public JGoObject removeObjectAtPos(JGoListPosition pos)
  {
    // Clears the field when the gauge itself is removed, so getGauge never returns a detached
    // object.
    JGoObject obj = super.removeObjectAtPos(pos);
    if (obj == myGauge) {
      myGauge = null;
    }
    return obj;
  }

//******************* Undo and Redo *******************************

  /**
  * This changes a part when performing an undo or redo action.
  */
  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      // Gauge swaps are replayed through setGauge; every other flag goes to Meter.
      case ChangedGauge:
          setGauge((IndicatorBar)e.getValue(undo));
          break;
      default:
        super.changeValue(e, undo);
        break;
    }
  }

  /**
   * This records the current gauge as the new value of the
   * JGoDocumentChangedEdit, so that a redo restores it.
   */
  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      case ChangedGauge:
        // Saves the current gauge so redo can restore it.
        e.setNewValue(getGauge());
        break;
      default:
        super.copyNewValueForRedo(e);
        break;
    }
  }


//******************* Constants *********************************

  /** This constant indicates that the gauge has been changed.
   */
  public static final int ChangedGauge = 13800;
}
