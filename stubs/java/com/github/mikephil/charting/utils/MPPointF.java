// Stand-in for MPAndroidChart's MPPointF (com.github.mikephil.charting.utils), which no registry serves: a point,
// here the anchor handed to XAxisRenderer.drawLabel.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
