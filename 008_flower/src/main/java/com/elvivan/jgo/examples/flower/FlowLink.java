/*
 * Links two ActivityNode ports through a middle label whose text ActivityNode reads and writes as
 * a running total of durations. getText and setText go through that label, giving "" or doing
 * nothing when there is none. Unlinking makes the former target node recompute its outgoing
 * totals, and a double-click opens the flow editor of a ProcessView.
 */
package com.elvivan.jgo.examples.flower;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLinkLabel;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;

import java.awt.Color;
import java.awt.Point;

public class FlowLink extends JGoLabeledLink {
    public FlowLink() {
        super();
    }

    public FlowLink(JGoPort fromPort, JGoPort toPort) {
        super(fromPort, toPort);

        // The label is centered, edited with one click and drawn on white with alpha 200, so the
        // link behind it shows faintly.
        JGoLinkLabel label = new JGoLinkLabel("");
        label.setAlignment(JGoText.ALIGN_CENTER);
        label.setSelectable(true);
        label.setEditOnSingleClick(true);
        label.setTransparent(false);
        label.setBkColor(new Color(255,255,255,200));
        setMidLabel(label);
    }

    /**
     * A flow is copied only along with both of its nodes, so no copy is left attached to nothing.
     */
    public JGoObject copyObject(JGoCopyEnvironment env) {
        if (env.get(getFromPort()) == null || env.get(getToPort()) == null)
            return null;
        return super.copyObject(env);
    }

    /**
     * The text must be an integer for ActivityNode's totals to parse it.
     */
    public void initialize(String label) {
        setText(label);
        setAvoidsNodes(true);
        setAdjustingStyle(2);
    }

    public ProcessDocument getDoc() {
        return (ProcessDocument)getDocument();
    }

    /**
     * The port's parent must be an ActivityNode or the cast throws; null when the port is missing.
     */
    public ActivityNode getFromNode() {
        if (getFromPort() != null)
            return (ActivityNode)getFromPort().getParent();
        return null;
    }
    public ActivityNode getToNode() {
        if (getToPort() != null)
            return (ActivityNode)getToPort().getParent();
        return null;
    }

    public boolean doMouseDblClick(int modifiers, Point dc, Point vc,
                                      JGoView view) {
        ProcessView aview = (ProcessView)view;
        aview.editFlow(this);
        return true;
    }

    public void unlink() {
        // The target is read before unlinking so it can recompute its totals from its remaining
        // incoming links.
        ActivityNode n = getToNode();
        super.unlink();
        if (n != null)
            n.updateDownstreamLinks();
    }

    public String getText() {
        JGoText label = (JGoText)getMidLabel();
        if (label != null)
            return label.getText();
        return "";
    }
    public void setText(String t) {
        JGoText label = (JGoText)getMidLabel();
        if (label != null)
            label.setText(t);
    }

    public void setOrthogonal(boolean o) {
        // The current route points are dropped only when the style actually changes.
        if (o != isOrthogonal()) {
            removeAllPoints();
        }
        super.setOrthogonal(o);
    }

    //---------------------------------------------------------
    // SVG import/export
    //---------------------------------------------------------

    public void SVGWriteObject(DomDoc svgDoc, DomElement ele) {
        // Only a class marker without attributes is written; the link's data comes from the
        // superclass.
        if (svgDoc.JGoXMLOutputEnabled()) {
            svgDoc.createJGoClassElement("com.elvivan.jgo.examples.flower.FlowLink", ele);
        }
        super.SVGWriteObject(svgDoc, ele);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jdoc,
                                 DomElement elem, DomElement jgoele) {
        // This class's element is skipped and the next one handed to the superclass.
        if (jgoele != null) {
            super.SVGReadObject(svgDoc, jdoc, elem, jgoele.getNextSiblingJGoClassElement());
        }
        return elem.getNextSibling();
    }

    //---------------------------------------------------------

}
