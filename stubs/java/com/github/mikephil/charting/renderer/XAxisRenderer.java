// Stand-in for MPAndroidChart's XAxisRenderer (com.github.mikephil.charting.renderer), which no registry serves:
// draws the x axis line, its grid lines and its labels; ChartsActivity's TwoLineXAxisRenderer overrides drawLabel
// and uses mAxisLabelPaint.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setColor(Color.GRAY);
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    /**
     * The size {width, height} of the box the rotated labels need, each label taken as its lines (split at
     * "\n") stacked under each other.
     */
    public float[] computeLabelSize() {
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float lineHeight = mAxisLabelPaint.getFontSpacing();
        float width = 0;
        int lines = 1;
        ValueFormatter formatter = mXAxis.getValueFormatter();
        for (float value : mXAxis.mEntries) {
            String[] parts = formatter.getFormattedValue(value).split("\n");
            lines = Math.max(lines, parts.length);
            for (String part : parts) {
                width = Math.max(width, mAxisLabelPaint.measureText(part));
            }
        }
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        float sin = (float) Math.abs(Math.sin(angle));
        float cos = (float) Math.abs(Math.cos(angle));
        return new float[]{width * cos + lines * lineHeight * sin, width * sin + lines * lineHeight};
    }

    public void renderAxisLine(Canvas c) {
        // Only isEnabled is checked, and the line paint keeps its fixed colour and width; the
        // library also checks the draw-axis-line flag and takes both from the axis.
        if (!mXAxis.isEnabled()) {
            return;
        }
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }

    /** A vertical grid line at each label, dashed when the axis asks for it. */
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        // Only the dash effect comes from the axis; the library also takes the grid colour and
        // width from it and checks its draw-grid-lines flag.
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (float value : mXAxis.mEntries) {
            float[] pt = {value, 0f};
            mTrans.pointValuesToPixel(pt);
            if (mViewPortHandler.isInBoundsX(pt[0])) {
                c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
    }

    /**
     * Draws the formatted label of each grid value just outside the content area. A rotated label is anchored
     * at its end or its start, whichever keeps it out of the chart.
     */
    public void renderAxisLabels(Canvas c) {
        // The library also skips labels when the axis's draw-labels flag is off.
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float angle = mXAxis.getLabelRotationAngle();
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float gap = Utils.convertDpToPixel(4f);
        float y = bottom ? mViewPortHandler.contentBottom() + gap : mViewPortHandler.contentTop() - gap;
        MPPointF anchor = new MPPointF(angle == 0 ? 0.5f : (angle < 0) == bottom ? 1f : 0f, bottom ? 0f : 1f);
        ValueFormatter formatter = mXAxis.getValueFormatter();
        for (float value : mXAxis.mEntries) {
            float[] pt = {value, 0f};
            mTrans.pointValuesToPixel(pt);
            if (mViewPortHandler.isInBoundsX(pt[0])) {
                drawLabel(c, formatter.getFormattedValue(value), pt[0], y, anchor, angle);
            }
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
