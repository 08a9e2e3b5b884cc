package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoEllipse;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleLinear;
import com.elvivan.jgo.instruments.IndicatorBar;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A vertical thermometer: a red column of mercury rising along a scale of
 * degrees from a round bulb, which is shaded with a RoundGradientPaint.
 */
public class Thermometer extends BarMeter {
    public Thermometer() {}

    public void initialize() {
        super.initialize();
        setOrientation(1);  // vertical
        myBulb = new JGoEllipse();
        myBulb.setSelectable(false);
        myBulb.setPen(JGoPen.make(JGoPen.SOLID, 1, Color.darkGray));
        addObjectAtTail(myBulb);
        layoutChildren(null);
    }

    /** Degrees from -20 to 50, labelled every 10 */
    protected AbstractGraduatedScale createScale() {
        AbstractGraduatedScale scale = super.createScale();
        scale.setMinimum(-20);
        scale.setMaximum(50);
        scale.setTickUnit(1);
        scale.setTickMajorFrequency(10);
        return scale;
    }

    /** The column of mercury */
    protected AbstractIndicator createIndicator() {
        IndicatorBar indic = (IndicatorBar)super.createIndicator();
        indic.setThickness(THICKNESS);
        indic.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.red));
        return indic;
    }

    // The bulb sits over the bottom of the column, at the scale's minimum,
    // lit from its upper left.
    public void layoutChildren(JGoObject ignored) {
        if (isInitializing()) return;
        super.layoutChildren(ignored);
        if (myBulb == null || !(getScale() instanceof GraduatedScaleLinear)) return;
        Point p = ((GraduatedScaleLinear)getScale()).getStartPoint();
        int d = 3*THICKNESS;
        myBulb.setBoundingRect(p.x - d/2, p.y - d/2, d, d);
        myBulb.setBrush(new JGoBrush(new RoundGradientPaint(p.x - d/4, p.y - d/4, Color.white,
                                                            new Point2D.Double(d/2, 0), Color.red)));
    }

    // the bulb of a copy is the copy of this bulb
    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        ((Thermometer)newarea).myBulb = (JGoEllipse)env.get(myBulb);
    }

    // the bulb is written with the other children; the thermometer refers to it
    public void SVGWriteObject(DomDoc doc, DomElement e) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement me = doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.Thermometer", e);
            if (myBulb != null) doc.registerReferencingNode(me, "bulb", myBulb);
        }
        super.SVGWriteObject(doc, e);
    }
    // the bulb is found after the parts, and laid out with them
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
        if (eold != null) {
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
            if (eold.getAttribute("bulb").length() > 0)
                doc.registerReferencingObject(this, "bulb", eold.getAttribute("bulb"));
        }
        return ce.getNextSibling();
    }
    public void SVGUpdateReference(String attName, Object refObject) {
        super.SVGUpdateReference(attName, refObject);
        if (attName.equals("bulb")) {
            myBulb = (JGoEllipse)refObject;
            layoutChildren(null);
        }
    }

    private static final int THICKNESS = 6;
    private JGoEllipse myBulb = null;
}
