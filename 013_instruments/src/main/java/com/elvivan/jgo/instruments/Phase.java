package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoXMLSaveRestore;

import java.awt.Color;
import java.io.Serializable;

/**
 * A {@link Phase} object defines a range and a {@link Color}.
 */
public class Phase implements Serializable, JGoXMLSaveRestore {
    /**
     * Construct a Phase.
     */
    public Phase() {
        myMin = 0.0;
        myMax = 100.0;
        myColor = JGoBrush.ColorGray;
    }

    /**
     * Construct a Phase with a min, max and Color.
     * 
     * @param mn The min of the range
     * @param mx The max of the range
     * @param theCol The Color to use
     */
    public Phase(double mn, double mx, Color theCol) {
        // Values are stored as given; min is not required to be below max, and the color may be
        // null.
        myMin = mn;
        myMax = mx;
        myColor = theCol;
    }

    /** Get the min of the range */
    public double getMin() {
        return (myMin);
    }

    /** Set the min of the range */
    public void setMin(double mn) {
        myMin = mn;
    }

    /** Get the max of the range */
    public double getMax() {
        return (myMax);
    }

    /** Set the max of the range */
    public void setMax(double mx) {
        myMax = mx;
    }

    /** Get the Color */
    public Color getColor() {
        return (myColor);
    }

    /** Set the Color */
    public void setColor(Color theCol) {
        myColor = theCol;
    }

    /** Return true if the ranges and colors are the same. */
    public boolean equals(Object obj) {
        if (!(obj instanceof Phase)) {
            return (false);
        } else {
            Phase ph = (Phase)obj;
            // Doubles are compared with ==, so a NaN bound never matches, while 0.0 and -0.0 do. A
            // null color only equals another null color.
            return (myMin == ph.myMin && myMax == ph.myMax && (myColor == null ? ph.myColor == null : myColor.equals(ph.myColor)));
        }
    }

    /** Return a hash code that agrees with equals; adding 0.0 makes -0.0 hash as 0.0. */
    public int hashCode() {
        return 31 * (31 * Double.hashCode(myMin + 0.0) + Double.hashCode(myMax + 0.0)) + (myColor == null ? 0 : myColor.hashCode());
    }

    private double myMin = 0.0;
    private double myMax = 100.0;
    private Color myColor = JGoBrush.ColorGray;

    /**
     * SVGWriteObject writes this Phase to SVG as a JGoClass element with
     * "color" (as rgbalpha(r,g,b,a)), "max" and "min" attributes.
     *
     * @param doc the document to write to
     * @param node the parent element
     */
    public void SVGWriteObject(DomDoc doc, DomElement node) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement el = doc.createJGoClassElement("com.elvivan.jgo.instruments.Phase", node);
            // A null color writes no color attribute, so reading it back keeps whatever color the
            // Phase already had.
            if (myColor != null) {
                int red = myColor.getRed();
                int green = myColor.getGreen();
                int blue = myColor.getBlue();
                int alpha = myColor.getAlpha();
                el.setAttribute("color", "rgbalpha(" + Integer.toString(red) + "," + Integer.toString(green) + "," + Integer.toString(blue) + "," + Integer.toString(alpha) + ")");
            }
            el.setAttribute("max", Double.toString(myMax));
            el.setAttribute("min", Double.toString(myMin));
            doc.registerObject(this, el);
        }
    }

    /**
     * SVGReadObject reads this Phase from SVG, restoring the "color",
     * "max" and "min" attributes.
     *
     * @param doc the document to read from
     * @param top_root the root node of the whole JGoDocument
     * @param jgo_node the root node
     * @param e the node which instigated this call
     */
    public DomNode SVGReadObject(DomDoc doc, JGoDocument top_root, DomElement jgo_node, DomElement e) {
        // With no element, nothing is read and all fields stay unchanged.
        if (e != null) {
            // read the color
            String color_text = e.getAttribute("color");
            // Expects the form written by SVGWriteObject, e.g. "rgbalpha(255,0,0,128)" gives red
            // 255, green 0, blue 0, alpha 128. Text missing a comma or paren, or with a
            // non-integer part, throws.
            if (color_text.length() > 0 && color_text.startsWith("rgbalpha")) {
                int openparen = color_text.indexOf("(");
                int comma1 = color_text.indexOf(",", openparen + 1);
                String red_text = color_text.substring(openparen + 1, comma1);
                int comma2 = color_text.indexOf(",", comma1 + 1);
                String green_text = color_text.substring(comma1 + 1, comma2);
                int comma3 = color_text.indexOf(",", comma2 + 1);
                String blue_text = color_text.substring(comma2 + 1, comma3);
                int closeparen = color_text.indexOf(")", comma3 + 1);
                String alpha_text = color_text.substring(comma3 + 1, closeparen);
                myColor = new Color(Integer.parseInt(red_text), Integer.parseInt(green_text), Integer.parseInt(blue_text), Integer.parseInt(alpha_text));
            }
            // now read the other data
            myMax = Double.parseDouble(e.getAttribute("max"));
            myMin = Double.parseDouble(e.getAttribute("min"));
            String id = e.getAttribute("id");
            if (id.length() > 0) {
                doc.registerTag(id, this);
            }
        }
        return jgo_node.getNextSibling();
    }
}
