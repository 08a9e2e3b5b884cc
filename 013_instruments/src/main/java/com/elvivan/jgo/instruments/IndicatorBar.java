package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * This class represents a bar used as an indicator.
 *
 * <p>The bar runs along the scale from the scale's minimum to the value,
 * centered on the scale and <code>getThickness()</code> wide.
 * Without phases the bar is filled with the brush.
 * Each {@link Phase} added paints its part of the bar, from the phase's minimum
 * up to the phase's maximum or the value, whichever is smaller, in the phase's color.
 */
public class IndicatorBar extends AbstractIndicator {
    /** A value-change-event code -- the thickness may have changed; the values are floats. */
    public static final int ChangedThickness = 13400;
    /** A value-change-event code -- the phases may have changed; the values are lists of phases. */
    public static final int ChangedPhases = 13401;

    private float myThickness = 10;
    private ArrayList myPhases = new ArrayList();

    /** Creates an IndicatorBar 10 wide without phases. */
    public IndicatorBar() {
        super();
    }

    public JGoObject copyObject(JGoCopyEnvironment copyEnv) {
        IndicatorBar copy = (IndicatorBar) super.copyObject(copyEnv);
        copy.myThickness = myThickness;
        // each copy gets its own phases
        copy.myPhases = new ArrayList();
        for (int i = 0; i < myPhases.size(); i++) {
            Phase ph = (Phase) myPhases.get(i);
            copy.myPhases.add(new Phase(ph.getMin(), ph.getMax(), ph.getColor()));
        }
        return copy;
    }

    /** Gets the width of the bar across the scale. */
    public float getThickness() {
        return myThickness;
    }

    /** Sets the width of the bar across the scale. */
    public void setThickness(float newThickness) {
        float oldThickness = myThickness;
        if (oldThickness != newThickness) {
            myThickness = newThickness;
            resetPath();
            update(ChangedThickness, 0, new Double(oldThickness));
        }
    }

    /** Adds a phase, painted over the phases added before it. */
    public void addPhase(Phase phase) {
        ArrayList oldPhases = new ArrayList(myPhases);
        myPhases.add(phase);
        update(ChangedPhases, 0, oldPhases);
    }

    @Override
    protected void computePath(GeneralPath path) {
        GraduatedScale axis = getScale();
        if (axis == null) return;
        computePath(path, axis.getMinimum(), getValue());
    }

