package com.elvivan.jgo.examples;

import com.elvivan.jgo.Dimension;
import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoText;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A node drawn as an icon with a label centred below it. It may have an input port on the left
 * of the icon and an output port on its right.
 */
public class SimpleNode extends JGoArea {
    public SimpleNode() {
        super();
    }

    /**
     * The icon takes the given location and size. Ports are made only where hasInput or hasOutput
     * ask for them; a subclass may make its own SimpleNodePorts instead.
     */
    public void initialize(Point loc, Dimension size, JGoImage icon, String labeltext,
                           boolean hasInput, boolean hasOutput) {
        setInitializing(true);
        myIcon = icon;
        if (myIcon != null) {
            myIcon.setBoundingRect(loc.x, loc.y, size.width, size.height);
            myIcon.setSelectable(false);
            addObjectAtHead(myIcon);
        }
        if (labeltext != null) {
            myLabel = new JGoText(labeltext);
            myLabel.setSelectable(false);
            myLabel.setEditable(true);
            myLabel.setTransparent(true);
            addObjectAtTail(myLabel);
        }
        if (hasInput)
            myInputPort = new SimpleNodePort(true, this);
        if (hasOutput)
            myOutputPort = new SimpleNodePort(false, this);
        setInitializing(false);
        layoutChildren(null);
    }

    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        SimpleNode n = (SimpleNode)newarea;
        n.myIcon = (JGoImage)env.get(myIcon);
        n.myLabel = (JGoText)env.get(myLabel);
        n.myInputPort = (SimpleNodePort)env.get(myInputPort);
        n.myOutputPort = (SimpleNodePort)env.get(myOutputPort);
    }

    /**
     * The label goes centred below the icon, the input port on the icon's left side and the output
     * port on its right.
     */
    public void layoutChildren(JGoObject child) {
        if (isInitializing() || myIcon == null)
            return;
        setInitializing(true);
        Rectangle r = myIcon.getBoundingRect();
        if (myLabel != null)
            myLabel.setSpotLocation(TopCenter, r.x + r.width / 2, r.y + r.height + 2);
        if (myInputPort != null)
            myInputPort.setSpotLocation(RightCenter, r.x, r.y + r.height / 2);
        if (myOutputPort != null)
            myOutputPort.setSpotLocation(LeftCenter, r.x + r.width, r.y + r.height / 2);
        setInitializing(false);
    }

    /**
     * A new size is the icon's size. The label and the ports keep theirs and are placed around
     * the icon again.
     */
    protected void geometryChange(Rectangle prevRect) {
        Rectangle r = getBoundingRect();
        if (myIcon == null || (r.width == prevRect.width && r.height == prevRect.height)) {
            super.geometryChange(prevRect);
            return;
        }
        myIcon.setBoundingRect(myIcon.getLeft() + r.x - prevRect.x, myIcon.getTop() + r.y - prevRect.y,
                               r.width, r.height);
    }

    //---------------------------------------------------------
    // SVG import/export: the parts are written as children, and these references find them again
    //---------------------------------------------------------

    public void SVGWriteObject(DomDoc svgDoc, DomElement ele) {
        if (svgDoc.JGoXMLOutputEnabled()) {
            DomElement jgoele = svgDoc.createJGoClassElement("com.elvivan.jgo.examples.SimpleNode", ele);
            if (myIcon != null) svgDoc.registerReferencingNode(jgoele, "simplenodeicon", myIcon);
            if (myLabel != null) svgDoc.registerReferencingNode(jgoele, "simplenodelabel", myLabel);
            if (myInputPort != null) svgDoc.registerReferencingNode(jgoele, "simplenodeinput", myInputPort);
            if (myOutputPort != null) svgDoc.registerReferencingNode(jgoele, "simplenodeoutput", myOutputPort);
        }
        super.SVGWriteObject(svgDoc, ele);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jdoc,
                                 DomElement elem, DomElement jgoele) {
        if (jgoele != null) {
            svgDoc.registerReferencingObject(this, "simplenodeicon", jgoele.getAttribute("simplenodeicon"));
            svgDoc.registerReferencingObject(this, "simplenodelabel", jgoele.getAttribute("simplenodelabel"));
            svgDoc.registerReferencingObject(this, "simplenodeinput", jgoele.getAttribute("simplenodeinput"));
            svgDoc.registerReferencingObject(this, "simplenodeoutput", jgoele.getAttribute("simplenodeoutput"));
            super.SVGReadObject(svgDoc, jdoc, elem, jgoele.getNextSiblingJGoClassElement());
        }
        return elem.getNextSibling();
    }

    public void SVGUpdateReference(String attr, Object referencedObject) {
        super.SVGUpdateReference(attr, referencedObject);
        if (attr.equals("simplenodeicon"))
            myIcon = (JGoImage)referencedObject;
        else if (attr.equals("simplenodelabel"))
            myLabel = (JGoText)referencedObject;
        else if (attr.equals("simplenodeinput"))
            myInputPort = (SimpleNodePort)referencedObject;
        else if (attr.equals("simplenodeoutput"))
            myOutputPort = (SimpleNodePort)referencedObject;
    }

    protected JGoImage myIcon = null;
    protected JGoText myLabel = null;
    protected SimpleNodePort myInputPort = null;
    protected SimpleNodePort myOutputPort = null;
}
