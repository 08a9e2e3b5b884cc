package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoEllipse;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleElliptical;
import com.elvivan.jgo.instruments.IndicatorNeedle;
import com.elvivan.jgo.instruments.Meter;

import java.awt.Color;
import java.awt.Point;

/**
 * A Meter subclass with an elliptical scale and a needle
 * indicator.
 */

public class NeedleMeterElliptical extends Meter {
    public NeedleMeterElliptical() {}

    public void initialize() {
        // The base initialization runs first so the label setting applies to a fully built meter.
        super.initialize();
        // position of the label relative to the meter
        setLabelRelativeSpot(TopCenter);
    }
    
    /** Since the scale is elliptical, it looks good with a non-simple meter background */
    protected JGoObject createBackground() {
    	JGoEllipse ell = new JGoEllipse();
	    ell.setSelectable(false);
	    ell.setPen(JGoPen.make(JGoPen.SOLID, 3, Color.gray));
	    ell.setBrush(JGoBrush.make(JGoBrush.SOLID, new Color(0, 0, 127)));  // dark navy blue
	    return ell;
    }

    /**
     * Makes a GraduatedScaleElliptical scale
     *
     * @return a new scale
     */
    protected AbstractGraduatedScale createScale() {
    	GraduatedScaleElliptical scale = new GraduatedScaleElliptical();
        scale.setPen(JGoPen.make(JGoPen.SOLID, 2, Color.gray));
        scale.setTickColor(Color.orange);
        scale.setTickWidth(2);
        scale.setTickMajorWidth(3);
        scale.getLabelTemplate().setTextColor(Color.orange);
        scale.getLabelTemplate().setBold(true);
        
    	// start at 110 degrees and sweep 320 degrees of the circle
    	scale.setStartAngle(110);
    	scale.setSweepAngle(320);
    	// Range 0 to 100, with ticks every 5 and every 4th tick major, gives major ticks at 0, 20,
    	// 40, 60, 80 and 100.
    	scale.setMaximum(100);
    	scale.setMinimum(0);
    	scale.setTickUnit(5);
        scale.setTickMajorFrequency(4);
        scale.setTickLengthLeft(0);  // use tiny invisible ticks instead of turning off ticks
        scale.setLabelStyle(AbstractGraduatedScale.LabelStyleRight);

        return scale;
    }

    /**
     * Makes an IndicatorNeedle
     *
     * @return a new indicator
     */
    protected AbstractIndicator createIndicator() {
    	IndicatorNeedle indic = new IndicatorNeedle();
    	indic.setActionEnabled(true);
    	// Constant length lets layoutChildren resize the needle to the scale's radius.
    	indic.setConstantLength(true);
    	indic.setStyle(IndicatorNeedle.StyleKite);
        indic.setBrush(JGoBrush.orange);
        indic.setThickness(12);
        indic.setQuantized(false);
        indic.setQuantizeUnit(5);
        return indic;
    }

    // maintain all the real work done by the Meter base class,
    // but also make sure the needle is centered on the scale if the meter
    // size has been changed
    public void layoutChildren(JGoObject ignored) {
    	// better not try to layout the children if the indicator and scale
    	// haven't been made yet!
    	if (isInitializing()) return;

        // The base layout runs first so the scale bounds read below are current.
        super.layoutChildren(ignored);

		IndicatorNeedle indic = null;
        if (getIndicator() instanceof IndicatorNeedle) {
        	indic = (IndicatorNeedle)getIndicator();
        }
    	// Only a needle indicator is repositioned, and only when there is a scale to centre it on.
    	if ( indic != null && getScale() != null) {
    		JGoObject scale = getScale();
	        // Integer division: a scale at left 10, top 20, size 200x100 gives a centre of (110,
	        // 70).
	        Point center = new Point(scale.getLeft() + scale.getWidth()/2, scale.getTop() + scale.getHeight()/2);
	        indic.setPivotPoint(center);
	        // The meter's isConstantLength() casts the indicator, which is already known here to
	        // be a needle. When it returns false, the needle keeps its current length.
	        if (isConstantLength()) {
	        	// Half the smaller side, so the 200x100 example gives 50 and the needle stays
	        	// inside the ellipse.
	        	indic.setLength(Math.min(scale.getWidth()/2, scale.getHeight()/2));
	        }
    	}
    }
    
    public boolean isConstantLength() { return ((IndicatorNeedle)getIndicator()).isConstantLength(); }
 	/**
 	 * These casts throw ClassCastException if the indicator is not an IndicatorNeedle.
 	 */
 	public void setConstantLength(boolean b) { ((IndicatorNeedle)getIndicator()).setConstantLength(b); }

	public float getLength() { return ((IndicatorNeedle)getIndicator()).getLength(); }
 	public void setLength(float f) { ((IndicatorNeedle)getIndicator()).setLength(f); }

	public float getThickness() { return ((IndicatorNeedle)getIndicator()).getThickness(); }
 	public void setThickness(float f) { ((IndicatorNeedle)getIndicator()).setThickness(f); }

	public int getStyle() { return ((IndicatorNeedle)getIndicator()).getStyle(); }
 	public void setStyle(int i) { ((IndicatorNeedle)getIndicator()).setStyle(i); }

}
