package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.IndicatorBarElliptical;

import java.awt.Color;

/**
 * A meter with the elliptical scale of MultiPhaseMeterElliptical, but with a
 * bar of a single color running along the arc from the minimum to the value.
 */
public class BarMeterElliptical extends MultiPhaseMeterElliptical {
    public BarMeterElliptical() {}

    /**
     * Makes an IndicatorBarElliptical
     */
    protected AbstractIndicator createIndicator() {
    	IndicatorBarElliptical indic = new IndicatorBarElliptical();
    	indic.setActionEnabled(true);
    	indic.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.blue));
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
