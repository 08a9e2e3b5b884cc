/*
 * Models a process-flow node of one of three kinds, Start, Finish or Activity, each with an image,
 * a label and a task duration. initialize builds the node and its ports from its kind. Flow link
 * labels carry running totals: a node writes the largest number found on its incoming links, plus
 * its own duration, onto every outgoing link, then asks each target node to do the same. ID, kind
 * and duration are saved to and read back from SVG ahead of the superclass's data.
 */
package com.elvivan.jgo.examples.flower;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoObjectCollection;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.examples.SimpleNode;
import com.elvivan.jgo.examples.SimpleNodePort;

import java.awt.Point;

public class ActivityNode extends SimpleNode {
    public ActivityNode() {
        super();
    }

    /**
     * myID is not copied. A copy that still holds -1 is given a fresh ID by ownerChange when it is
     * added to a ProcessDocument. The copy's label is editable as its kind's is, even when the
     * original is a read-only palette entry.
     */
    public JGoObject copyObject(JGoCopyEnvironment env) {
        // If the superclass returns no copy, null is passed back and nothing else is copied.
        ActivityNode cp = (ActivityNode)super.copyObject(env);
        if (cp != null) {
            cp.myActivityType = myActivityType;
            cp.myTaskDuration = myTaskDuration;
            cp.resetEditability();
        }
        return cp;
    }

    public void initialize(int activityType, int id) {
        super.initialize(myStdPoint, getStdSize(),
                         getImage(activityType),
                         getLabelString(activityType),
                         false, false);
        myID = id;
        myActivityType = activityType;
        resetEditability();
        // Ports follow the kind: Start gets no input port and Finish no output port. Durations end
        // as 0 for Start and Finish and 5 for Activity. Any other kind value gets both ports and
        // duration 0.
        if (activityType != Start) {
            myTaskDuration = 0;
            myInputPort = new SimpleNodePort(true, this);
        }
        if (activityType != Finish) {
            myTaskDuration = 0;
            myOutputPort = new SimpleNodePort(false, this);
        }
        if (activityType == Activity) {
            myTaskDuration = 5;
        }
        setSize(getStdSize());
        layoutChildren(null);
    }

    public ProcessDocument getDoc() {
        return (ProcessDocument)getDocument();
    }

    /**
     * An ID is assigned only when the node first gets a parent and that parent is a
     * ProcessDocument, and only while the ID is still -1, so an ID once set is kept.
     */
    protected void ownerChange(JGoObjectCollection oldparent, JGoObjectCollection newparent, JGoObject host) {
        if (oldparent == null && newparent != null) {
            if (newparent instanceof ProcessDocument) {
                if (getID() == -1) {
                    myID = ((ProcessDocument)newparent).getNextNodeID();
                }
            }
        }
    }

    /**
     * Start and Finish labels are fixed, and any other kind's label is editable; a node without a
     * label is left alone.
     */
    public void resetEditability() {
        if (getLabel() != null) {
            getLabel().setEditable(getActivityType() != Start && getActivityType() != Finish);
        }
    }

    public String getToolTipText() {
        return Integer.toString(getTaskDuration());
    }

    /**
     * The view must be a ProcessView, or the cast throws ClassCastException.
     */
    public boolean doMouseDblClick(int modifiers, Point dc, Point vc,
                                      JGoView view) {
        ProcessView aview = (ProcessView)view;
        aview.editActivity(this);
        return true;
    }

    public int getID() {
        return myID;
    }
    public int getActivityType() {
        return myActivityType;
    }

    public String getText() {
        if (getLabel() != null)
            return getLabel().getText();
        return "";
    }

    public void setText(String text) {
        if (getLabel() != null)
            getLabel().setText(text);
    }

    public int getTaskDuration() {
        return myTaskDuration;
    }
    public void setTaskDuration(int duration) {
        myTaskDuration = duration;
        updateDownstreamLinks();
    }

    /**
     * Each incoming link's text must parse as an integer, or Integer.parseInt throws
     * NumberFormatException. Example: incoming links reading 3 and 7 with a duration of 5 give 12
     * on every outgoing link; with no input port or no incoming links the maximum stays 0.
     */
    protected void updateDownstreamLinks() {
        int max = 0;
        JGoPort input = getInputPort();
        if (input != null) {
            JGoListPosition pos = input.getFirstLinkPos();
            while (pos != null) {
                JGoLink link = input.getLinkAtPos(pos);
                int time = Integer.parseInt(((FlowLink)link).getText());
                if (time > max)
                    max = time;
                pos = input.getNextLinkPos(pos);
            }
        }
        String s = Integer.toString(max + getTaskDuration());
        JGoPort output = getOutputPort();
        if (output != null) {
            JGoListPosition pos = output.getFirstLinkPos();
            while (pos != null) {
                JGoLink link = output.getLinkAtPos(pos);
                ((FlowLink)link).setText(s);
                pos = output.getNextLinkPos(pos);
            }

            // All outgoing labels are set before any target recomputes, so a node reached by two
            // of these links reads both new values. The recursion stops at nodes with no output
            // port or no outgoing links.
            pos = output.getFirstLinkPos();
            while (pos != null) {
                JGoLink link = output.getLinkAtPos(pos);
                ((FlowLink)link).getToNode().updateDownstreamLinks();
                pos = output.getNextLinkPos(pos);
            }
        }

    }

