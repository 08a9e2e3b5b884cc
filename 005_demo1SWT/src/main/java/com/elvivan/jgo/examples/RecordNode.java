package com.elvivan.jgo.examples;

/**
 * A record: a ListArea of fields, usually with a port for each field at the side of the frame
 * and a title as its header or footer, scrolled by its scroll bar when the frame is too short
 * for all the fields.
 */
public class RecordNode extends ListArea {
    public RecordNode() {
        super();
    }
}
