package com.elvivan.jgo.examples;

import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoNode;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoText;

import org.eclipse.swt.graphics.Point;

/**
 * A node drawn as an icon with a label centred below it, and any number of MultiPortNodePorts,
 * each at its own point of the icon.
 */
public class MultiPortNode extends JGoNode {
    public MultiPortNode() {
        super();
    }

    /** The icon keeps its size and gets its top-left corner at loc. */
    public void initialize(Point loc, JGoObject icon, String labeltext) {
        setInitializing(true);
        setResizable(false);
        myIcon = icon;
        myIcon.setTopLeft(loc.x, loc.y);
        myIcon.setSelectable(false);
        addObjectAtHead(myIcon);
        myLabel = new JGoText(labeltext);
        myLabel.setSelectable(false);
        myLabel.setEditable(true);
        addObjectAtTail(myLabel);
        setInitializing(false);
        layoutChildren(null);
    }

    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        MultiPortNode n = (MultiPortNode)newarea;
        n.myIcon = (JGoObject)env.get(myIcon);
        n.myLabel = (JGoText)env.get(myLabel);
    }

    /** The label stays centred below the icon; the ports move with the icon. */
    public void layoutChildren(JGoObject childchanged) {
        if (isInitializing() || myIcon == null || myLabel == null)
            return;
        setInitializing(true);
        myLabel.setSpotLocation(TopCenter, myIcon, BottomCenter);
        setInitializing(false);
    }

    private JGoObject myIcon = null;
    private JGoText myLabel = null;
}
