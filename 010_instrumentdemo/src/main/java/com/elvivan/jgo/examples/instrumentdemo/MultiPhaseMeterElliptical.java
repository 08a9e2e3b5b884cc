package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.instruments.AbstractGraduatedScale;
import com.elvivan.jgo.instruments.AbstractIndicator;
import com.elvivan.jgo.instruments.GraduatedScaleElliptical;
import com.elvivan.jgo.instruments.IndicatorBarElliptical;
import com.elvivan.jgo.instruments.Meter;
import com.elvivan.jgo.instruments.Phase;

import java.awt.Color;
import java.awt.Insets;

/**
 * A meter with multiple phases displayed by an elliptical indicator bar.
 */
public class MultiPhaseMeterElliptical extends Meter {
    public MultiPhaseMeterElliptical() {}

    /**
     * Sets the meter insets for a meter
     */
    public void initialize(){
        super.initialize();

        // provide room for the label
        int paddingBottom = 30;
        // getLabel() may be null, so the bottom padding grows only when a label exists; a label 14
        // high gives a bottom inset of 44.
        if (getLabel() != null) {
            paddingBottom += getLabel().getHeight();
        }
        setInsets(new Insets(30, 30, paddingBottom, 30));
    }

    /**
     * Makes GraduatedScaleElliptical scale for MultiPhaseMeter
     */
    protected AbstractGraduatedScale createScale() {
        // start at 110 degrees and sweep 320 degrees of the circle
        GraduatedScaleElliptical scale = new GraduatedScaleElliptical();
        scale.setStartAngle(110);
        scale.setSweepAngle(320);
        // The phases below stop at 100, short of this maximum of 120.
        scale.setMaximum(120);
        scale.setTickUnit(2);
        // With ticks every 2 units, every 5th tick is major, so major ticks fall every 10 units.
        scale.setTickMajorFrequency(5);
        return scale;
    }

    /**
     * Makes elliptical indicator for MultiPhaseMeter
     */
    protected AbstractIndicator createIndicator() {
        IndicatorBarElliptical indic = new IndicatorBarElliptical();
        indic.setActionEnabled(true);
        // Each phase starts where the previous one ends, so 0 to 100 is covered with no gaps.
        indic.addPhase(new Phase(0, 55, Color.green));
        indic.addPhase(new Phase(55, 75, Color.yellow));
        indic.addPhase(new Phase(75, 100, Color.red));
        return indic;
    }

}