    /**
     * Fills in the outline of the part of the bar between two values.
     * Here that is a rectangle along the line from the scale's minimum point to its maximum point.
     */
    protected void computePath(GeneralPath path, double from, double to) {
        GraduatedScale axis = getScale();
        Point2D.Float start = axis.getPointForValue(axis.getMinimum());
        Point2D.Float end = axis.getPointForValue(axis.getMaximum());
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len == 0) return;
        // half the thickness across the axis
        float nx = dy / len * getThickness() / 2;
        float ny = -dx / len * getThickness() / 2;
        Point2D.Float a = axis.getPointForValue(from);
        Point2D.Float b = axis.getPointForValue(to);
        path.moveTo(a.x + nx, a.y + ny);
        path.lineTo(b.x + nx, b.y + ny);
        path.lineTo(b.x - nx, b.y - ny);
        path.lineTo(a.x - nx, a.y - ny);
        path.closePath();
    }

    // the part of the bar painted by a phase, or null if the phase shows nothing
    private GeneralPath makePhasePath(Phase ph) {
        double from = Math.max(ph.getMin(), getScale().getMinimum());
        double to = Math.min(ph.getMax(), getValue());
        if (from >= to) return null;
        GeneralPath path = new GeneralPath();
        computePath(path, from, to);
        return path;
    }

    /**
     * Draws the bar with the brush, or without a brush each phase in its color;
     * the outline of the bar is drawn with the pen.
     */
    public void paint(Graphics2D g, JGoView view) {
        if (myPhases.isEmpty() || getScale() == null) {
            super.paint(g, view);
            return;
        }
        for (int i = 0; i < myPhases.size(); i++) {
            Phase ph = (Phase) myPhases.get(i);
            GeneralPath path = makePhasePath(ph);
            if (path != null)
                drawPath(g, null, JGoBrush.make(JGoBrush.SOLID, ph.getColor()), path);
        }
        drawPath(g, getPen(), null, getPath());
    }

    /**
     * A point is on the bar if it is on the track the bar can fill, from the scale's minimum to its maximum.
     */
    public boolean isPointInObj(Point p) {
        GraduatedScale axis = getScale();
        if (axis == null) return super.isPointInObj(p);
        GeneralPath track = new GeneralPath();
        computePath(track, axis.getMinimum(), axis.getMaximum());
        return track.contains(p.x, p.y);
    }

    /** This internal method is used for undo and redo. */
    public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
        switch (edit.getFlags()) {
            case ChangedThickness:
                edit.setNewValueDouble(getThickness());
                return;
            case ChangedPhases:
                edit.setNewValue(new ArrayList(myPhases));
                return;
        }
        super.copyNewValueForRedo(edit);
    }

    /** This internal method is used for undo and redo. */
    public void changeValue(JGoDocumentChangedEdit edit, boolean undo) {
        switch (edit.getFlags()) {
            case ChangedThickness:
                setThickness((float) edit.getValueDouble(undo));
                return;
            case ChangedPhases:
                myPhases = new ArrayList((ArrayList) edit.getValue(undo));
                update(ChangedPhases, 0, null);
                return;
        }
        super.changeValue(edit, undo);
    }

    /** Writes the thickness, and each phase in its own group, referenced by its index. */
    public void SVGWriteObject(DomDoc doc, DomElement parElem) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement e = doc.createJGoClassElement("com.elvivan.jgo.instruments.IndicatorBar", parElem);
            e.setAttribute("thickness", Float.toString(myThickness));
            e.setAttribute("numphases", Integer.toString(myPhases.size()));
            for (int i = 0; i < myPhases.size(); i++) {
                Phase ph = (Phase) myPhases.get(i);
                if (!doc.isRegisteredReference(ph)) {
                    DomElement subelem = doc.createElement("g");
                    e.appendChild(subelem);
                    ph.SVGWriteObject(doc, subelem);
                }
                doc.registerReferencingNode(e, "phase" + i, ph);
            }
        }
        super.SVGWriteObject(doc, parElem);
    }

    /** Writes the bar, and each phase's part in its color. */
    public void generateSVGOutput(DomDoc doc, DomElement parent) {
        super.generateSVGOutput(doc, parent);
        if (getScale() == null) return;
        for (int i = 0; i < myPhases.size(); i++) {
            Phase ph = (Phase) myPhases.get(i);
            GeneralPath path = makePhasePath(ph);
            if (path != null) {
                DomElement pathelt = doc.createElement("path");
                SVGAddPathArgs(pathelt, path);
                JGoBrush.make(JGoBrush.SOLID, ph.getColor()).SVGWriteAttributes(pathelt);
                parent.appendChild(pathelt);
            }
        }
    }

    /** Reads the thickness; the phases are set by SVGUpdateReference. */
    public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement inParent, DomElement jgoclassE) {
        if (jgoclassE != null) {
            myThickness = Float.parseFloat(jgoclassE.getAttribute("thickness"));
            int n = Integer.parseInt(jgoclassE.getAttribute("numphases"));
            myPhases = new ArrayList();
            for (int i = 0; i < n; i++) {
                myPhases.add(null);
            }
            doc.SVGTraverseChildren(jdoc, jgoclassE, null, false);
            for (int i = 0; i < n; i++) {
                doc.registerReferencingObject(this, "phase" + i, jgoclassE.getAttribute("phase" + i));
            }
            super.SVGReadObject(doc, jdoc, inParent, jgoclassE.getNextSiblingJGoClassElement());
        }
        return inParent.getNextSibling();
    }

    public void SVGUpdateReference(String attName, Object refObject) {
        if (attName.startsWith("phase")) {
            myPhases.set(Integer.parseInt(attName.substring(5)), refObject);
        }
        super.SVGUpdateReference(attName, refObject);
    }
}
