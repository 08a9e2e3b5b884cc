package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoText;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * A Meter is an area made of a background, a scale, an indicator on that scale and a label.
 * <p>
 * Call <code>initialize()</code> after constructing a meter; it builds the parts
 * with <code>createBackground()</code>, <code>createScale()</code>, <code>createIndicator()</code>
 * and <code>createLabel()</code>, which subclasses override to make other kinds of meters.
 * <p>
 * <code>layoutChildren</code> makes the background fill the meter,
 * puts the scale and the indicator inside the insets,
 * and centers the label in the part of the insets given by the label's relative spot.
 * The orientation (0 is horizontal, any other value vertical) is left to subclasses to interpret.
 * <p>
 * The value of a meter is the value of its indicator.
 */
public class Meter extends JGoArea {
    /** A change value. {@link #getBackground} reports the original setting. */
    public static final int ChangedBackground = 13700;
    /** A change value. {@link #getInsets} reports the original setting. */
    public static final int ChangedInsets = 13701;
    /** A change value. {@link #getOrientation} reports the original setting. */
    public static final int ChangedOrientation = 13702;
    /** A change value. {@link #getLabelRelativeSpot} reports the original setting. */
    public static final int ChangedLabelRelativeSpot = 13703;

    private JGoObject myBackground = null;
    private AbstractGraduatedScale myScale = null;
    private AbstractIndicator myIndicator = null;
    private JGoText myLabel = null;
    private Insets myInsets = new Insets(10, 10, 10, 10);
    private int myOrientation = 0;
    private int myLabelRelativeSpot = BottomCenter;

    /**
     * Creates an empty meter; the parts are added by initialize.
     */
    public Meter() {
        super();
    }

    /**
     * Builds the parts: the background, the scale, the indicator on that scale, and the label,
     * from back to front; the bottom inset grows by the height of the label.
     */
    public void initialize() {
        setInitializing(true);
        myBackground = createBackground();
        if (myBackground != null)
            addObjectAtTail(myBackground);
        // the scale is made first, so that createIndicator can use it
        myScale = createScale();
        if (myScale != null)
            addObjectAtTail(myScale);
        myIndicator = createIndicator();
        if (myIndicator != null) {
            myIndicator.setScale(myScale);
            addObjectAtTail(myIndicator);
        }
        myLabel = createLabel();
        if (myLabel != null) {
            addObjectAtTail(myLabel);
            myInsets.bottom += myLabel.getHeight();
        }
        setInitializing(false);
        layoutChildren(null);
    }

    /** Makes the background: a light gray rectangle. */
    protected JGoObject createBackground() {
        JGoRectangle rect = new JGoRectangle();
        rect.setSelectable(false);
        rect.setBrush(JGoBrush.lightGray);
        return rect;
    }

    /** Makes the scale: a GraduatedScaleLinear. */
    protected AbstractGraduatedScale createScale() {
        return new GraduatedScaleLinear();
    }

    /** Makes the indicator: an IndicatorBar. */
    protected AbstractIndicator createIndicator() {
        return new IndicatorBar();
    }

    /** Makes the label: a transparent text. */
    protected JGoText createLabel() {
        JGoText label = new JGoText("Meter");
        label.setSelectable(false);
        label.setTransparent(true);
        return label;
    }

    /** The object painted behind the other parts, filling the meter. */
    public JGoObject getBackground() { return myBackground; }

    /** Replaces the background; the new one takes the bounds of the meter. */
    public void setBackground(JGoObject value) {
        JGoObject oldValue = myBackground;
        if (oldValue != value) {
            if (oldValue != null)
                removeObject(oldValue);
            myBackground = value;
            if (value != null) {
                value.setBoundingRect(getBoundingRect());
                addObjectAtHead(value);
            }
            update(ChangedBackground, 0, oldValue);
        }
    }

    public AbstractGraduatedScale getScale() { return myScale; }

    public AbstractIndicator getIndicator() { return myIndicator; }

    public JGoText getLabel() { return myLabel; }

    /** The value shown by the indicator, or 0 without an indicator. */
    public double getValue() {
        if (myIndicator == null) return 0;
        return myIndicator.getValue();
    }

