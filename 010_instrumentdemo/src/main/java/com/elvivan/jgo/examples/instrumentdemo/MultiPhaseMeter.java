/*
 * A vertical bar meter with a 0 to 120 scale and a draggable bar indicator carrying three colored
 * phases: green 0–55, yellow 55–75, red 75–100. It changes the base meter only by overriding the
 * scale and indicator factories and by turning the meter upright after base initialization. For
 * SVG, it writes a class element naming this type ahead of the base data, and when reading skips
 * that element.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.IndicatorBar;
import com.elvivan.jgo.instruments.Phase;

import java.awt.Color;

/**
 * A vertical meter with multiple phases displayed by a linear indicator bar;
 * the linear twin of MultiPhaseMeterElliptical.
 */
public class MultiPhaseMeter extends BarMeter {
    public MultiPhaseMeter() {}

    public void initialize() {
        super.initialize();
        setOrientation(1);  // vertical
    }

    /**
     * Makes the linear scale for MultiPhaseMeter
     */
    protected AbstractGraduatedScale createScale() {
        AbstractGraduatedScale scale = super.createScale();
        scale.setMaximum(120);
        // Ticks every 2 units with every 5th one major, so a major tick falls every 10 units: 0,
        // 10, … 120.
        scale.setTickUnit(2);
        scale.setTickMajorFrequency(5);
        return scale;
    }

    /**
     * Makes the phased indicator bar for MultiPhaseMeter
     */
    protected AbstractIndicator createIndicator() {
        IndicatorBar indic = new IndicatorBar();
        indic.setActionEnabled(true);
        indic.addPhase(new Phase(0, 55, Color.green));
        indic.addPhase(new Phase(55, 75, Color.yellow));
        indic.addPhase(new Phase(75, 100, Color.red));
        return indic;
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.MultiPhaseMeter", e);
    	}
    	super.SVGWriteObject(doc, e);
    }
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
    	// The base data is read only when this type's class element exists, starting from the
    	// class element after it.
    	if (eold != null) {
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
    	}
    	return ce.getNextSibling();
    }
}
