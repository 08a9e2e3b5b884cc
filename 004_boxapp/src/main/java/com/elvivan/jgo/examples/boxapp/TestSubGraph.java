/*
 * Extends the labeled box with two triangular ports: an input on the left edge that cannot start
 * links and an output on the right edge that cannot end them. The ports are created after the base
 * box is built. They are kept in fields that follow copying and removal, and layoutChildren places
 * them at mid-height of the border's sides. Their widths are reserved when the box is resized.
 */
package com.elvivan.jgo.examples.boxapp;

import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class TestSubGraph extends BoxArea
{
	public TestSubGraph() {
		super();
	}
	public TestSubGraph(String str) {
		super(str);
	// Runs after super(str) has built the border and label; the no-argument constructor creates no
	// ports.
	initPorts();
	}

	public void initPorts() {
	        setInitializing(true);

	        myInput = new JGoPort();
	        myInput.setSize(7,7);
	        myInput.setBrush(JGoBrush.green);
	        myInput.setStyle(JGoPort.StyleTriangle);
	        myInput.setValidSource(false);
	        addObjectAtTail(myInput);

	        myOutput = new JGoPort();
	        myOutput.setSize(7,7);
	        myOutput.setBrush(JGoBrush.green);
	        myOutput.setStyle(JGoPort.StyleTriangle);
	        myOutput.setValidDestination(false);
	        addObjectAtTail(myOutput);
	        setInitializing(false);
	        // Layout with a null child positions the ports but leaves the label in place, since
	        // the label moves only on a border change.
	        layoutChildren(null);
	}

    // Support copy / paste
	 protected void copyChildren(JGoArea newarea, JGoCopyEnvironment newenv) {
	        super.copyChildren(newarea, newenv);
	        TestSubGraph a = (TestSubGraph)newarea;
	        a.myInput = (JGoPort)newenv.get(myInput);
        	a.myOutput = (JGoPort)newenv.get(myOutput);
	    }

	public JGoObject removeObjectAtPos(JGoListPosition pos) {
	        JGoObject obj = super.removeObjectAtPos(pos);
	        if (obj == myInput) myInput = null;
	        else if (obj == myOutput) myOutput = null;
	        return obj;
	    }
	public void layoutChildren(JGoObject child) {
	        if (isInitializing()) return;  // allow setup
	        // super runs first, so the border is back at the head before the ports are placed from
	        // its rectangle.
	        super.layoutChildren(child);
	        if (getBorder() == null) return;
	        // Example: a border of (300,150,200,150) puts the input's right-center at (300,225)
	        // and the output's left-center at (500,225), so both ports sit just outside the
	        // border.
	        Rectangle r = getBorder().getBoundingRect();
	        // Set so that any layoutChildren call made while the ports move returns at once.
	        setInitializing(true);
	        // ports go at the middle of the left and right sides of the border
	        if (getInput() != null)
	            getInput().setSpotLocation(RightCenter,
	                new Point(r.x, r.y+r.height/2));
	        if (getOutput() != null) {
		    getOutput().setSpotLocation(LeftCenter,
	                new Point(r.x+r.width, r.y+r.height/2));
	        }
	        setInitializing(false);
	    }
	protected Rectangle handleResize(Graphics2D g, JGoView view,
            Rectangle newr, Point p,
            int obj_spot, int ctl_type,
            int min_width, int min_height) {
		 Rectangle r = computeResize(newr, p, obj_spot, min_width, min_height);
	        r.y += getLabel().getHeight() + 2;
	        r.height -= getLabel().getHeight() + 2;
	        // With both ports present, the border gives up one port width on each side, 7 pixels
	        // each here, so the border plus the ports outside it fit the requested width.
	        if (getInput() != null && getOutput() != null) {
	            r.x += getInput().getWidth();
	            r.width -= getInput().getWidth() + getOutput().getWidth();
	        }

	        // computeBorder ignores ports, so only other contents can force the box larger.
	        Rectangle fit = computeBorder();
	        if (fit != null) r.add(fit);

	        getBorder().setBoundingRect(r);

	        if (getParent() instanceof BoxArea) {
	            BoxArea parent = (BoxArea)getParent();
	            parent.expandBorder();
	        }

	        return null;  // already did it
	    }

public JGoPort getInput() { return myInput; }
public JGoPort getOutput() { return myOutput; }


private JGoPort myInput = null;
private JGoPort myOutput = null;
}
