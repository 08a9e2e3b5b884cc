package com.elvivan.jgo.examples;

import com.elvivan.jgo.JGoCopyEnvironment;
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

    boolean myLeft = true;
    JGoText myLabel = null;
}
