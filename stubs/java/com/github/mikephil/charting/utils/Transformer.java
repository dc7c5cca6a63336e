// Stand-in for MPAndroidChart's Transformer (com.github.mikephil.charting.utils), which no registry serves: turns
// chart values into view pixels through the axis ranges and the ViewPortHandler's zoom and pan.
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that fill the content area when it is not zoomed. */
    public void prepareMatrixValuePx(float xMin, float xRange, float yMin, float yRange) {
        // Argument order here is xMin, xRange, yMin, yRange; the library's is xChartMin, deltaX,
        // deltaY, yChartMin.
        mXMin = xMin;
        mXRange = xRange;
        mYMin = yMin;
        mYRange = yRange;
    }

    /** Turns (x, y) value pairs into pixel positions, in place. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler h = mViewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = h.contentLeft() + h.getTransX() + (pts[i] - mXMin) / mXRange * h.getContentRect().width() * h.getScaleX();
            pts[i + 1] = h.contentBottom() - h.getTransY() - (pts[i + 1] - mYMin) / mYRange * h.getContentRect().height() * h.getScaleY();
        }
    }

    /** The x value shown at a pixel column. */
    public float pixelToValueX(float px) {
        ViewPortHandler h = mViewPortHandler;
        return mXMin + (px - h.contentLeft() - h.getTransX()) / (h.getContentRect().width() * h.getScaleX()) * mXRange;
    }

    /** The y value shown at a pixel row. */
    public float pixelToValueY(float py) {
        ViewPortHandler h = mViewPortHandler;
        return mYMin + (h.contentBottom() - h.getTransY() - py) / (h.getContentRect().height() * h.getScaleY()) * mYRange;
    }
}
