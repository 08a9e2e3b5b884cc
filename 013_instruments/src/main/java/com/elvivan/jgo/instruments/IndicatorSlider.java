package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * This class represents a slider used as an indicator.
 *
 * <p>The slider itself may be a bar (a rectangular shape) or a pair of triangles.
 */
public class IndicatorSlider extends AbstractIndicator {
    /** Bar style. This is the default. @see #setStyle(int) */
    public static final int StyleBar = 0;
    /** Two triangular style. @see #setStyle(int) */
    public static final int StyleTriangles = 1;

    /** A value-change-event code -- the dimensions may have changed; the values are instances of Dimension objects. */
    @SuppressWarnings("hiding")
    public static final int ChangedDimensions = 13600;
    /** A value-change-event code -- the style may have changed; the values are integers. */
    @SuppressWarnings("hiding")
    public static final int ChangedStyle = 13601;

    /**
     * Only StyleBar and StyleTriangles produce a shape; any other value leaves the path empty.
     */
    private int myStyle;
    /**
     * This object is changed in place and never replaced, so getDimensions hands out the live
     * instance.
     */
    private Dimension myDimensions;

    /** Creates an IndicatorSlider with default size and style
     *  ({@link IndicatorSlider#StyleBar}).
     */
    public IndicatorSlider() {
        super();
        myStyle = StyleBar;
        myDimensions = new Dimension(20,10);
    }

    @Override
    public JGoObject copyObject(JGoCopyEnvironment copyEnv) {
        // Width and height are copied field by field into the copy's Dimension rather than sharing
        // this object's reference.
        IndicatorSlider copy = (IndicatorSlider) super.copyObject(copyEnv);
        copy.myDimensions.width = myDimensions.width;
        copy.myDimensions.height = myDimensions.height;
        copy.myStyle = myStyle;
        return copy;
    }

    /** Gets the slider's width and height.
     *
     * @return the slider dimensions
     * @see #setDimensions(Dimension)
     */
    public Dimension getDimensions() {
        // Changing the returned object skips resetPath and records no undo edit; use setDimensions
        // instead.
        return myDimensions;
    }
    /** Sets the slider's width and height.
     *
     * @param newdim the new slider's dimensions as a Dimension object
     * @category Properties
     */
    public void setDimensions(Dimension newdim) {
        // Take a snapshot first, because myDimensions is overwritten in place below. A null newdim
        // throws here.
        Dimension olddim = new Dimension(myDimensions);
        if (olddim.width != newdim.width || olddim.height != newdim.height) {
            // Clear the cached path before the change so it is rebuilt with the new size.
            resetPath();
            myDimensions.width = newdim.width;
            myDimensions.height = newdim.height;
            // The old size goes in as a fresh Dimension; the new value is captured later by
            // copyNewValueForRedo.
            update(ChangedDimensions, 0, new Dimension(olddim));
        }
    }

    /**
     * Gets the style.
     *
     * @return StyleBar or StyleTriangles
     * @see #setStyle(int)
     */
    public int getStyle() {
        return myStyle;
    }
    /**
     * Sets the style.
     *
     * @param newstyle the new value, either StyleBar or StyleTriangles
     * @category Properties
     */
    public void setStyle(int newstyle) {
        int oldstyle = myStyle;
        // The value is not checked; an unknown style yields an empty path.
        if (oldstyle != newstyle) {
            resetPath();
            myStyle = newstyle;
            update(ChangedStyle, oldstyle, null);
        }
    }

