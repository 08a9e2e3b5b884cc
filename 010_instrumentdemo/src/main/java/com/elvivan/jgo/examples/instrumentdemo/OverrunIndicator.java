/*
 * Clamps the bar's value to a range wider than its scale and tags SVG output with this class name.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.instruments.GraduatedScale;
import com.elvivan.jgo.instruments.IndicatorBarElliptical;

/**
 * A subclass of IndicatorBar that allows the indicator to
 * extend three times past the maximum value of the scale.
 */
public class OverrunIndicator extends IndicatorBarElliptical {
    public double validValue(double v) {
        GraduatedScale scale = getScale();
	    // With a maximum of 100, an input of 350 becomes 300 before quantizing, and any value
	    // below the minimum becomes the minimum.
	    if (v > scale.getMaximum() * 3) v = scale.getMaximum() * 3;
	    else if (v < scale.getMinimum()) v = scale.getMinimum();
        return quantizeValue(v);
    }
    
    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.OverrunIndicator", e);
    	}
    	super.SVGWriteObject(doc, e);
    }
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
    	if (eold != null) {
            // The base data is read from the class element after this one; when eold is null
            // nothing is read, but ce's next sibling is still returned.
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
    	}
    	return ce.getNextSibling();
    }
}
