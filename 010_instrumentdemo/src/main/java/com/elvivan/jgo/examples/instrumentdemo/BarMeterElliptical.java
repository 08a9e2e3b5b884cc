package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleElliptical;
import com.elvivan.jgo.instruments.IndicatorBarElliptical;
import com.elvivan.jgo.instruments.Meter;

import java.awt.Color;
import java.awt.Insets;

/**
 * A Meter subclass with an elliptical scale and a bar indicator that runs
 * along the arc from the minimum to the value.
 */
public class BarMeterElliptical extends Meter {
    public BarMeterElliptical() {}

    /**
     * Sets the meter insets, leaving room for the label
     */
    public void initialize(){
        super.initialize();

        int paddingBottom = 30;
        if (getLabel() != null) {
            paddingBottom += getLabel().getHeight();
        }
        setInsets(new Insets(30, 30, paddingBottom, 30));
    }

    /**
     * Makes a GraduatedScaleElliptical scale: start at 135 degrees and sweep
     * 270 degrees, leaving the gap at the bottom
     */
    protected AbstractGraduatedScale createScale() {
    	GraduatedScaleElliptical scale = new GraduatedScaleElliptical();
    	scale.setStartAngle(135);
    	scale.setSweepAngle(270);
    	scale.setTickUnit(5);
        scale.setTickMajorFrequency(4);
        return scale;
    }

    /**
     * Makes an IndicatorBarElliptical
     */
    protected AbstractIndicator createIndicator() {
    	IndicatorBarElliptical indic = new IndicatorBarElliptical();
    	indic.setActionEnabled(true);
    	indic.setThickness(10);
    	indic.setBrush(JGoBrush.make(65535, Color.blue));
        return indic;
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.BarMeterElliptical", e);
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
