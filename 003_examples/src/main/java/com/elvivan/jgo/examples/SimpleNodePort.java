package com.elvivan.jgo.examples;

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
}
