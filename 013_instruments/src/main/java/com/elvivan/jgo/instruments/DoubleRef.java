package com.elvivan.jgo.instruments;

/**
 * A holder for a double, so that a method can hand back a value
 * in addition to its result.
 * @see GraduatedScale#getIntersectionWithLine
 */
public class DoubleRef {
	/** The value held. */
	public double value = 0.0;

	public DoubleRef() {
	}
}
