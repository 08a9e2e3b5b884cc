package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.IndicatorBar;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * A tank of liquid: an upright JGoCylinder holding a level from 0 to 1000,
 * with an input port on top and an output port at the bottom. Pipes run
 * from the output port of one tank to the input port of another, and
 * drain() sends liquid through each of them.
 */
public class Tank extends BarMeter {
    public Tank() {}

    public void initialize() {
        super.initialize();
        setInsets(new Insets(15, 10, 15, 10));
        setOrientation(1);  // vertical
        myInputPort = new JGoPort();
        myInputPort.setValidSource(false);
        myInputPort.setToSpot(TopCenter);
        addObjectAtTail(myInputPort);
        myOutputPort = new JGoPort();
        myOutputPort.setValidDestination(false);
        myOutputPort.setFromSpot(BottomCenter);
        addObjectAtTail(myOutputPort);
        layoutChildren(null);
    }

    /** No label */
    protected JGoText createLabel() {
        return null;
    }

    /** The tank's body */
    protected JGoObject createBackground() {
        JGoCylinder cyl = new JGoCylinder();
        cyl.setSelectable(false);
        cyl.setPen(JGoPen.make(JGoPen.SOLID, 2, Color.gray));
        cyl.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.lightGray));
        return cyl;
    }

    /** A level from 0 to 1000 */
    protected AbstractGraduatedScale createScale() {
        AbstractGraduatedScale scale = super.createScale();
        scale.setMaximum(1000);
        scale.setTickUnit(50);
        scale.setTickMajorFrequency(4);
        scale.setTickLabels(false);
        return scale;
    }

    /** The liquid */
    protected AbstractIndicator createIndicator() {
        IndicatorBar indic = (IndicatorBar)super.createIndicator();
        indic.setThickness(30);
        indic.setBrush(JGoBrush.make(JGoBrush.SOLID, Color.blue));
        return indic;
    }

    // the ports sit at the middle of the top and of the bottom of the body
    public void layoutChildren(JGoObject ignored) {
        if (isInitializing()) return;
        super.layoutChildren(ignored);
        if (myInputPort == null || myOutputPort == null) return;
        Rectangle r = getBoundingRect();
        myInputPort.setBoundingRect(r.x + r.width/2 - 4, r.y, 8, 8);
        myOutputPort.setBoundingRect(r.x + r.width/2 - 4, r.y + r.height - 8, 8, 8);
    }

    public JGoPort getInputPort() { return myInputPort; }
    public JGoPort getOutputPort() { return myOutputPort; }

    public double getMinimum() { return getScale().getMinimum(); }
    public double getMaximum() { return getScale().getMaximum(); }

    /** Send through each Pipe leaving the output port as much as it can carry */
    public void drain() {
        JGoListPosition pos = myOutputPort.getFirstLinkPos();
        while (pos != null) {
            JGoLink link = myOutputPort.getLinkAtPos(pos);
            pos = myOutputPort.getNextLinkPos(pos);
            if (link instanceof Pipe && link.getFromPort() == myOutputPort) {
                Pipe pipe = (Pipe)link;
                pipe.Flow(pipe.MaxFlow());
            }
        }
    }

    // the ports of a copy are the copies of this tank's ports
    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        Tank t = (Tank)newarea;
        t.myInputPort = (JGoPort)env.get(myInputPort);
        t.myOutputPort = (JGoPort)env.get(myOutputPort);
    }

    // the ports are written with the other children; the tank refers to them
    public void SVGWriteObject(DomDoc doc, DomElement e) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement me = doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.Tank", e);
            if (myInputPort != null) doc.registerReferencingNode(me, "inputport", myInputPort);
            if (myOutputPort != null) doc.registerReferencingNode(me, "outputport", myOutputPort);
        }
        super.SVGWriteObject(doc, e);
    }
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
        if (eold != null) {
            if (eold.getAttribute("inputport").length() > 0)
                doc.registerReferencingObject(this, "inputport", eold.getAttribute("inputport"));
            if (eold.getAttribute("outputport").length() > 0)
                doc.registerReferencingObject(this, "outputport", eold.getAttribute("outputport"));
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
        }
        return ce.getNextSibling();
    }
    public void SVGUpdateReference(String attName, Object refObject) {
        super.SVGUpdateReference(attName, refObject);
        if (attName.equals("inputport")) myInputPort = (JGoPort)refObject;
        else if (attName.equals("outputport")) myOutputPort = (JGoPort)refObject;
    }

    private JGoPort myInputPort = null;
    private JGoPort myOutputPort = null;
}
