// Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils), which no registry serves: the members
// the chart stand-in and ChartsActivity's TwoLineXAxisRenderer call.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        // Reads the system display metrics, needing no Utils.init; the library returns dp
        // unchanged until init is called.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws one line of text at (x, y), rotated by angleDegrees about that point. The anchor says which point
     * of the text sits there, as fractions of its width and height: (0.5, 0) is the middle of its top edge.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = metrics.descent - metrics.ascent;
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        c.save();
        c.translate(x, y);
        c.rotate(angleDegrees);
        c.drawText(text, -width * anchor.x, -height * anchor.y - metrics.ascent, paint);
        c.restore();
        paint.setTextAlign(align);
    }
}