    @Override
    protected void computePath(GeneralPath path) {
        GraduatedScale axis = getScale();
        // Without a scale, the path stays empty.
        if (axis == null) return;

        Dimension dims = getDimensions();
        float bwd = dims.width;
        float bht = dims.height;
        float bwo2 = bwd / 2;
        float bho2 = bht / 2;

        // Width is laid across the axis and height along it, whatever the axis direction.
        Point2D.Float mid = axis.getPointForValue(getValue());

        // the end points of the scale give the direction of the axis
        Point2D.Float start = axis.getPointForValue(axis.getMinimum());
        Point2D.Float end = axis.getPointForValue(axis.getMaximum());

        float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y, p5x, p5y, p6x, p6y;

        switch (getStyle()) {
            case StyleBar:
                // four vertices of the bar
                if (end.x == start.x) { // vertical axis
                    p1x = mid.x - bwo2;
                    p1y = mid.y - bho2;
                    p2x = p1x + bwd;
                    p2y = p1y;
                    p3x = p2x;
                    p3y = p2y + bht;
                    p4x = p1x;
                    p4y = p3y;
                } else if (end.y == start.y) { // horizontal axis
                    // Same box as the vertical case with width and height swapped, so width still
                    // lies across the axis.
                    p1x = mid.x - bho2;
                    p1y = mid.y - bwo2;
                    p2x = p1x + bht;
                    p2y = p1y;
                    p3x = p2x;
                    p3y = p2y + bwd;
                    p4x = p1x;
                    p4y = p3y;
                } else { // general case axis
                    // This is never zero or infinite here, because both earlier branches caught
                    // level and upright axes.
                    float slope = (end.y - start.y) / (end.x - start.x);
                    // Example: slope 1, size 20x10 gives dlen = 5/sqrt(2), about 3.54, and elen =
                    // 10/sqrt(2), about 7.07.
                    float dlen = bho2 / ((float) Math.sqrt(1 + slope * slope)); // x offset along the axis for half the bar's height
                    float elen = bwo2 / ((float) Math.sqrt(1 + (1 / (slope * slope)))); // x offset perpendicular to the axis for half the bar's width

                    // corners on the side offset by +dlen
                    p2x = mid.x + dlen;
                    p2y = mid.y + slope * dlen;
                    // The corners run +d+e, +d-e, -d-e, -d+e, which walks around the rectangle in
                    // order.
                    p1x = p2x + elen;
                    p1y = p2y - elen / slope;
                    p2x = p2x - elen;
                    p2y = p2y + elen / slope;
                    // corners on the side offset by -dlen
                    p3x = mid.x - dlen;
                    p3y = mid.y - slope * dlen;
                    p4x = p3x + elen;
                    p4y = p3y - elen / slope;
                    p3x = p3x - elen;
                    p3y = p3y + elen / slope;
                }
                path.moveTo(p1x, p1y);
                path.lineTo(p2x, p2y);
                path.lineTo(p3x, p3y);
                path.lineTo(p4x, p4y);
                // The outline is closed by returning to p1 rather than by closePath.
                path.lineTo(p1x, p1y);
                break;
            case StyleTriangles:
                // height of each triangle, limited to half the slider width
                float halfh = Math.min(bwo2, bht);
                float halfw = bwd - (halfh * 2); // distance between the tips of the two triangles

                // six points (three for each triangle)
                if (end.x == start.x) { // vertical axis
                    // left side
                    p1x = mid.x - (halfw / 2);
                    p1y = mid.y;
                    p2x = p1x - halfh;
                    p2y = p1y + bho2;
                    p3x = p2x;
                    p3y = p2y - bht;
                    // right side
                    p4x = mid.x + (halfw / 2);
                    p4y = mid.y;
                    p5x = p4x + halfh;
                    p5y = p4y + bho2;
                    p6x = p5x;
                    p6y = p5y - bht;
                } else if (end.y == start.y) { // horizontal axis
                    // left side
                    p1x = mid.x;
                    p1y = mid.y - (halfw / 2);
                    p2x = p1x + bho2;
                    p2y = p1y - halfh;
                    p3x = p2x - bht;
                    p3y = p2y;
                    // right side
                    p4x = mid.x;
                    p4y = mid.y + (halfw / 2);
                    p5x = p4x + bho2;
                    p5y = p4y + halfh;
                    p6x = p5x - bht;
                    p6y = p5y;
                } else { // general case axis
                    // Dividing by end.y - start.y is safe because level axes were handled above.
                    float slope = -(end.x - start.x) / (end.y - start.y);
                        // slope perpendicular to the axis
                    float ylen = (halfw / 2) / ((float) Math.sqrt(1 + (slope * slope))); // x offset from the value point to a triangle's tip
                    float dlen = halfh / ((float) Math.sqrt(1 + (slope * slope))); // x offset from a triangle's tip to its base
                    float elen = bho2 / ((float) Math.sqrt(1 + (1 / (slope * slope)))); // x offset from the middle of a triangle's base to its corners

                    // first triangle
                    // tip
                    p1x = mid.x + ylen;
                    p1y = mid.y + slope * ylen;
                    // second point
                    p2x = p1x + dlen + elen;
                    p2y = p1y + dlen * slope - elen / slope;
                    // third point
                    p3x = p1x + dlen - elen;
                    p3y = p1y + dlen * slope + elen / slope;

                    // second triangle
                    // tip
                    p4x = mid.x - ylen;
                    p4y = mid.y - slope * ylen;
                    // second point
                    p5x = p4x - dlen + elen;
                    p5y = p4y - dlen * slope - elen / slope;
                    // third point
                    p6x = p4x - dlen - elen;
                    p6y = p4y - dlen * slope + elen / slope;
                }
                path.moveTo(p1x, p1y);
                path.lineTo(p2x, p2y);
                path.lineTo(p3x, p3y);
                path.lineTo(p1x, p1y);
                // This is a lineTo, not a moveTo, so both triangles form one subpath joined by the
                // segment between the tips.
                path.lineTo(p4x, p4y);
                path.lineTo(p5x, p5y);
                path.lineTo(p6x, p6y);
                path.lineTo(p4x, p4y);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean isPointInObj(Point p) {
        // Hit testing uses the drawn shape, not its bounding rectangle.
        return getPath().contains(p.x, p.y);
    }

    /** This internal method is used for undo and redo. */
    @Override
    public void copyNewValueForRedo(JGoDocumentChangedEdit undoEdit) {
        // Only this class's two event codes are handled here; every other flag goes to the
        // superclass.
        switch (undoEdit.getFlags()) {
            case ChangedDimensions:
                undoEdit.setNewValue(new Dimension(getDimensions()));
                return;
            case ChangedStyle:
                undoEdit.setNewValueInt(getStyle());
                return;
        }
        super.copyNewValueForRedo(undoEdit);
    }

    /** This internal method is used for undo and redo. */
    @Override
    public void changeValue(JGoDocumentChangedEdit changeEdit, boolean undo) {
        switch (changeEdit.getFlags()) {
            case ChangedDimensions:
                // The stored value is the Dimension built in setDimensions or copyNewValueForRedo.
                // Going through the setter also resets the path.
                setDimensions((Dimension) changeEdit.getValue(undo));
                return;
            case ChangedStyle:
                setStyle(changeEdit.getValueInt(undo));
                return;
        }
        super.changeValue(changeEdit, undo);
    }



    /** Writes this object to the given DomDoc. */
    @Override
    public void SVGWriteObject(DomDoc doc, DomElement parElem) {
        // Slider attributes are written only when JGo XML output is on; the superclass element is
        // written after this one.
        if (doc.JGoXMLOutputEnabled()) { // JGoClass data, if enabled
            final String JGoClass = "com.elvivan.jgo.instruments.IndicatorSlider";
            DomElement e = doc.createJGoClassElement(JGoClass, parElem);
            e.setAttribute("dimensionwidth", Integer.toString(myDimensions.width));
            e.setAttribute("dimensionheight", Integer.toString(myDimensions.height));

            e.setAttribute("style", Integer.toString(myStyle));
        }
        super.SVGWriteObject(doc, parElem);
    }

    /**
    * Reads this object from the given JGoDocument and DomElements.
    */
    @Override
    public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement inParent, DomElement jgoclassE) {
        // Fields are set directly, with no resetPath and no undo record. Non-numeric attribute
        // text throws NumberFormatException.
        if (jgoclassE != null) { // reading JGoClass data, if it exists
            // get the attributes
            String dw = jgoclassE.getAttribute("dimensionwidth");
            String dh = jgoclassE.getAttribute("dimensionheight");
            myDimensions.width = Integer.parseInt(dw);
            myDimensions.height = Integer.parseInt(dh);
            myStyle = Integer.parseInt(jgoclassE.getAttribute("style"));

            // Superclass data is read from the next JGoClass sibling, matching the write order.
            super.SVGReadObject(doc, jdoc, inParent, jgoclassE.getNextSiblingJGoClassElement());
        }
        // The next sibling of inParent is returned whether or not JGoClass data was present.
        return inParent.getNextSibling();
    }
}
