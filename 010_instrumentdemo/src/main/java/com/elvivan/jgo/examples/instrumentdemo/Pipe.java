package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLinkLabel;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoText;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A pipe-like link connecting two Tanks.
 */
public class Pipe extends JGoLabeledLink {
	/**
	 * This hint routes rate changes through update, copyNewValueForRedo and changeValue. It must
	 * differ from hints the base class handles, or those changes would be treated as rate changes.
	 */
	public static final int ChangedRate = 12450;  // an arbitrary number, so we can add behavior in changeValue
	
	/**
	 * Reads the point as the decimal separator, as Double.toString writes the label in every
	 * locale. parse reads only a leading number, so "12abc" gives 12.
	 */
	private NumberFormat myFormatter = NumberFormat.getNumberInstance(Locale.ROOT);
    private double myRate = 1;           // flow rate


    public Pipe() {
        setOrthogonal(true);
        setRoundedCorners(true);  // corner makes it look like a pipe
        setPen(JGoPen.make(JGoPen.SOLID, 4, Color.gray));
        setHighlight(JGoPen.make(JGoPen.SOLID, 6, Color.black));

        // create a label which uses a NumberFormat to show the rate
        JGoLinkLabel label = new JGoLinkLabel();
        label.setSelectable(false);  // optional
        label.setBkColor(Color.white);  // in case we have a highlight pen
        label.setTransparent(false);
        label.setEditable(true);  // let user edit the rate text
        label.setEditOnSingleClick(true);
        // Initially shows "1.0", from Double.toString rather than the formatter.
        label.setText(Double.toString(getRate()));
        label.setAlignment(JGoText.ALIGN_CENTER);
        setMidLabel(label);
        // Without this, label edits would never reach partnerUpdate.
        label.setUpdatePartner(true);  // in case we want to listen for changed events from the label
    }
    
    public JGoObject copyObject(JGoCopyEnvironment c) {
    	Pipe p = (Pipe)super.copyObject(c);
    	// The rate is copied here so a copied pipe does not fall back to the default rate of 1.
    	p.myRate = myRate;
    	return p;
    }

    public double getRate() { return myRate; }
    public void setRate(double v) {
    	double oldVal = myRate;
    	// Equal values record no undo edit. NaN never equals itself, so setting NaN always records
    	// one.
    	if (oldVal != v) {
            myRate = v;
            // myRate must already hold the new value, because copyNewValueForRedo reads getRate().
            update(ChangedRate, 0, new Double(oldVal));  // make sure changeValue knows how to undo/redo
            JGoText label = null;
            if (getMidLabel() instanceof JGoText) {
            	label = (JGoText)getMidLabel();
            }
            if (label != null) {
            	label.setText(Double.toString(v));
            }
    	}
    }

    /**
     * Get notified of changes made by the label, so that we can
     * update the value.
     *
     * @param subj  the object that was changed
     * @param hint  a kind of change
     * @param data  extra information describing the change
     */
    protected void partnerUpdate(JGoObject subj, int hint, int selectionKind, Object data) {
        if (hint == JGoText.ChangedText && subj instanceof JGoText && subj == getMidLabel()) {  // text changed
            JGoText label = (JGoText)subj;
            String s = label.getText();
            try {
                Number n = myFormatter.parse(s);
                // setRate rewrites the label using Double.toString, so entering "3" shows "3.0".
                // An unchanged value leaves the typed text as it is.
                setRate(n.doubleValue());
            } catch (ParseException e) {
                // restore the original value
                label.setText((String)data);
            }
        }
    }

    /**
     * Returns the maximum amount that can be transferred through
     * the pipe based on the rate and the amount of material in
     * the tanks.
     */
    public double MaxFlow() {
        Tank fromTank = null;
        if (getFromPort() != null && getFromPort().getParentNode() instanceof Tank) {
            fromTank = (Tank) getFromPort().getParentNode();
        }
        Tank toTank = null;
        if (getToPort() != null && getToPort().getParentNode() instanceof Tank) {
            toTank = (Tank) getToPort().getParentNode();
        }
        if ((fromTank != null) && (toTank != null)) {
            // The result is the least of the rate, the source's amount above its minimum, and the
            // target's room below its maximum. With a rate of 5, 3 above the minimum and room of
            // 10, the result is 3. It is 0 unless both ends are Tanks.
            return Math.min(getRate(), Math.min(fromTank.getValue() - fromTank.getMinimum(), toTank.getMaximum() - toTank.getValue()));
        } else return 0;
    }

    /**
     * Move the amount of material from one tank to another.
     */
    public void Flow(double flow) {
        Tank fromTank = null;
        if (getFromPort() != null && getFromPort().getParentNode() instanceof Tank) {
            fromTank = (Tank) getFromPort().getParentNode();
        }
        Tank toTank = null;
        if (getToPort() != null && getToPort().getParentNode() instanceof Tank) {
            toTank = (Tank) getToPort().getParentNode();
        }
        if ((fromTank != null) && (toTank != null)) {
            // No limit is applied here; MaxFlow() gives the amount that keeps both tanks within
            // range.
            fromTank.setValue(fromTank.getValue() - flow);
            toTank.setValue(toTank.getValue() + flow);
        }
    }
    
    // remember the rate value for redo
    public void copyNewValueForRedo(JGoDocumentChangedEdit change) {
    	switch (change.getFlags()) {
    	case ChangedRate: {
    		// Stores the current rate so a redo can restore it.
    		change.setNewValue(new Double(getRate()));
    		break;
    	}
    	default: {
    		super.copyNewValueForRedo(change);
    		break;
    	}
    	}
    }
    
    // redo or undo a change to the pipe capacity
    public void changeValue(JGoDocumentChangedEdit change, boolean undo) {
    	switch (change.getFlags()) {
    	case ChangedRate: {
    		// Restores the old value on undo and the new value on redo, which also updates the
    		// label.
    		setRate(change.getValueDouble(undo));
    		break;
    	}
    	default: {
    		super.changeValue(change, undo);
    		break;
    	}
    	}
    }

    // reading and writing SVG data
    public void SVGWriteObject(DomDoc doc, DomElement e) {
    	if (doc.JGoXMLOutputEnabled()) {
    		doc.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.Pipe", e).setAttribute("rate", Double.toString(myRate));
    	}
    	super.SVGWriteObject(doc, e);
    }
    public DomNode SVGReadObject(DomDoc doc, JGoDocument d, DomElement ce, DomElement eold) {
    	if (eold != null) {
            // Reads the rate from the class element written by SVGWriteObject, and the base data
            // from the next one. When eold is null, nothing is read.
            myRate = Double.parseDouble(eold.getAttribute("rate"));
            super.SVGReadObject(doc, d, ce, eold.getNextSiblingJGoClassElement());
    	}
    	return ce.getNextSibling();
    }
}
