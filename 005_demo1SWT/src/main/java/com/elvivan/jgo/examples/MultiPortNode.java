package com.elvivan.jgo.examples;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoNode;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoText;

import org.eclipse.swt.graphics.Point;

/**
 * A node drawn as an icon with a label centred below it, and any number of MultiPortNodePorts,
 * each at its own point of the icon.
 */
public class MultiPortNode extends JGoNode {
    public MultiPortNode() {
        super();
    }

    /** The icon keeps its size and gets its top-left corner at loc. */
    public void initialize(Point loc, JGoObject icon, String labeltext) {
        setInitializing(true);
        setResizable(false);
        myIcon = icon;
        myIcon.setTopLeft(loc.x, loc.y);
        myIcon.setSelectable(false);
        addObjectAtHead(myIcon);
        myLabel = new JGoText(labeltext);
        myLabel.setSelectable(false);
        myLabel.setEditable(true);
        addObjectAtTail(myLabel);
        setInitializing(false);
        layoutChildren(null);
    }

    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        MultiPortNode n = (MultiPortNode)newarea;
        n.myIcon = (JGoObject)env.get(myIcon);
        n.myLabel = (JGoText)env.get(myLabel);
    }

    /** The label stays centred below the icon; the ports move with the icon. */
    public void layoutChildren(JGoObject childchanged) {
        if (isInitializing() || myIcon == null || myLabel == null)
            return;
        setInitializing(true);
        myLabel.setSpotLocation(TopCenter, myIcon, BottomCenter);
        setInitializing(false);
    }

    // ---------------------------------------------------------------- XML

    /** The icon and the label are written as references to their elements (they are written as the area's children). */
    public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup) {
        if (svgDoc.JGoXMLOutputEnabled()) {
            DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.examples.MultiPortNode", jGoElementGroup);
            svgDoc.registerReferencingNode(jGoClass, "icon", myIcon);
            svgDoc.registerReferencingNode(jGoClass, "label", myLabel);
        }
        super.SVGWriteObject(svgDoc, jGoElementGroup);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement) {
        if (jGoChildElement != null) {
            svgDoc.registerReferencingObject(this, "icon", jGoChildElement.getAttribute("icon"));
            svgDoc.registerReferencingObject(this, "label", jGoChildElement.getAttribute("label"));
            super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
        }
        return svgElement.getNextSibling();
    }

    public void SVGUpdateReference(String attr, Object referencedObject) {
        super.SVGUpdateReference(attr, referencedObject);
        if (attr.equals("icon"))
            myIcon = (JGoObject)referencedObject;
        else if (attr.equals("label"))
            myLabel = (JGoText)referencedObject;
    }

    private JGoObject myIcon = null;
    private JGoText myLabel = null;
}
