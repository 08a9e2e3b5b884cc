package com.elvivan.jgo.examples;

import com.elvivan.jgo.JGoText;

/**
 * The name of a GeneralNodePort, shown beside the port: the constructor adds it to the port's node.
 */
public class GeneralNodePortLabel extends JGoText {
    public GeneralNodePortLabel() {
        super();
    }

    public GeneralNodePortLabel(String text, GeneralNodePort port) {
        super(text);
        setSelectable(false);
        port.myLabel = this;
        port.getParent().addObjectAtTail(this);
    }
}
