package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoDocument;

import java.awt.Dimension;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Same as an IndicatorSlider, but oriented along the line from the center of the scale's bounds
 * to the current value point.
 *
 **/
public class IndicatorSliderElliptical extends IndicatorSlider {
    @Override
    protected void computePath(GeneralPath path) {
        // With no scale, the superclass computePath also returns at once, so the path stays empty.
        if (getScale() != null) {
            AbstractGraduatedScale ax = null;
            if (getScale() instanceof AbstractGraduatedScale) {
                ax = (AbstractGraduatedScale) getScale();
            }
            // A scale that is not an AbstractGraduatedScale leaves the path empty; there is no
            // fallback to the superclass.
            if (ax == null) return;

            Dimension dims = getDimensions();
            float bwd = dims.width;
            float bht = dims.height;
            float bwo2 = bwd / 2;
            float bho2 = bht / 2;

            // The slider is oriented along the radial line from the center of the scale's bounds
            // to this point.
            Point2D.Float mid = ax.getPointForValue(getValue());
            // center of the scale's bounds
            float scalemiddlex = ax.getLeft() + (ax.getWidth() / 2.0f);
            float scalemiddley = ax.getTop() + (ax.getHeight() / 2.0f);

            float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y, p5x, p5y, p6x, p6y;

        switch (getStyle()) {
            case StyleBar:
                // four vertices of the bar
                if (mid.y == scalemiddley) { // value point level with the center
                    p1x = mid.x - bwo2;
                    p1y = mid.y - bho2;
                    p2x = p1x + bwd;
                    p2y = p1y;
                    p3x = p2x;
                    p3y = p2y + bht;
                    p4x = p1x;
                    p4y = p3y;
                } else if (mid.x == scalemiddlex) { // value point directly above or below the center
                    p1x = mid.x - bho2;
                    p1y = mid.y - bwo2;
                    p2x = p1x + bht;
                    p2y = p1y;
                    p3x = p2x;
                    p3y = p2y + bwd;
                    p4x = p1x;
                    p4y = p3y;
                } else { // general case
                    // Both differences are nonzero here, so slope is finite and nonzero.
                    float slope = (mid.y - scalemiddley) / (mid.x - scalemiddlex);
                    float dlen = bwo2 / ((float) Math.sqrt(1 + slope * slope)); // x offset along the radial line for half the bar's width
                    float elen = bho2 / ((float) Math.sqrt(1 + (1 / (slope * slope)))); // x offset perpendicular to the radial line for half the bar's height

                    // corners on the side offset by +dlen
                    p2x = mid.x + dlen;
                    p2y = mid.y + slope * dlen;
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
                path.lineTo(p1x, p1y);
                break;
            case StyleTriangles:
                // height of each triangle
                float halfh = Math.min(2 * (ax.getTickLengthLeft() + ax.getTickLengthRight() + bht) / 2, bht);
                // This goes negative when bwd < 2 * bht. For example, 15x10 gives -5, which places
                // each tip past the value point.
                float halfw = bwd - (halfh * 2); // distance between the tips of the two triangles

                // six points (three for each triangle)
                if (mid.x == scalemiddlex) { // value point directly above or below the center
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
                } else if (mid.y == scalemiddley) { // value point level with the center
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

                } else { // general case
                    float slope = (mid.y - scalemiddley) / (mid.x - scalemiddlex);
                        // slope of the radial line through the value point
                    float ylen = (halfw / 2) / ((float) Math.sqrt(1 + (slope * slope))); // x offset from the value point to a triangle's tip
                    float dlen = halfh / ((float) Math.sqrt(1 + (slope * slope))); // x offset from a triangle's tip to its base
                    float elen = bho2 / ((float) Math.sqrt(1 + (1 / (slope * slope)))); // x offset from the middle of a triangle's base to its corners

                    // first triangle
                    // tip
                    p1x = mid.x + ylen;
                    p1y = mid.y + slope * ylen;
                    // second point
                    p2x = p1x + dlen + elen;
                    p2y = p1y + dlen * slope - elen/slope;
                    // third point
                    p3x = p1x + dlen - elen;
                    p3y = p1y + dlen * slope + elen/slope;

                    // second triangle
                    // tip
                    p4x = mid.x - ylen;
                    p4y = mid.y - slope * ylen;
                    // second point
                    p5x = p4x - dlen + elen;
                    p5y = p4y - dlen * slope - elen/slope;
                    // third point
                    p6x = p4x - dlen - elen;
                    p6y = p4y - dlen * slope + elen/slope;

                }
                path.moveTo(p1x, p1y);
                path.lineTo(p2x, p2y);
                path.lineTo(p3x, p3y);
                path.lineTo(p1x, p1y);
                path.lineTo(p4x, p4y);
                path.lineTo(p5x, p5y);
                path.lineTo(p6x, p6y);
                path.lineTo(p4x, p4y);
                break;
            default:
                break;
        }

        } else {
            super.computePath(path);
        }

    }

    /** Its own class element, so that reading makes an IndicatorSliderElliptical again. */
    @Override
    public void SVGWriteObject(DomDoc doc, DomElement parElem) {
        if (doc.JGoXMLOutputEnabled()) {
            doc.createJGoClassElement("com.elvivan.jgo.instruments.IndicatorSliderElliptical", parElem);
        }
        super.SVGWriteObject(doc, parElem);
    }

    @Override
    public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement inParent, DomElement jgoclassE) {
        if (jgoclassE != null) {
            super.SVGReadObject(doc, jdoc, inParent, jgoclassE.getNextSiblingJGoClassElement());
        }
        return inParent.getNextSibling();
    }
}
