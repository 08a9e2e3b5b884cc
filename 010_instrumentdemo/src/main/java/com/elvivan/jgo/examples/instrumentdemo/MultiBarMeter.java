package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.instruments.IndicatorBar;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A bar meter showing several values on one scale: under the meter's own
 * thin bar lie wider bars, each with its own color and value, so that each
 * shows from under the narrower ones. Each bar can be dragged to change its
 * value.
 */
public class MultiBarMeter extends BarMeter {
    public MultiBarMeter() {}

    public void initialize() {
        super.initialize();
        ((IndicatorBar)getIndicator()).setThickness(10);
        getIndicator().setBrush(JGoBrush.make(JGoBrush.SOLID, Color.red));
        setValue(40);
        // the wider bars go under the meter's own bar
        JGoListPosition pos = findObject(getIndicator());
        insertObjectBefore(pos, makeBar(30, Color.green, 80));
        insertObjectBefore(pos, makeBar(20, Color.yellow, 60));
        layoutChildren(null);
    }

    private IndicatorBar makeBar(float thickness, Color color, double value) {
        IndicatorBar bar = new IndicatorBar();
        bar.setActionEnabled(true);
        bar.setThickness(thickness);
        bar.setBrush(JGoBrush.make(JGoBrush.SOLID, color));
        bar.setScale(getScale());
        bar.setValue(value);
        return bar;
    }

    // every bar covers the same box as the meter's own bar
    public void layoutChildren(JGoObject ignored) {
        if (isInitializing()) return;
        super.layoutChildren(ignored);
        if (getIndicator() == null) return;
        Rectangle r = new Rectangle(getIndicator().getBoundingRect());
        JGoListPosition pos = getFirstObjectPos();
        while (pos != null) {
            JGoObject obj = getObjectAtPos(pos);
            pos = getNextObjectPosAtTop(pos);
            if (obj instanceof IndicatorBar && obj != getIndicator())
                obj.setBoundingRect(r);
        }
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
        if (doc.JGoXMLOutputEnabled()) {
            doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.MultiBarMeter", e);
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
