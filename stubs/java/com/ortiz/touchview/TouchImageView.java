// Stand-in for TouchImageView (com.ortiz.touchview), which no registry serves: an ImageView that shows its image
// fitted to the view (filling it with scaleType centerCrop), pans it by touch drag and zooms it by pinch, with
// P(float, float), the call MapsActivity and StandardChartsActivity make to set the scroll position.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    /**
     * Pinch zoom stops at five times the fitted size; the library's own default maximum is three.
     */
    private static final float MAX_ZOOM = 5f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final PointF mLast = new PointF();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * How the image is fitted at zoom 1: CENTER_CROP fills the view, anything else shows the whole image. Set
     * by setScaleType, which the superclass constructor calls before the field initializers run, so it has none.
     */
    private ScaleType mFitType;
    /** Zoom relative to the image fitted into the view, 1 or more. */
    private float mZoom = 1f;
    /** The point of the image, as fractions of its width and height, to show at the centre of the view. */
    private float mFocusX = 0.5f;
    private float mFocusY = 0.5f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Sets the scroll position: the point of the image, as fractions of its width and height, that is shown at
     * the centre of the view, as far as the image reaches; (0, 0) shows its top left corner.
     */
    public void P(float focusX, float focusY) {
        mFocusX = focusX;
        mFocusY = focusY;
        fitMatrix();
    }

    /** The image is always drawn through its matrix; the type given only chooses how it is fitted. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            mFitType = scaleType;
        }
        super.setScaleType(ScaleType.MATRIX);
        fitMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitMatrix();
    }

    /**
     * Scales the image to fit (or fill) the view times the zoom and moves the focus point to the centre, keeping the
     * view covered where the image is larger than it and centring the image where it is smaller.
     */
    private void fitMatrix() {
        Drawable drawable = getDrawable();
        // The superclass constructor may set an image before this class's fields exist.
        if (mMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scaleX = viewWidth / drawable.getIntrinsicWidth();
        float scaleY = viewHeight / drawable.getIntrinsicHeight();
        float scale = (mFitType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY)) * mZoom;
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(offset(viewWidth, width, mFocusX), offset(viewHeight, height, mFocusY));
        setImageMatrix(mMatrix);
    }

    private static float offset(float view, float image, float focus) {
        if (image <= view) {
            return (view - image) / 2;
        }
        return Math.max(view - image, Math.min(0f, view / 2 - focus * image));
    }

    /** Zooms about a point of the view, which keeps showing the same point of the image. */
    private void zoomBy(float factor, float x, float y) {
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        float ratio = zoom / mZoom;
        mMatrix.getValues(mValues);
        float width = getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * mValues[Matrix.MSCALE_X] * ratio;
        float height = getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * mValues[Matrix.MSCALE_Y] * ratio;
        mZoom = zoom;
        if (width > 0 && height > 0) {
            float left = x - (x - mValues[Matrix.MTRANS_X]) * ratio;
            float top = y - (y - mValues[Matrix.MTRANS_Y]) * ratio;
            mFocusX = (getWidth() / 2f - left) / width;
            mFocusY = (getHeight() / 2f - top) / height;
        }
        fitMatrix();
    }

    /** Moves the image by a drag, and keeps the touch from a surrounding scroll view while the image is larger. */
    private void panBy(float dx, float dy) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mMatrix.getValues(mValues);
        float width = drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        float height = drawable.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width > getWidth() || height > getHeight()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mFocusX = (getWidth() / 2f - mValues[Matrix.MTRANS_X] - dx) / width;
        mFocusY = (getHeight() / 2f - mValues[Matrix.MTRANS_Y] - dy) / height;
        fitMatrix();
    }

    /** One finger drags; two pinch, and their middle drags as well. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drag and pinch are handled here, with no double-tap zoom and no fling as the
        // library has.
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= Math.max(1, count);
        y /= Math.max(1, count);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLast.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                panBy(x - mLast.x, y - mLast.y);
                mLast.set(x, y);
                break;
            default:
                break;
        }
        return true;
    }
}
