/*
 * Draws a weather font glyph centered in a square ARGB bitmap whose side is four times
 * islandRadius, optionally on a filled circle.
 */
package app.weather;

import android.content.Context;
import pl.telvonix.icm.pogoda.R;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public abstract class IconRenderer {

	public static Bitmap renderIcon(Context ctx, String glyph, int islandRadius, int color, boolean island) {
		Bitmap bmp = Bitmap.createBitmap(islandRadius * 4, islandRadius * 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		// The font asset is loaded again on every call.
		Typeface weatherFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/weather.ttf");

		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(weatherFont);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(islandRadius * 2 + 40);
		paint.setTextAlign(Paint.Align.CENTER);

		// Shadow blur 5, offset one pixel down.
		paint.setShadowLayer(5, 0, 1, ctx.getResources().getColor(R.color.drop_shadow));

		// With radius 42 the bitmap is 168 px: the island circle fills it, text shrinks from 124
		// to 94 and its baseline moves from 136 to 121.
		if (island) {
			Paint bgPaint = new Paint();
			bgPaint.setColor(ctx.getResources().getColor(R.color.icon_background));
			canvas.drawCircle(islandRadius * 2, islandRadius * 2, islandRadius * 2, bgPaint);
			paint.setTextSize(islandRadius * 2 + 10);
			canvas.drawText(glyph, islandRadius * 2, islandRadius * 3 - 5, paint);
		} else {
			canvas.drawText(glyph, islandRadius * 2, islandRadius * 3 + 10, paint);
		}

		return bmp;
	}

}
