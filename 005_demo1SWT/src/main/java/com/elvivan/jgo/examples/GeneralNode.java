package com.elvivan.jgo.examples;

import com.elvivan.jgo.Dimension;
import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoNode;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoText;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A node drawn as an icon with a text above it and a label below it, with any number of named
 * ports spread down the left side of the icon (inputs) and down its right side (outputs), each
 * port's name beside it.
 */
public class GeneralNode extends JGoNode {
    public GeneralNode() {
        super();
    }

    /**
     * The icon takes the given location and size. The node gets numInputs left ports named in0,
     * in1, ... and numOutputs right ports named out0, out1, ...
     */
    public void initialize(Point loc, Dimension size, JGoObject icon, String toptext, String labeltext,
                           int numInputs, int numOutputs) {
        setInitializing(true);
        setResizable(false);
        myIcon = icon;
        myIcon.setBoundingRect(loc.x, loc.y, size.width, size.height);
        myIcon.setSelectable(false);
        addObjectAtTail(myIcon);
        myTop = new JGoText(toptext);
        myTop.setSelectable(false);
        addObjectAtTail(myTop);
        myLabel = new JGoText(labeltext);
        myLabel.setSelectable(false);
        myLabel.setEditable(true);
        addObjectAtTail(myLabel);
        for (int i = 0; i < numInputs + numOutputs; i++) {
            boolean left = i < numInputs;
            String name = left ? "in" + i : "out" + (i - numInputs);
            GeneralNodePort port = new GeneralNodePort(left, name, this);
            new GeneralNodePortLabel(name, port);
        }
        setInitializing(false);
        layoutChildren(null);
    }

    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        GeneralNode n = (GeneralNode)newarea;
        n.myIcon = (JGoObject)env.get(myIcon);
        n.myTop = (JGoText)env.get(myTop);
        n.myLabel = (JGoText)env.get(myLabel);
        for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos)) {
            JGoObject obj = getObjectAtPos(pos);
            if (obj instanceof GeneralNodePort)
                ((GeneralNodePort)env.get(obj)).myLabel = (JGoText)env.get(((GeneralNodePort)obj).myLabel);
        }
    }

    /**
     * The text goes centred above the icon and the label centred below it. The left ports are
     * spread evenly down the icon's left side with their names to their left, the right ports
     * down its right side with their names to their right.
     */
    public void layoutChildren(JGoObject childchanged) {
        if (isInitializing() || myIcon == null)
            return;
        setInitializing(true);
        Rectangle r = myIcon.getBoundingRect();
        if (myTop != null)
            myTop.setSpotLocation(BottomCenter, r.x + r.width / 2, r.y - 2);
        if (myLabel != null)
            myLabel.setSpotLocation(TopCenter, r.x + r.width / 2, r.y + r.height + 2);
        int numLeft = getNumLeftPorts(), numRight = getNumRightPorts(), left = 0, right = 0;
        for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos)) {
            if (!(getObjectAtPos(pos) instanceof GeneralNodePort))
                continue;
            GeneralNodePort port = (GeneralNodePort)getObjectAtPos(pos);
            if (port.myLeft)
                port.setSpotLocation(RightCenter, r.x, r.y + r.height * ++left / (numLeft + 1));
            else
                port.setSpotLocation(LeftCenter, r.x + r.width, r.y + r.height * ++right / (numRight + 1));
            if (port.myLabel != null)
                port.myLabel.setSpotLocation(port.myLeft ? RightCenter : LeftCenter, port,
                                             port.myLeft ? LeftCenter : RightCenter);
        }
        setInitializing(false);
    }

    public int getNumLeftPorts() {
        return countPorts(true);
    }

    public int getNumRightPorts() {
        return countPorts(false);
    }

    private int countPorts(boolean left) {
        int n = 0;
        for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos)) {
            JGoObject obj = getObjectAtPos(pos);
            if (obj instanceof GeneralNodePort && ((GeneralNodePort)obj).myLeft == left)
                n++;
        }
        return n;
    }

    /** Put the port, made for this node, below the other left ports. */
    public void addLeftPort(GeneralNodePort port) {
        addPort(port, true);
    }

    /** Put the port, made for this node, below the other right ports. */
    public void addRightPort(GeneralNodePort port) {
        addPort(port, false);
    }

    private void addPort(GeneralNodePort port, boolean left) {
        port.myLeft = left;
        layoutChildren(null);
    }

    // ---------------------------------------------------------------- XML

    // the attributes that refer to the parts
    private static final String[] ourSVGPartNames = { "icon", "top", "label" };

    /** The parts are written as references to their elements (they are written as the area's children). */
    public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup) {
        if (svgDoc.JGoXMLOutputEnabled()) {
            DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.examples.GeneralNode", jGoElementGroup);
            JGoObject[] parts = { myIcon, myTop, myLabel };
            for (int i = 0; i < parts.length; i++)
                svgDoc.registerReferencingNode(jGoClass, ourSVGPartNames[i], parts[i]);
        }
        super.SVGWriteObject(svgDoc, jGoElementGroup);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement) {
        if (jGoChildElement != null) {
            for (int i = 0; i < ourSVGPartNames.length; i++)
                svgDoc.registerReferencingObject(this, ourSVGPartNames[i], jGoChildElement.getAttribute(ourSVGPartNames[i]));
            super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
        }
        return svgElement.getNextSibling();
    }

    public void SVGUpdateReference(String attr, Object referencedObject) {
        super.SVGUpdateReference(attr, referencedObject);
        if (attr.equals("icon"))
            myIcon = (JGoObject)referencedObject;
        else if (attr.equals("top"))
            myTop = (JGoText)referencedObject;
        else if (attr.equals("label"))
            myLabel = (JGoText)referencedObject;
    }

    private JGoObject myIcon = null;
    private JGoText myTop = null;
    private JGoText myLabel = null;
}
