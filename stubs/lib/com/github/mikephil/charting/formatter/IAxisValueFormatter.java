/*
 * Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls; the
 * charts keep the data they are given and draw it plainly on a Canvas.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Text drawn for a position on an axis. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
