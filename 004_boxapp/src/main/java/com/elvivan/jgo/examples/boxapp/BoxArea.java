/*
 * Implements a labeled, rounded-rectangle box that holds dropped child objects and grows to
 * enclose them. The border is kept as the back-most child, and the editable label sits just above
 * the border's top-left corner; layoutChildren restores that arrangement whenever the border
 * changes. computeBorder measures the contents, and expandBorder and handleResize use that
 * measurement so a box never ends up smaller than its children, then pass the growth up through
 * enclosing boxes. Highlighting swaps the border's pen outside the undo manager.
 */
package com.elvivan.jgo.examples.boxapp;

import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoLabeledPart;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoRoundRect;
import com.elvivan.jgo.JGoSubGraphBase;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class BoxArea extends JGoSubGraphBase
    implements JGoLabeledPart
{

	/**
	 * Creates an empty box without border or label.
	 */
	public BoxArea() {
		// Leaves myBorder and myLabel null, so layoutChildren returns early for such a box.
		super();
	}
	public BoxArea(String str) {
		super();
		// init must run before setText, because setText does nothing while the label is still
		// null.
		init();
		setText(str);
		}
public void init() {
    // While initializing is set, layoutChildren returns at once, so the adds below do not lay out
    // a half-built box.
    setInitializing(true);
    setSelectable(true);
    setDragsNode(false);

    myBorder = new JGoRoundRect();
    myBorder.setSelectable(false);
    myBorder.setPen(myDefaultPen);
    myBorder.setBrush(myDefaultBrush);
    myBorder.setSize(100,100);
    // Added at the head so the border is drawn behind every other child.
    addObjectAtHead(myBorder);

    myLabel = new JGoText();
    myLabel.setText("Box");
    myLabel.setSelectable(false);
    myLabel.setEditable(true);
    myLabel.setEditOnSingleClick(true);
    addObjectAtTail(myLabel);
    setInitializing(false);
    // Runs after initializing is cleared, with the border as the changed child, so the label is
    // placed above the border's corner.
    layoutChildren(myBorder);
}

    /**
     * These pens and the brush are shared by all boxes; isHighlit compares the border's pen by
     * identity against myHighlightPen.
     */
    private static JGoPen myDefaultPen =
        JGoPen.make(1,2,JGoBrush.ColorBlue);
    private static JGoBrush myDefaultBrush =
        JGoBrush.makeStockBrush(new Color(200,200,255, 63));
    private static JGoPen myHighlightPen =
            JGoPen.make(JGoPen.SOLID, 2, JGoBrush.ColorRed);

    // Support copy / paste
    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment newenv) {
        super.copyChildren(newarea, newenv);
        BoxArea a = (BoxArea)newarea;
        // The copy environment maps each original child to its copy, so the new area's fields
        // point at its own border and label rather than this box's.
        a.myBorder = (JGoDrawable)newenv.get(myBorder);
        a.myLabel = (JGoText)newenv.get(myLabel);
    }

    public JGoObject removeObjectAtPos(JGoListPosition pos) {
        JGoObject obj = super.removeObjectAtPos(pos);
        // Clears the matching field so getBorder and getLabel do not go on returning a removed
        // object.
        if (obj == myBorder) myBorder = null;
        else if (obj == myLabel) myLabel = null;
        return obj;
    }

public Rectangle computeBorder() {

    // compute border size from objects in contents
    Rectangle rect = null;
    // Walks only the direct children; the position is advanced before the skip test so that
    // continue moves on to the next child.
    for (JGoListPosition p = getFirstObjectPos();p != null; ) {
        JGoObject obj = getObjectAtPos(p);
        p = getNextObjectPosAtTop(p);
        if (obj == getBorder()
                || obj == getLabel()
                || (obj instanceof JGoPort)
                || (obj instanceof JGoLink))
            continue;  // ignore
        else if (rect == null) {
            Rectangle r = obj.getBoundingRect();
            // A new Rectangle, so the rect.add calls below change only this working value.
            rect = new Rectangle(r.x,r.y,r.width,r.height);
        } else {
            rect.add(obj.getBoundingRect());
        }
    }
    if (rect != null) {
        // Adds a 4-pixel margin on each side; with no content children the result stays null.
        rect.grow(4,4);
    }
    return rect;
}
public void layoutChildren(JGoObject child) {
    if (isInitializing()) return;  // allow setup
    super.layoutChildren(child);
    JGoObject border = getBorder();
    if (border == null) return;
    setInitializing(true);
    // Re-adding at the head keeps the border behind children added since; initializing is set so
    // any layoutChildren call during this returns at once.
    addObjectAtHead(border);  // make sure it is always in back

    // if we're changing its border
    if (child == border) {
        Rectangle r = border.getBoundingRect();
        // reposition label just above the border's top-left corner
        JGoText text = getLabel();
        // Only a border change moves the label; for example, a border at (50,150) puts the label's
        // bottom-left at (50,148).
        text.setSpotLocation(BottomLeft, r.x, r.y-2);
    }
    setInitializing(false);
}
public void expandBorder() {
    Rectangle r = computeBorder();
    if (r != null) {
        // The union with the current border means the box only grows. Example: border
        // (50,150,200,150) and one child at (60,280,50,40) give content (56,276,58,48), so the
        // border becomes (50,150,200,174).
        r.add(getBorder().getBoundingRect());
        getBorder().setBoundingRect(r);

        // Repeats up the chain of enclosing boxes, so each ancestor also grows to hold this one.
        if (getParent() instanceof BoxArea) {
            BoxArea parent = (BoxArea)getParent();
            parent.expandBorder();
        }
    }
}

    protected Rectangle handleResize(Graphics2D g, JGoView view,
                                     Rectangle newr, Point p,
                                     int obj_spot, int ctl_type,
                                     int min_width, int min_height) {
        Rectangle r = computeResize(newr, p, obj_spot, min_width, min_height);
        // The requested rectangle includes the label, so a top strip of label height plus 2 pixels
        // is taken off before it becomes the border.
        r.y += getLabel().getHeight() + 2;
        r.height -= getLabel().getHeight() + 2;

        Rectangle fit = computeBorder();
        // Grows the new border to fit the contents, so a resize cannot shrink the box past its
        // children.
        if (fit != null) r.add(fit);

        getBorder().setBoundingRect(r);

        if (getParent() instanceof BoxArea) {
            BoxArea parent = (BoxArea)getParent();
            parent.expandBorder();
        }

        return null;  // already did it
    }

    public void setHighlit(boolean isHighlit) {
        if (getBorder() != null) {
            // Highlight pen changes are kept out of the undo manager, so undo steps do not include
            // them.
            setSkipsUndoManager(true);
            if (isHighlit) {
                getBorder().setPen(myHighlightPen);
            } else {
                getBorder().setPen(myDefaultPen);
            }
            setSkipsUndoManager(false);
        }
    }

    public boolean isHighlit() {
        return (getBorder() != null
                && getBorder().getPen() ==  myHighlightPen);
    }

    // The border is also used for highlighting

    public JGoDrawable getBorder() { return myBorder; }

    public JGoText getLabel() { return myLabel; }
    public String getText() { return getLabel().getText(); }
    public void setText(String t) {
        if (getLabel() != null) getLabel().setText(t);
    }

    private JGoDrawable myBorder = null;
    private JGoText myLabel = null;


}
