package com.elvivan.jgo.examples;

import com.elvivan.jgo.Dimension;
import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;

import org.eclipse.swt.graphics.Point;

/**
 * A port of a MultiPortNode, centred at a point given relative to the top-left corner of the
 * node's icon, with links meeting it at the given spot. The constructor adds the port to its node.
 */
public class MultiPortNodePort extends JGoPort {
    public MultiPortNodePort() {
        super();
    }

    public MultiPortNodePort(boolean input, boolean output, int spot, Point offset, Dimension size,
                             JGoObject icon, MultiPortNode node) {
        super();
        setValidDestination(input);
        setValidSource(output);
        setFromSpot(spot);
        setToSpot(spot);
        setSize(size.width, size.height);
        setLocation(icon.getLeft() + offset.x, icon.getTop() + offset.y);
        node.addObjectAtTail(this);
    }

    public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup) {
        if (svgDoc.JGoXMLOutputEnabled())
            svgDoc.createJGoClassElement("com.elvivan.jgo.examples.MultiPortNodePort", jGoElementGroup);
        super.SVGWriteObject(svgDoc, jGoElementGroup);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement) {
        if (jGoChildElement != null)
            super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
        return svgElement.getNextSibling();
    }
}
