package com.elvivan.jgo.examples.instrumentdemo;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Defines a circular gradient between two colors.
 */
public class RoundGradientPaint implements Paint {

	/**
	 * Color to be used at the center point.
	 */
	protected Color mPointColor;

	/**
	 * Color to be used along the round ellipse defined by the radius Point.
	 */
	protected Color mBackgroundColor;

	/**
	 * Radius point which is used to compute the ellipse to be used
	 * for calculating the gradient.
	 */
	protected Point2D mRadius;

	/**
	 * Center point for the gradient.
	 */
	protected Point2D mPoint;

	/**
	 * Create a new ellipse gradient with the given center, fading out from point to edge ellipse.
	 * If either pointColor or backgroundColor is transparent, the gradient will be transparent.
	 */
	public RoundGradientPaint(double x, double y, Color pointColor,
			Point2D edge, Color backgroundColor)
	{
		// edge is a radius vector measured from the origin, not a point on the ellipse. Only the
		// zero vector is rejected.
		if (edge.distance(0, 0) <=  0) {
			throw new IllegalArgumentException("Radius must be greater than 0.");
		}
		mPoint = new Point2D.Double(x, y);
		mPointColor = pointColor;
		// The caller's Point2D is kept by reference, so changing it later changes the gradient.
		mRadius = edge;
		mBackgroundColor = backgroundColor;
	}

	/** @inheritDoc */
	public PaintContext createContext(ColorModel cm,
		 Rectangle deviceBounds,
		 Rectangle2D userBounds,
		 AffineTransform xform,
		 RenderingHints hints)
	{
		Point2D transformedPoint = xform.transform(mPoint, null);
		// deltaTransform applies scale and rotation but not translation, which suits a radius
		// vector. The centre gets the full transform.
		Point2D transformedEllipse = xform.deltaTransform(mRadius, null);
		return new RoundGradientContext(transformedPoint, mPointColor, transformedEllipse, mBackgroundColor);
	}

 	/** @inheritDoc */
	public int getTransparency() {
		int a1 = mPointColor.getAlpha();
		int a2 = mBackgroundColor.getAlpha();
		// The paint is opaque only when both alphas are 255. For example, 255 & 128 = 128, which
		// gives TRANSLUCENT.
		return (a1 & a2) == 0xff ? OPAQUE : TRANSLUCENT;
	}
}
