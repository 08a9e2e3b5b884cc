package com.elvivan.jgo.examples;

import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoText;

/**
 * A node of texts one under the other, in a frame as long as all of them, with a port on each
 * side of each text: a ListArea without a scroll bar.
 */
public class MultiTextNode extends ListArea {
    public MultiTextNode() {
        super();
    }

    public void initialize() {
        initialize(false);
    }

    /** Add a text at the bottom, with a port at the left and one at the right, and return it. */
    public JGoObject addString(String s) {
        JGoText text = new JGoText(s);
        text.setSelectable(false);
        addItem(text, makePort(LeftCenter), makePort(RightCenter), null);
        return text;
    }

    private JGoPort makePort(int spot) {
        JGoPort port = new JGoPort();
        port.setStyle(JGoPort.StyleRectangle);
        port.setSize(5, 5);
        port.setFromSpot(spot);
        port.setToSpot(spot);
        return port;
    }
}
