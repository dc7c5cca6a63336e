package pl.telvonix.icm.pogoda.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.pwittchen.weathericonview.WeatherIconView;

/**
 * A WeatherIconView whose icon size is taken in dp, so the user's font scale does not change it.
 * WeatherIconView sets every icon size, the XML one included, through setTextSize(float).
 */
public class NonScalableWeatherIconView extends WeatherIconView {

    public NonScalableWeatherIconView(Context context) {
        super(context);
    }

    public NonScalableWeatherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScalableWeatherIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
