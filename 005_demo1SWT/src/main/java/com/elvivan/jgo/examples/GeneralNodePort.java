package com.elvivan.jgo.examples;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoText;

/**
 * A named port of a GeneralNode, on its left side (where links come in from the left) or on its
 * right side (where they go out to the right). The constructor adds the port to its node; the
 * name shows as its tooltip, and a GeneralNodePortLabel shows it beside the port.
 */
public class GeneralNodePort extends JGoPort {
    public GeneralNodePort() {
        super();
    }

    public GeneralNodePort(boolean left, String name, GeneralNode node) {
        super();
        myLeft = left;
        setSize(7, 7);
        setStyle(StyleTriangle);
        setFromSpot(left ? LeftCenter : RightCenter);
        setToSpot(left ? LeftCenter : RightCenter);
        setToolTipText(name);
        node.addObjectAtTail(this);
    }

    public JGoObject copyObject(JGoCopyEnvironment env) {
        GeneralNodePort p = (GeneralNodePort)super.copyObject(env);
        p.myLeft = myLeft;
        return p;
    }

    /** The side, and a reference to the label. */
    public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup) {
        if (svgDoc.JGoXMLOutputEnabled()) {
            DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.examples.GeneralNodePort", jGoElementGroup);
            jGoClass.setAttribute("left", myLeft ? "true" : "false");
            svgDoc.registerReferencingNode(jGoClass, "label", myLabel);
        }
        super.SVGWriteObject(svgDoc, jGoElementGroup);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement) {
        if (jGoChildElement != null) {
            myLeft = jGoChildElement.getAttribute("left").equals("true");
            svgDoc.registerReferencingObject(this, "label", jGoChildElement.getAttribute("label"));
            super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
        }
        return svgElement.getNextSibling();
    }

    public void SVGUpdateReference(String attr, Object referencedObject) {
        super.SVGUpdateReference(attr, referencedObject);
        if (attr.equals("label"))
            myLabel = (JGoText)referencedObject;
    }

    boolean myLeft = true;
    JGoText myLabel = null;
}
