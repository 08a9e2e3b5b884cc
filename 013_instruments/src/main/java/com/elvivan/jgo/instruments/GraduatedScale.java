package com.elvivan.jgo.instruments;

import java.awt.geom.Point2D;

/**
 * A GraduatedScale maps a range of values onto points in the document,
 * and points back onto values.
 * Indicators read their scale only through this interface.
 * @see AbstractGraduatedScale
 * @see AbstractIndicator#getScale
 */
public interface GraduatedScale {

	/** The value at the start of the scale. */
	public double getMinimum();

	/** The value at the end of the scale. */
	public double getMaximum();

	/** The value of the scale point nearest to the given document point. */
	public double getValueAtPoint(Point2D.Float pointToConvert);

	/** The document point of the scale that shows the given value. */
	public Point2D.Float getPointForValue(double value);

	/**
	 * Store in outValue the value where the line through the two points meets the scale,
	 * or the value of the nearest end when it does not; returns true if the line meets the scale.
	 */
	public boolean getIntersectionWithLine(Point2D.Float pointOnLine1, Point2D.Float pointOnLine2, DoubleRef outValue);
}
