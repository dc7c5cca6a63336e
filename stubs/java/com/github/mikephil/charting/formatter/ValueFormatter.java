// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter), which no registry serves:
// the member ChartsActivity's DateValueFormatter overrides.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Turns a value into the text of its label. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        // The library returns String.valueOf(value) instead.
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
