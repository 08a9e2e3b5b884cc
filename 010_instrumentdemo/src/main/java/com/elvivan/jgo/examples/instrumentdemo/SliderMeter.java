package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.IndicatorSlider;

import java.awt.Color;

/**
 * A vertical meter with a linear scale and a slider indicator that sits on
 * the scale's line at the value.
 */
public class SliderMeter extends BarMeter {
    public SliderMeter() {}

    public void initialize() {
        super.initialize();
        setOrientation(1);  // vertical
    }

    /**
     * Makes an IndicatorSlider
     *
     * @return a new indicator
     */
    protected AbstractIndicator createIndicator() {
    	IndicatorSlider indic = new IndicatorSlider();
    	indic.setActionEnabled(true);
    	indic.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.lightGray));
        return indic;
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.SliderMeter", e);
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
