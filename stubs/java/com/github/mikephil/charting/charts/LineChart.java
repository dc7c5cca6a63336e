// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), which no registry serves: the
// members ChartsActivity calls. A View that draws its data sets (line, fill, circles, values), the highlight,
// the axis lines, grid and labels (the x labels through its XAxisRenderer), and zooms, pans and highlights on
// touch. All data sets are drawn against the left axis; the right axis labels the same scale.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Every frame, onDraw rebuilds the axis ranges and labels from the data, sizes the content area
 * and prepares the one transformer before drawing; gestures only change the viewport handler and
 * request a redraw, so the next frame picks up the change. Unlike the library, this stub draws
 * only a vertical highlight line, lets taps and drags highlight only the first data set, and
 * ignores each data set's own formatter.
 */
public class LineChart extends View {
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /** Shows a colour box and the label of each data set under the chart. */
    private final ComponentBase mLegend = new ComponentBase();
    /** This chart has no description text, so this one draws nothing. */
    private final ComponentBase mDescription = new ComponentBase();
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private LineData mData;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mHighlightPerTapEnabled = true;

    private float mHighlightX = Float.NaN;
    private int mHighlightDataSetIndex;
    /** Share of the x range drawn, animated by animateX. */
    private float mPhaseX = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mHighlightPerTapEnabled) {
                    highlightTouch(e.getX());
                }
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleTapToZoomEnabled) {
                    zoom(1.4f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return true;
                }
                if (mDragEnabled) {
                    // A sideways drag (or any drag of a chart zoomed in y) is kept from a surrounding scroll view.
                    if (Math.abs(distanceX) > Math.abs(distanceY) || mViewPortHandler.getScaleY() > 1f) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mViewPortHandler.translate(-distanceX, -distanceY);
                    invalidate();
                } else if (mHighlightPerDragEnabled) {
                    highlightTouch(e2.getX());
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                getParent().requestDisallowInterceptTouchEvent(true);
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** When dragging does not pan, it moves the highlight instead. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        // The axis argument is ignored and the single left-axis transformer is always returned,
        // whereas MPAndroidChart keeps a separate transformer for each axis dependency.
        return mTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlightX = Float.NaN;
        invalidate();
    }

    /** Marks the entry of the data set nearest to x with the set's highlight line. */
    public void highlightValue(float x, int dataSetIndex) {
        mHighlightX = x;
        mHighlightDataSetIndex = dataSetIndex;
        invalidate();
    }

    /** Draws the data in from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void zoom(float factor, float x, float y) {
        mViewPortHandler.zoom(mScaleXEnabled ? factor : 1f, mScaleYEnabled ? factor : 1f, x, y);
        invalidate();
    }

    private void highlightTouch(float px) {
        // Only data set 0 is searched here, while the library's highlighter picks the nearest
        // entry across all data sets.
        LineDataSet set = mData.getDataSetByIndex(0);
        Entry e = set == null ? null : set.getEntryForXValue(mTransformer.pixelToValueX(px));
        if (e != null) {
            highlightValue(e.getX(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        float[] ranges = mData.getRanges();
        mXAxis.calculate(ranges[0], ranges[1]);
        mAxisLeft.calculate(ranges[2], ranges[3]);
        mXAxis.computeEntries(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum);
        mAxisLeft.computeEntries(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        calculateOffsets();
        mTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum,
                mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
        // Labels for the part that is visible when zoomed.
        RectF content = mViewPortHandler.getContentRect();
        mXAxis.computeEntries(mTransformer.pixelToValueX(content.left), mTransformer.pixelToValueX(content.right));
        mAxisLeft.computeEntries(mTransformer.pixelToValueY(content.bottom), mTransformer.pixelToValueY(content.top));
        mAxisRight.computeEntries(mTransformer.pixelToValueY(content.bottom), mTransformer.pixelToValueY(content.top));

        mXAxisRenderer.renderGridLines(canvas);
        drawYGridLines(canvas);
        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawHighlight(canvas);
        canvas.restore();
        mXAxisRenderer.renderAxisLine(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        mXAxisRenderer.renderAxisLabels(canvas);
        drawLegend(canvas);
    }

    /** Leaves room around the content area for the y labels, the x labels and the legend. */
    private void calculateOffsets() {
        float pad = Utils.convertDpToPixel(8f);
        mPaint.setTextSize(mAxisLeft.getTextSize());
        float yLabelWidth = 0;
        ValueFormatter formatter = mAxisLeft.getValueFormatter();
        for (float value : mAxisLeft.mEntries) {
            yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(formatter.getFormattedValue(value)));
        }
        float left = pad + (mAxisLeft.isEnabled() ? yLabelWidth + pad : 0);
        float right = pad + mXAxis.getTextSize() + (mAxisRight.isEnabled() ? yLabelWidth + pad : 0);
        float top = pad + mAxisLeft.getTextSize() / 2;
        float bottom = pad + mAxisLeft.getTextSize() / 2;
        if (mXAxis.isEnabled()) {
            // Rotated labels hang from the first and last grid lines to one side, straight ones to both.
            float[] labels = mXAxisRenderer.computeLabelSize();
            float angle = mXAxis.getLabelRotationAngle();
            boolean atBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            boolean hangsLeft = angle != 0 && (angle < 0) == atBottom;
            left = Math.max(left, pad + (angle == 0 ? labels[0] / 2 : hangsLeft ? labels[0] : 0));
            right = Math.max(right, pad + (angle == 0 ? labels[0] / 2 : hangsLeft ? 0 : labels[0]));
            float space = labels[1] + Utils.convertDpToPixel(4f);
            if (atBottom) {
                bottom += space;
            } else {
                top += space;
            }
        }
        if (mLegend.isEnabled()) {
            bottom += mLegend.getTextSize() + pad;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    private void drawYGridLines(Canvas c) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
        for (float value : mAxisLeft.mEntries) {
            float[] pt = {0f, value};
            mTransformer.pointValuesToPixel(pt);
            if (mViewPortHandler.isInBoundsY(pt[1])) {
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mPaint);
            }
        }
    }

    /** The axis line at its side of the content area and its labels outside it. */
    private void drawYAxis(Canvas c, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(axis.getTextSize());
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float gap = Utils.convertDpToPixel(4f);
        ValueFormatter formatter = axis.getValueFormatter();
        for (float value : axis.mEntries) {
            float[] pt = {0f, value};
            mTransformer.pointValuesToPixel(pt);
            if (mViewPortHandler.isInBoundsY(pt[1])) {
                c.drawText(formatter.getFormattedValue(value), left ? x - gap : x + gap, pt[1] - (metrics.ascent + metrics.descent) / 2, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** The set's entries up to the animated x, as a line, with the fill under it, circles and values if set. */
    private void drawDataSet(Canvas c, LineDataSet set) {
        List<Entry> values = set.getValues();
        float xLimit = mXAxis.mAxisMinimum + mPhaseX * (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);
        float[] pts = new float[values.size() * 2];
        int n = 0;
        for (Entry e : values) {
            if (e.getX() > xLimit) {
                break;
            }
            pts[n++] = e.getX();
            pts[n++] = e.getY();
        }
        if (n == 0) {
            return;
        }
        mTransformer.pointValuesToPixel(pts);
        mPath.reset();
        mPath.moveTo(pts[0], pts[1]);
        for (int i = 2; i < n; i += 2) {
            mPath.lineTo(pts[i], pts[i + 1]);
        }
        mPaint.setPathEffect(null);
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(mPath);
            fill.lineTo(pts[n - 2], mViewPortHandler.contentBottom());
            fill.lineTo(pts[0], mViewPortHandler.contentBottom());
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            c.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        c.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(Utils.convertDpToPixel(9f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float radius = Utils.convertDpToPixel(3f);
        // Values are printed through this fresh formatter, so any formatter set on the data set is
        // ignored, unlike the library, which formats drawn values with the set's own formatter.
        ValueFormatter formatter = new ValueFormatter() {
        };
        for (int i = 0; i < n; i += 2) {
            if (set.isDrawCirclesEnabled()) {
                c.drawCircle(pts[i], pts[i + 1], radius, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                c.drawText(formatter.getFormattedValue(values.get(i / 2).getY()), pts[i], pts[i + 1] - 2 * radius, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawHighlight(Canvas c) {
        LineDataSet set = Float.isNaN(mHighlightX) ? null : mData.getDataSetByIndex(mHighlightDataSetIndex);
        Entry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXValue(mHighlightX);
        if (e == null) {
            return;
        }
        float[] pt = {e.getX(), e.getY()};
        mTransformer.pointValuesToPixel(pt);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
        mPaint.setPathEffect(set.getDashPathEffectHighlight());
        // Only the vertical line is drawn; MPAndroidChart line data sets draw a horizontal
        // highlight line by default as well.
        c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mPaint);
        mPaint.setPathEffect(null);
    }

    private void drawLegend(Canvas c) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float size = mLegend.getTextSize();
        float x = Utils.convertDpToPixel(8f);
        float baseline = getHeight() - Utils.convertDpToPixel(8f);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size);
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            c.drawRect(x, baseline - size, x + size, baseline, mPaint);
            x += size * 1.5f;
            mPaint.setColor(mLegend.getTextColor());
            c.drawText(set.getLabel(), x, baseline, mPaint);
            x += mPaint.measureText(set.getLabel()) + size;
        }
    }
}
