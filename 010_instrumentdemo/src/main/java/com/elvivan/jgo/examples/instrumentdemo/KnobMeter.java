package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.IndicatorKnob;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A meter with an elliptical scale around a round knob whose marker points
 * at the value.
 */
public class KnobMeter extends BarMeterElliptical {
    public KnobMeter() {}

    /**
     * Makes an IndicatorKnob
     */
    protected AbstractIndicator createIndicator() {
    	IndicatorKnob indic = new IndicatorKnob();
    	indic.setActionEnabled(true);
    	indic.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.lightGray));
        return indic;
    }

    // maintain all the real work done by the Meter base class,
    // but also fit the knob inside the scale, a quarter of the scale's size in from each side
    public void layoutChildren(JGoObject ignored) {
    	if (isInitializing()) return;

        super.layoutChildren(ignored);

        if (getScale() != null && getIndicator() != null) {
        	Rectangle r = new Rectangle(getScale().getBoundingRect());
        	r.grow(-r.width/4, -r.height/4);
        	getIndicator().setBoundingRect(r);
        }
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.KnobMeter", e);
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
