package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;

import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Same as an IndicatorBar, but bent along the ellipse of a GraduatedScaleElliptical:
 * the bar is a band <code>getThickness()</code> wide centered on the scale's ellipse.
 * Values past a whole turn of the scale go round again, over the part painted before.
 */
public class IndicatorBarElliptical extends IndicatorBar {
    @Override
    protected void computePath(GeneralPath path, double from, double to) {
        // Any other kind of scale gets the straight bar of the superclass.
        if (!(getScale() instanceof GraduatedScaleElliptical)) {
            super.computePath(path, from, to);
            return;
        }
        GraduatedScaleElliptical ax = (GraduatedScaleElliptical) getScale();
        if (ax.getRange() == 0) return;
        // the angles of the two values, measured like the scale's
        double start = ax.getStartAngle() + ax.getSweepAngle() * (from - ax.getMinimum()) / ax.getRange();
        double sweep = ax.getSweepAngle() * (to - from) / ax.getRange();

        Rectangle r = ax.getBoundingRect();
        float t = getThickness() / 2;
        float ow = r.width + 2 * t;
        float oh = r.height + 2 * t;
        float iw = Math.max(0, r.width - 2 * t);
        float ih = Math.max(0, r.height - 2 * t);
        // the band between the outer and the inner ellipse
        path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
        if (Math.abs(sweep) >= 360) {
            path.append(new Ellipse2D.Float(r.x - t, r.y - t, ow, oh), false);
            path.append(new Ellipse2D.Float(r.x + r.width / 2.0f - iw / 2, r.y + r.height / 2.0f - ih / 2, iw, ih), false);
        } else {
            path.append(GraduatedScaleElliptical.makeArc(r.x - t, r.y - t, ow, oh, start, sweep, Arc2D.OPEN), false);
            // back along the inner ellipse
            path.append(GraduatedScaleElliptical.makeArc(r.x + r.width / 2.0f - iw / 2, r.y + r.height / 2.0f - ih / 2, iw, ih,
                                                         start + sweep, -sweep, Arc2D.OPEN), true);
            path.closePath();
        }
    }

    /** Its own class element, so that reading makes an IndicatorBarElliptical again. */
    public void SVGWriteObject(DomDoc doc, DomElement parElem) {
        if (doc.JGoXMLOutputEnabled()) {
            doc.createJGoClassElement("com.elvivan.jgo.instruments.IndicatorBarElliptical", parElem);
        }
        super.SVGWriteObject(doc, parElem);
    }

    public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement inParent, DomElement jgoclassE) {
        if (jgoclassE != null) {
            super.SVGReadObject(doc, jdoc, inParent, jgoclassE.getNextSiblingJGoClassElement());
        }
        return inParent.getNextSibling();
    }
}
