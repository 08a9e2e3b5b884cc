package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleLinear;
import com.elvivan.jgo.instruments.IndicatorBar;
import com.elvivan.jgo.instruments.Meter;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Meter subclass with a linear scale and a bar indicator that grows from
 * the scale's minimum to the value. It is horizontal unless its orientation
 * is set otherwise, when the bar grows upward.
 */
public class BarMeter extends Meter {
    public BarMeter() {}

    /**
     * Makes a GraduatedScaleLinear scale
     *
     * @return a new scale
     */
    protected AbstractGraduatedScale createScale() {
    	GraduatedScaleLinear scale = new GraduatedScaleLinear();
    	scale.setTickUnit(5);
        scale.setTickMajorFrequency(4);
        return scale;
    }

    /**
     * Makes an IndicatorBar
     *
     * @return a new indicator
     */
    protected AbstractIndicator createIndicator() {
    	IndicatorBar indic = new IndicatorBar();
    	indic.setActionEnabled(true);
        return indic;
    }

    // maintain all the real work done by the Meter base class,
    // but also lay the scale's line along the middle of its box,
    // from the left (or the bottom, when vertical)
    public void layoutChildren(JGoObject ignored) {
    	if (isInitializing()) return;

        super.layoutChildren(ignored);

        if (getScale() instanceof GraduatedScaleLinear) {
        	GraduatedScaleLinear scale = (GraduatedScaleLinear)getScale();
	        Rectangle r = new Rectangle(scale.getBoundingRect());
	        if (getOrientation() == 0) {  // horizontal
	        	scale.setStartPoint(new Point(r.x, r.y + r.height/2));
	        	scale.setEndPoint(new Point(r.x + r.width, r.y + r.height/2));
	        } else {
	        	scale.setStartPoint(new Point(r.x + r.width/2, r.y + r.height));
	        	scale.setEndPoint(new Point(r.x + r.width/2, r.y));
	        }
        }
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.BarMeter", e);
    	}
    	super.SVGWriteObject(doc, e);
    }
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
    	if (eold != null) {
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
    	}
    	return ce.getNextSibling();
    }
}