    /** Sets the value of the indicator, which limits it to what the indicator allows. */
    public void setValue(double value) {
        if (myIndicator != null)
            myIndicator.setValue(value);
    }

    /** The margins between the meter's bounds and the scale and indicator. */
    public Insets getInsets() { return myInsets; }

    public void setInsets(Insets insets) {
        Insets oldInsets = myInsets;
        if (!oldInsets.equals(insets)) {
            myInsets = (Insets) insets.clone();
            layoutChildren(null);
            update(ChangedInsets, 0, oldInsets);
        }
    }

    /** 0 for a horizontal meter, any other value for a vertical one. */
    public int getOrientation() { return myOrientation; }

    public void setOrientation(int orientation) {
        int oldOrientation = myOrientation;
        if (oldOrientation != orientation) {
            myOrientation = orientation;
            layoutChildren(null);
            update(ChangedOrientation, oldOrientation, null);
        }
    }

    /** The spot of the meter, such as BottomCenter, whose part of the insets holds the label. */
    public int getLabelRelativeSpot() { return myLabelRelativeSpot; }

    public void setLabelRelativeSpot(int spot) {
        int oldSpot = myLabelRelativeSpot;
        if (oldSpot != spot) {
            myLabelRelativeSpot = spot;
            layoutChildren(null);
            update(ChangedLabelRelativeSpot, oldSpot, null);
        }
    }

    /**
     * Makes the background fill the meter, puts the scale and the indicator inside the insets,
     * and centers the label in the part of the insets at the label's relative spot
     * (for BottomCenter, centered across the scale and in the bottom inset), within the meter.
     */
    public void layoutChildren(JGoObject childchanged) {
        if (isInitializing()) return;
        // moving the parts here must not run this layout again
        setInitializing(true);
        Rectangle r = new Rectangle(getBoundingRect());
        Insets in = getInsets();
        Rectangle inner = new Rectangle(r.x + in.left, r.y + in.top,
                                        Math.max(0, r.width - in.left - in.right),
                                        Math.max(0, r.height - in.top - in.bottom));
        if (myBackground != null)
            myBackground.setBoundingRect(r);
        if (myScale != null)
            myScale.setBoundingRect(inner);
        if (myIndicator != null)
            myIndicator.setBoundingRect(inner);
        if (myLabel != null) {
            int x = inner.x + inner.width / 2;
            int y = inner.y + inner.height / 2;
            int spot = getLabelRelativeSpot();
            if (spot == TopLeft || spot == LeftCenter || spot == BottomLeft)
                x = r.x + in.left / 2;
            else if (spot == TopRight || spot == RightCenter || spot == BottomRight)
                x = r.x + r.width - in.right / 2;
            if (spot == TopLeft || spot == TopCenter || spot == TopRight)
                y = r.y + in.top / 2;
            else if (spot == BottomLeft || spot == BottomCenter || spot == BottomRight)
                y = r.y + r.height - in.bottom / 2;
            myLabel.setSpotLocation(Center, x, y);
            // but not outside of the meter
            Rectangle lr = myLabel.getBoundingRect();
            myLabel.setTopLeft(Math.max(r.x, Math.min(lr.x, r.x + r.width - lr.width)),
                               Math.max(r.y, Math.min(lr.y, r.y + r.height - lr.height)));
        }
        setInitializing(false);
    }

    /** The parts move and stretch with the meter and are laid out again; the label keeps its size. */
    protected void geometryChange(Rectangle prevRect) {
        Dimension labelSize = (myLabel != null) ? myLabel.getSize() : null;
        super.geometryChange(prevRect);
        if (labelSize != null)
            myLabel.setSize(labelSize);
    }

