package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleElliptical;
import com.elvivan.jgo.instruments.IndicatorNeedle;
import com.elvivan.jgo.instruments.Meter;
import com.elvivan.jgo.instruments.Phase;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;

/**
 * A meter that wraps around and then extends an additional 2 times the
 * scale diameter.  This allows a single Meter object to represent a value
 * which 3 times the user's max value.
 */
public class OverrunMeter extends Meter {
    public OverrunMeter() {}

    public void initialize(){
        super.initialize();

        int paddingBottom = 30;
        // The label may be null; when present, its height is added to the bottom inset.
        if (getLabel() != null) {
            paddingBottom += getLabel().getHeight();
        }
        setInsets(new Insets(30, 30, paddingBottom, 30));
    }

    /**
     * Makes GraduatedScaleElliptical scale for OverrunMeter
     *
     * @return a new scale
     */
    protected AbstractGraduatedScale createScale() {
    	GraduatedScaleElliptical scale = new GraduatedScaleElliptical();
        scale.setStartAngle(180);
        // A full 360-degree sweep lets the indicator wrap around the circle. The phases span 0 to
        // 300, which matches the indicator's limit of three times the scale maximum only when that
        // maximum is 100.
        scale.setSweepAngle(360);
        scale.setTickUnit(5);
        scale.setTickMajorFrequency(2);
        scale.setLabelStyle(AbstractGraduatedScale.LabelStyleLeft);
        return scale;
    }

    /**
     * Makes overrun indicator for OverrunMeter
     * 
     * @return a new indicator
     */
    protected AbstractIndicator createIndicator() {
        OverrunIndicator indic = new OverrunIndicator();
        indic.setActionEnabled(true);
        indic.addPhase(new Phase(0, 100, Color.green));
        indic.addPhase(new Phase(100, 200, Color.blue));
        indic.addPhase(new Phase(200, 300, Color.red));
        return indic;
    }

    // maintain all the real work done by the Meter base class,
    // but also make sure a needle indicator is centered on the scale if the meter
    // size has been changed
    public void layoutChildren(JGoObject ignored) {
    	// better not try to layout the children if the indicator and scale
    	// haven't been made yet!
    	if (isInitializing()) return;

        super.layoutChildren(ignored);

        // Without a scale there is nothing to centre on.
        if (getScale() == null) return;

		// Only a needle indicator is centred; any other indicator, such as a bar, keeps the base
		// layout.
		IndicatorNeedle indic = null;
        if (getIndicator() instanceof IndicatorNeedle) {
        	indic = (IndicatorNeedle)getIndicator();
        }
    	if ( indic != null) {
    		JGoObject scale = getScale();
	        // Integer division: a scale at left 0, top 0, size 150x120 gives a centre of (75, 60).
	        Point center = new Point(scale.getLeft() + scale.getWidth()/2, scale.getTop() + scale.getHeight()/2);
	        indic.setPivotPoint(center);
	        if (indic.isConstantLength()) {
	        	// Half the smaller side, so a 150x120 scale gives a length of 60.
	        	indic.setLength(Math.min(scale.getWidth()/2, scale.getHeight()/2));
	        }
    	}
    }
    
    // reading and writing SVG data
    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.OverrunMeter", e);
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

}
