package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleLinear;
import com.elvivan.jgo.instruments.IndicatorNeedle;
import com.elvivan.jgo.instruments.Meter;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Meter subclass with a remotely-positioned scale and a needle
 * indicator.
 */

public class NeedleMeter extends Meter {
    /**
     * Makes a GraduatedScaleLinear scale
     *
     * @return a new scale
     */
    protected AbstractGraduatedScale createScale() {
    	GraduatedScaleLinear scale = new GraduatedScaleLinear();
    	scale.setTickUnit(2);
        scale.setTickMajorFrequency(10);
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
    	indic.setConstantLength(true);
        indic.setPen(JGoPen.red);
        return indic;
    }

    // maintain all the real work done by the Meter base class,
    // but also make sure the scale moved correctly if the meter
    // size has been changed
    public void layoutChildren(JGoObject ignored) {
    	// better not try to layout the children if the indicator and scale
    	// haven't been made yet!
    	if (isInitializing()) return;

        // The base layout must run first, because the adjustments below read the bounds it sets.
        super.layoutChildren(ignored);

        GraduatedScaleLinear scale = null;
        // Any other kind of scale keeps the base class placement.
        if (getScale() instanceof GraduatedScaleLinear) scale = (GraduatedScaleLinear)getScale();

		if (scale != null) {
	        // Copied so that moving the scale's points cannot change r while it is still being
	        // read.
	        Rectangle r = new Rectangle(scale.getBoundingRect());
	        // Orientation 0 is taken as horizontal; any other value is treated as vertical.
	        if ( getOrientation() == 0) {  // horizontal
	        	// Short scales use 10% margins: width 30 gives x+3 to x+27. Wider ones use fixed
	        	// 10-pixel margins: width 200 gives x+10 to x+190. The line sits one third of the
	        	// way down.
	        	if (r.width < 40) {  // if horizontal width is small, than no room for indicator which is vertical
		        	scale.setStartPoint( new Point(r.x + r.width/10, r.y + (r.height/3)));
		        	scale.setEndPoint( new Point(r.x + (9*r.width/10), r.y + (r.height/3)));
	        	} else {
		        	scale.setStartPoint( new Point(r.x + 10, r.y + (r.height/3)));
		        	scale.setEndPoint( new Point(r.x + r.width - 10, r.y + (r.height/3)));
	        	}
	        } else {
	        	// The line sits two thirds of the way across. In the tall case it starts 10 above
	        	// the bottom and ends 10 below the top.
	        	if (r.height < 40) {  // if vertical height is small, than no room for indicator which is horizontal
		        	scale.setStartPoint( new Point(r.x + (2*r.width/3), r.y + (9*r.height/10)));
		        	scale.setEndPoint( new Point(r.x + (2*r.width/3), r.y + r.height/10));
	        	} else {
		        	scale.setStartPoint( new Point(r.x + (2*r.width/3), r.y + r.height-10));
		        	scale.setEndPoint( new Point(r.x + (2*r.width/3), r.y + 10));
	        	}
	        }
		}

		IndicatorNeedle indic = null;
        if (getIndicator() instanceof IndicatorNeedle) {
        	indic = (IndicatorNeedle)getIndicator();
        }
    	if ( indic != null) {
	        Rectangle r = new Rectangle(indic.getBoundingRect());
	        if ( getOrientation() == 0) {  // horizontal
		        // The pivot is at the bottom centre and the length is the box height, so the
		        // needle spans the box vertically.
		        indic.setLength(r.height);
	           	indic.setPivotPoint( new Point(r.x + (r.width/2), r.y + r.height));
	        } else {
		        // The pivot is at the left middle and the length is the box width.
		        indic.setLength(r.width);
	           	indic.setPivotPoint( new Point(r.x, r.y + (r.height/2)));
	        }
    	}
    }

    /**
     * The class element is written ahead of the base data only when JGo XML output is on.
     */
    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.NeedleMeter", e);
    	}
    	super.SVGWriteObject(doc, e);
    }
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
    	if (eold != null) {
            // Skips the class element written by SVGWriteObject. When eold is null, nothing is
            // read.
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
    	}
    	return ce.getNextSibling();
    }

    // map methods to customize the indicator.  For others,
    // use getIndicator() to access the indicator object

    public boolean isConstantLength() { return ((IndicatorNeedle)getIndicator()).isConstantLength(); }
 	/**
 	 * All these accessors cast getIndicator(). They throw ClassCastException if it is not an
 	 * IndicatorNeedle, and NullPointerException if it is null.
 	 */
 	public void setConstantLength(boolean b) { ((IndicatorNeedle)getIndicator()).setConstantLength(b); }

	public float getLength() { return ((IndicatorNeedle)getIndicator()).getLength(); }
 	public void setLength(float f) { ((IndicatorNeedle)getIndicator()).setLength(f); }

	public float getThickness() { return ((IndicatorNeedle)getIndicator()).getThickness(); }
 	public void setThickness(float f) { ((IndicatorNeedle)getIndicator()).setThickness(f); }

	public int getStyle() { return ((IndicatorNeedle)getIndicator()).getStyle(); }
 	public void setStyle(int i) { ((IndicatorNeedle)getIndicator()).setStyle(i); }

}
