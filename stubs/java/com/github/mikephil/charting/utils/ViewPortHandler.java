// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils), which no registry serves:
// the chart's content area and its zoom and pan, as the LineChart stand-in and XAxisRenderer use them.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * The library's default maximum scale is Float.MAX_VALUE, so it sets no such cap.
     */
    private static final float MAX_SCALE = 20f;

    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    /** Pan of the zoomed content in pixels, never positive: 0 shows its left (bottom) edge. */
    private float mTransX;
    private float mTransY;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /** Places the content area inside the chart, leaving the given space on each side for axes and labels. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        // Right and bottom are kept at least one pixel past left and top; the library sets the
        // rectangle unclamped.
        mContentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft + 1, mChartWidth - offsetRight), Math.max(offsetTop + 1, mChartHeight - offsetBottom));
        clampTranslation();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /** Zooms by the factors, keeping the content under the focus point (in view pixels) where it is. */
    public void zoom(float factorX, float factorY, float focusX, float focusY) {
        float scaleX = Math.max(1f, Math.min(MAX_SCALE, mScaleX * factorX));
        float scaleY = Math.max(1f, Math.min(MAX_SCALE, mScaleY * factorY));
        float fx = focusX - mContentRect.left;
        float fy = mContentRect.bottom - focusY;
        mTransX = fx - (fx - mTransX) * scaleX / mScaleX;
        mTransY = fy - (fy - mTransY) * scaleY / mScaleY;
        mScaleX = scaleX;
        mScaleY = scaleY;
        clampTranslation();
    }

    /** Moves the zoomed content by pixels, right and down for positive values. */
    public void translate(float dx, float dy) {
        mTransX += dx;
        mTransY -= dy;
        clampTranslation();
    }

    private void clampTranslation() {
        mTransX = Math.max(-(mScaleX - 1f) * mContentRect.width(), Math.min(0f, mTransX));
        mTransY = Math.max(-(mScaleY - 1f) * mContentRect.height(), Math.min(0f, mTransY));
    }

    public boolean isInBoundsX(float x) {
        return x >= mContentRect.left - 1f && x <= mContentRect.right + 1f;
    }

    public boolean isInBoundsY(float y) {
        return y >= mContentRect.top - 1f && y <= mContentRect.bottom + 1f;
    }
}
