package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.IndicatorSliderElliptical;

import java.awt.Color;

/**
 * A meter with an elliptical scale and a slider indicator that sits on the
 * arc at the value, turned toward the scale's center.
 */
public class SliderMeterElliptical extends BarMeterElliptical {
    public SliderMeterElliptical() {}

    /**
     * Makes an IndicatorSliderElliptical
     */
    protected AbstractIndicator createIndicator() {
    	IndicatorSliderElliptical indic = new IndicatorSliderElliptical();
    	indic.setActionEnabled(true);
    	indic.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.lightGray));
        return indic;
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.SliderMeterElliptical", e);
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
