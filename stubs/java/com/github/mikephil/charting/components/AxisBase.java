// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components), which no registry serves:
// what XAxis and YAxis share as ChartsActivity sets them up, and the label values the chart draws.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * The chart calls calculate and then computeEntries each frame, and the chosen label interval also
 * sets the decimals the default formatter shows.
 */
public abstract class AxisBase extends ComponentBase {
    private DashPathEffect mGridDashPathEffect;
    private ValueFormatter mValueFormatter;
    private boolean mGranularityEnabled;
    private float mGranularity = 1f;
    private int mLabelCount = 6;
    private Float mCustomAxisMin;

    public float mAxisMinimum;
    public float mAxisMaximum = 1f;
    /** The values that get a label and a grid line, set by computeEntries. */
    public float[] mEntries = new float[0];
    /** Decimal places the default formatter shows for the current label interval. */
    private int mDecimals;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The formatter set, or one showing as many decimals as the label interval needs. */
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter != null) {
            return mValueFormatter;
        }
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(Locale.getDefault(), "%." + mDecimals + "f", value);
            }
        };
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /** With granularity enabled, labels stand only at multiples of this value. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    /** About how many labels the axis shows. */
    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    /** Fixes the lower end of the axis; otherwise it follows the data. */
    public void setAxisMinimum(float min) {
        mCustomAxisMin = min;
    }

    /** Sets the axis range from the data range. */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = mCustomAxisMin != null ? mCustomAxisMin : dataMin;
        // A flat data range only gets 1 added above it here, whereas the library widens both ends
        // by 1 unless they are fixed, and its y axis also adds extra space above and below the
        // data.
        mAxisMaximum = dataMax > mAxisMinimum ? dataMax : mAxisMinimum + 1f;
    }

    /**
     * Places the labels in the visible range from..to: about labelCount of them, at a round interval (1, 2 or 5
     * times a power of ten), or at a multiple of the granularity when that is enabled.
     */
    public void computeEntries(float from, float to) {
        double interval = (to - from) / Math.max(1, mLabelCount);
        if (mGranularityEnabled) {
            interval = Math.max(1, Math.ceil(interval / mGranularity)) * mGranularity;
        } else {
            double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
            double leading = interval / magnitude;
            interval = (leading > 5 ? 10 : leading > 2 ? 5 : leading > 1 ? 2 : 1) * magnitude;
        }
        double first = Math.ceil(from / interval) * interval;
        int count = first > to ? 0 : (int) Math.floor((to - first) / interval + 1e-6) + 1;
        mEntries = new float[count];
        for (int i = 0; i < count; i++) {
            mEntries[i] = (float) (first + i * interval);
        }
        mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval) - 1e-9) : 0;
    }
}