    /** Copies the layout settings; copyChildren points the copy's parts at the copied parts. */
    public JGoObject copyObject(JGoCopyEnvironment env) {
        Meter copy = (Meter) super.copyObject(env);
        if (copy != null) {
            copy.myInsets = (Insets) myInsets.clone();
            copy.myOrientation = myOrientation;
            copy.myLabelRelativeSpot = myLabelRelativeSpot;
        }
        return copy;
    }

    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        Meter m = (Meter) newarea;
        m.myBackground = (JGoObject) env.get(myBackground);
        m.myScale = (AbstractGraduatedScale) env.get(myScale);
        m.myIndicator = (AbstractIndicator) env.get(myIndicator);
        m.myLabel = (JGoText) env.get(myLabel);
    }

    /** Removing a part also clears the meter's reference to it. */
    public JGoObject removeObjectAtPos(JGoListPosition pos) {
        JGoObject obj = super.removeObjectAtPos(pos);
        if (obj == myBackground) myBackground = null;
        else if (obj == myScale) myScale = null;
        else if (obj == myIndicator) myIndicator = null;
        else if (obj == myLabel) myLabel = null;
        return obj;
    }

    public void copyNewValueForRedo(JGoDocumentChangedEdit e) {
        switch (e.getFlags()) {
            case ChangedBackground:
                e.setNewValue(getBackground());
                return;
            case ChangedInsets:
                e.setNewValue(getInsets().clone());
                return;
            case ChangedOrientation:
                e.setNewValueInt(getOrientation());
                return;
            case ChangedLabelRelativeSpot:
                e.setNewValueInt(getLabelRelativeSpot());
                return;
        }
        super.copyNewValueForRedo(e);
    }

    public void changeValue(JGoDocumentChangedEdit e, boolean undo) {
        switch (e.getFlags()) {
            case ChangedBackground:
                setBackground((JGoObject) e.getValue(undo));
                return;
            case ChangedInsets:
                setInsets((Insets) e.getValue(undo));
                return;
            case ChangedOrientation:
                setOrientation(e.getValueInt(undo));
                return;
            case ChangedLabelRelativeSpot:
                setLabelRelativeSpot(e.getValueInt(undo));
                return;
        }
        super.changeValue(e, undo);
    }

    // the attributes that refer to the parts
    private static final String[] PartNames = {"background", "scale", "indicator", "label"};

    /** Writes the layout settings and references to the parts; the area writes the parts. */
    public void SVGWriteObject(DomDoc doc, DomElement parent) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement e = doc.createJGoClassElement("com.elvivan.jgo.instruments.Meter", parent);
            e.setAttribute("insettop", Integer.toString(myInsets.top));
            e.setAttribute("insetleft", Integer.toString(myInsets.left));
            e.setAttribute("insetbottom", Integer.toString(myInsets.bottom));
            e.setAttribute("insetright", Integer.toString(myInsets.right));
            e.setAttribute("orientation", Integer.toString(myOrientation));
            e.setAttribute("labelrelativespot", Integer.toString(myLabelRelativeSpot));
            JGoObject[] parts = {myBackground, myScale, myIndicator, myLabel};
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null)
                    doc.registerReferencingNode(e, PartNames[i], parts[i]);
            }
        }
        super.SVGWriteObject(doc, parent);
    }

    public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement parent, DomElement e) {
        if (e != null) {
            myInsets = new Insets(Integer.parseInt(e.getAttribute("insettop")),
                                  Integer.parseInt(e.getAttribute("insetleft")),
                                  Integer.parseInt(e.getAttribute("insetbottom")),
                                  Integer.parseInt(e.getAttribute("insetright")));
            myOrientation = Integer.parseInt(e.getAttribute("orientation"));
            myLabelRelativeSpot = Integer.parseInt(e.getAttribute("labelrelativespot"));
            for (int i = 0; i < PartNames.length; i++) {
                if (e.getAttribute(PartNames[i]).length() > 0)
                    doc.registerReferencingObject(this, PartNames[i], e.getAttribute(PartNames[i]));
            }
            super.SVGReadObject(doc, jdoc, parent, e.getNextSiblingJGoClassElement());
        }
        return parent.getNextSibling();
    }

    /** Points the parts at the objects read for them. */
    public void SVGUpdateReference(String attName, Object refObject) {
        super.SVGUpdateReference(attName, refObject);
        if (attName.equals("background")) myBackground = (JGoObject) refObject;
        else if (attName.equals("scale")) myScale = (AbstractGraduatedScale) refObject;
        else if (attName.equals("indicator")) myIndicator = (AbstractIndicator) refObject;
        else if (attName.equals("label")) myLabel = (JGoText) refObject;
    }
}
