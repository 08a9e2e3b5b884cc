package com.elvivan.jgo.examples;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoIconicNode;

/**
 * An iconic node of the examples' own class: a copy of it, or one read back
 * from a file, is a TestIconicNode again.
 */
public class TestIconicNode extends JGoIconicNode {
    public TestIconicNode() {
        super();
    }

    public TestIconicNode(String label) {
        super(label);
    }

    public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup) {
        if (svgDoc.JGoXMLOutputEnabled())
            svgDoc.createJGoClassElement("com.elvivan.jgo.examples.TestIconicNode", jGoElementGroup);
        super.SVGWriteObject(svgDoc, jGoElementGroup);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement) {
        if (jGoChildElement != null)
            super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
        return svgElement.getNextSibling();
    }
}
