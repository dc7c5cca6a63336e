// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components), which no registry
// serves: what the chart's axes, legend and description share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = Utils.convertDpToPixel(10f);

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
