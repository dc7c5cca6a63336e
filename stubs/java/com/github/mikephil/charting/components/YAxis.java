// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), which no registry serves: the
// members ChartsActivity calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The side of the chart an axis stands on, and so the axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Leaves a tenth of the data range free above the data, and below it unless the minimum is fixed. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float space = dataMax > dataMin ? (dataMax - dataMin) * 0.1f : 1f;
        super.calculate(dataMin - space, dataMax + space);
    }
}
