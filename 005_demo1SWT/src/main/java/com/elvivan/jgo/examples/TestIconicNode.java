package com.elvivan.jgo.examples;

import com.elvivan.jgo.JGoIconicNode;

/**
 * An iconic node of the examples' own class: a copy of it is a TestIconicNode again.
 */
public class TestIconicNode extends JGoIconicNode {
    public TestIconicNode() {
        super();
    }

    public TestIconicNode(String label) {
        super(label);
    }
}
