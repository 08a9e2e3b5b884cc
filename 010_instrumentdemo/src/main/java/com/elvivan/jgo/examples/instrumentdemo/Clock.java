package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleElliptical;
import com.elvivan.jgo.instruments.IndicatorNeedle;

import java.awt.Color;

/**
 * A clock: a full-circle scale of 60 minutes starting at 12 o'clock, with
 * the meter's own needle as the minute hand, plus an hour hand and a second
 * hand. The time is held by the hands' values: the hour hand counts five
 * units an hour over 24 hours (HourClockHand wraps it at 120), the minute
 * hand runs 0 to 60 and the second hand shows whole seconds.
 */
public class Clock extends NeedleMeterElliptical {
    public Clock() {}

    public void initialize() {
        super.initialize();
        myHourHand = makeHand(new HourClockHand(), 8);
        mySecondHand = makeHand(new IndicatorNeedle(), 0);
        mySecondHand.setPen(JGoPen.red);
        myHourHand.setScale(getScale());
        mySecondHand.setScale(getScale());
        addObjectAtTail(myHourHand);
        addObjectAtTail(mySecondHand);
        layoutChildren(null);
    }

    private IndicatorNeedle makeHand(IndicatorNeedle hand, float thickness) {
        hand.setConstantLength(true);
        hand.setStyle(IndicatorNeedle.StyleKite);
        hand.setThickness(thickness);
        hand.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.black));
        return hand;
    }

    /** No label */
    protected JGoText createLabel() {
        return null;
    }

    /** A dial of 60 minutes, starting at the top and running clockwise all the way round */
    protected AbstractGraduatedScale createScale() {
        GraduatedScaleElliptical scale = new GraduatedScaleElliptical();
        scale.setStartAngle(270);
        scale.setSweepAngle(360);
        scale.setMaximum(60);
        scale.setTickUnit(1);
        scale.setTickMajorFrequency(5);
        scale.setTickLengthLeft(5);
        scale.setTickLabels(false);
        return scale;
    }

    /** The minute hand */
    protected AbstractIndicator createIndicator() {
        return makeHand(new IndicatorNeedle(), 6);
    }

    // The minute hand was placed by the base class; the hour and second hands
    // share its pivot, with lengths in proportion to the dial.
    public void layoutChildren(JGoObject ignored) {
        if (isInitializing()) return;
        super.layoutChildren(ignored);
        if (getScale() == null || myHourHand == null || mySecondHand == null) return;
        float radius = Math.min(getScale().getWidth()/2, getScale().getHeight()/2);
        IndicatorNeedle minuteHand = (IndicatorNeedle)getIndicator();
        minuteHand.setLength(radius*0.85f);
        myHourHand.setPivotPoint(minuteHand.getPivotPoint());
        myHourHand.setLength(radius*0.55f);
        mySecondHand.setPivotPoint(minuteHand.getPivotPoint());
        mySecondHand.setLength(radius*0.9f);
    }

    /** Set the time shown, given the hour of the day (0 to 23), the minute and the second */
    public void setTime(int hour, int minute, int second) {
        mySecondHand.setValue(second);
        setValue(minute + second/60.0);
        myHourHand.setValue(hour*5 + minute/12.0);
    }

    /** Advance the time shown by one second */
    public void incrementTime() {
        int second = (int)Math.round(mySecondHand.getValue()) + 1;
        int minute = (int)getValue();
        int hour = (int)(myHourHand.getValue()/5);
        if (second >= 60) {
            second = 0;
            minute++;
        }
        if (minute >= 60) {
            minute = 0;
            hour = (hour + 1) % 24;
        }
        setTime(hour, minute, second);
    }

    // the hands of a copy are the copies of this clock's hands
    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        Clock c = (Clock)newarea;
        c.myHourHand = (IndicatorNeedle)env.get(myHourHand);
        c.mySecondHand = (IndicatorNeedle)env.get(mySecondHand);
    }

    public void SVGWriteObject(DomDoc doc, DomElement e) {
        if (doc.JGoXMLOutputEnabled()) {
            doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.Clock", e);
        }
        super.SVGWriteObject(doc, e);
    }
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
        if (eold != null) {
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
        }
        return ce.getNextSibling();
    }

    private IndicatorNeedle myHourHand = null;
    private IndicatorNeedle mySecondHand = null;
}
