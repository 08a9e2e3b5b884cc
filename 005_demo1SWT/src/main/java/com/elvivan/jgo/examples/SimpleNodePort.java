package com.elvivan.jgo.examples;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoPort;

/**
 * A small triangular port of a SimpleNode. An input port only ends links, which come in from the
 * left; an output port only starts them, going out to the right. The constructor adds the port to
 * its node.
 */
public class SimpleNodePort extends JGoPort {
    public SimpleNodePort() {
        super();
    }

    public SimpleNodePort(boolean input, SimpleNode node) {
        super();
        setSize(7, 7);
        setStyle(StyleTriangle);
        setValidSource(!input);
        setValidDestination(input);
        setFromSpot(RightCenter);
        setToSpot(LeftCenter);
        node.addObjectAtTail(this);
    }

    public void SVGWriteObject(DomDoc svgDoc, DomElement ele) {
        if (svgDoc.JGoXMLOutputEnabled())
            svgDoc.createJGoClassElement("com.elvivan.jgo.examples.SimpleNodePort", ele);
        super.SVGWriteObject(svgDoc, ele);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jdoc,
                                 DomElement elem, DomElement jgoele) {
        if (jgoele != null)
            super.SVGReadObject(svgDoc, jdoc, elem, jgoele.getNextSiblingJGoClassElement());
        return elem.getNextSibling();
    }
}
