// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), which no registry serves: the
// members ChartsActivity calls, read by the LineChart stand-in when it draws the set.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.List;

public class LineDataSet {
    private final List<Entry> mValues;
    private final String mLabel;
    /**
     * The library's default line and fill colour is rgb(140, 234, 255), not blue.
     */
    private int mColor = Color.BLUE;
    private int mFillColor = Color.BLUE;
    private int mFillAlpha = 85;
    private boolean mDrawFilled;
    private boolean mDrawValues = true;
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private boolean mHighlightEnabled = true;
    private float mHighlightLineWidth = 0.5f;
    private int mHighLightColor = Color.DKGRAY;
    private DashPathEffect mHighlightDashPathEffect;

    /** The entries must be in ascending x order. */
    public LineDataSet(List<Entry> values, String label) {
        // A null list stays null here; the library substitutes an empty list.
        mValues = values;
        mLabel = label;
    }

    public List<Entry> getValues() {
        return mValues;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    /** Opacity of the fill under the line, 0..255. */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        // Stored as given; the library clamps it to 0..10 and converts it to pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    /** Highlight line width in dp. */
    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }

    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getDashPathEffectHighlight() {
        return mHighlightDashPathEffect;
    }

    /** The entry whose x is nearest to x, or null for an empty set. */
    public Entry getEntryForXValue(float x) {
        Entry nearest = null;
        for (Entry e : mValues) {
            // A linear scan, so unlike the library's binary search it needs no sorted order.
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                nearest = e;
            }
        }
        return nearest;
    }
}
