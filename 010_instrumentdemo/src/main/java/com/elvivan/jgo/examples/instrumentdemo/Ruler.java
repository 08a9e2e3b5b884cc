package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.instruments.GraduatedScaleLinear;

/**
 * A ruler: a straight scale from 0 to 10 with quarter-unit ticks and a
 * labelled tick at each whole unit. Place it with setStartPoint and
 * setEndPoint; it can be selected and moved.
 */
public class Ruler extends GraduatedScaleLinear {
    public Ruler() {
        setSelectable(true);
        setMinimum(0);
        setMaximum(10);
        setTickUnit(0.25);
        setTickMajorFrequency(4);
        setTickLengthLeft(6);
        setTickMajorLengthRatio(2.0f);
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
        if (doc.JGoXMLOutputEnabled()) {
            doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.Ruler", e);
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
