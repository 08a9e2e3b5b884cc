package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.instruments.IndicatorNeedle;

public class HourClockHand extends IndicatorNeedle
{
  /**
   Override validValue to wrap the value into the 0 to 120 range before quantizing.
   */
  public double validValue(double value)
  {
    // Values outside the range are reduced with a remainder: 130 becomes 10, and -10 becomes 110.
    if ((value > 120) || (value < 0)) value = (value % 120 + 120) % 120;
    return quantizeValue(value);
  }
}