    /**
     * Depth-first search, this node included, for a node whose flags share any bit with flag; for
     * example flags 6 and flag 2 give 6 & 2 = 2, so true.
     */
    public boolean downstreamNodeContainsFlag(int flag) {
        if ((getFlags() & flag) != 0)
            return true;

        JGoPort output = getOutputPort();
        if (output == null)
            return false;
        JGoListPosition pos = output.getFirstLinkPos();
        while (pos != null) {
            JGoLink link = output.getLinkAtPos(pos);
            if (((FlowLink)link).getToNode().downstreamNodeContainsFlag(flag))
                return true;
            pos = output.getNextLinkPos(pos);
        }
        return false;
    }

    //---------------------------------------------------------
    // SVG import/export
    //---------------------------------------------------------

    public void SVGWriteObject(DomDoc svgDoc, DomElement ele) {
        // The class element and its attributes are written only when JGo XML output is enabled.
        if (svgDoc.JGoXMLOutputEnabled()) {
            DomElement jgoele = svgDoc.createJGoClassElement("com.elvivan.jgo.examples.flower.ActivityNode", ele);
            jgoele.setAttribute("actid", Integer.toString(myID));
            jgoele.setAttribute("acttype", Integer.toString(myActivityType));
            jgoele.setAttribute("actduration", Integer.toString(myTaskDuration));
        }
        super.SVGWriteObject(svgDoc, ele);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jdoc,
                                 DomElement elem, DomElement jgoele) {
        // Attributes are read under the names they are written with, and the superclass gets the
        // class element after this one, matching the write order. The next sibling is returned so
        // reading moves past this element.
        if (jgoele != null) {
            myID = Integer.parseInt(jgoele.getAttribute("actid"));
            myActivityType = Integer.parseInt(jgoele.getAttribute("acttype"));
            myTaskDuration = Integer.parseInt(jgoele.getAttribute("actduration"));
            super.SVGReadObject(svgDoc, jdoc, elem, jgoele.getNextSiblingJGoClassElement());
        }
        return elem.getNextSibling();
    }

    //---------------------------------------------------------

    public static final int Start = 1;
    public static final int Finish = 2;
    public static final int Activity = 3;

    /**
     * Start and Finish share the star image; every other kind value uses the document image. Each
     * call makes a new image at the shared origin point and the current standard size, loaded from
     * a path relative to this class's package.
     */
    public static JGoImage getImage(int activityType) {
        JGoImage image = null;
        switch (activityType) {
            case Start:
                image = new JGoImage(myStdPoint, getStdSize());
                image.loadImage(ActivityNode.class.getResource("images/star.gif"),
                                true);
                return image;
            case Finish:
                image = new JGoImage(myStdPoint, getStdSize());
                image.loadImage(ActivityNode.class.getResource("images/star.gif"),
                                true);
                return image;
            default:
                image = new JGoImage(myStdPoint, getStdSize());
                image.loadImage(ActivityNode.class.getResource("images/doc.gif"),
                                true);
                return image;
         }
    }

    public static String getLabelString(int activityType) {
        switch (activityType) {
            case Start:
                return "Start";
            case Finish:
                return "Finish";
            default:
                return "Activity";
        }
    }

    /**
     * Returns the shared Dimension itself, so changes through it or through setStdSize apply to
     * every node initialized afterwards.
     */
    public static java.awt.Dimension getStdSize() {
        return myStdSize;
    }

    public static void setStdSize(int w, int h) {
        myStdSize.width = w;
        myStdSize.height = h;
    }

    private static java.awt.Dimension myStdSize = new java.awt.Dimension(50,50);
    private static java.awt.Point myStdPoint = new java.awt.Point();
    /**
     * -1 means no ID yet; ownerChange assigns one.
     */
    private int myID = -1;
    private int myTaskDuration = 0;
    /**
     * 0 until initialize, a value that matches none of the three kinds.
     */
    private int myActivityType = 0;
}
