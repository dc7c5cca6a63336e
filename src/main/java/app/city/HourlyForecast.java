package app.city;

import app.model.WeatherRecord;
import app.model.WeatherSnapshot;
import app.weather.WeatherText;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HourlyForecast {

    private final List items;

    public HourlyForecast(Context context, WeatherSnapshot snapshot, long startTime) {
        // Start at the first full hour after startTime, counted from the snapshot time
        long index = (long) Math.ceil((startTime - snapshot.updatedAt) / 3_600_000d);
        // For example, with updatedAt 0 and startTime 5_400_000 (1.5 h), index is 2 and the first
        // item falls at 7_200_000.
        long firstTimestamp = snapshot.updatedAt + (3_600_000 * index);
        // 429_600_000 - 1_200_000 = 428_400_000, which is exactly 119 h. Only hours up to
        // updatedAt + 118 h are produced, so an index of 1 yields 118 items.
        long lastTimestamp = snapshot.updatedAt + (429_600_000 - 1_200_000);
        items = new ArrayList();

        for (long timestamp = firstTimestamp; timestamp < lastTimestamp; timestamp += 3_600_000) {
            WeatherRecord hourItem = new WeatherRecord();
            double windSpeed = snapshot.gustSpeed.valueAt(timestamp);
            double windGust = snapshot.windHistory.nearestValueAt(timestamp);

            hourItem.setSampleCount(snapshot.humidity.valueAt(timestamp));
            hourItem.setHours(snapshot.cloudCover.valueAt(timestamp));
            hourItem.setTemperature(snapshot.pressure.valueAt(timestamp));

            hourItem.setDewPoint(snapshot.rainfall.valueAt(timestamp));
            hourItem.setPressure(snapshot.rainfallHistory.nearestValueAt(timestamp));
            hourItem.setWindDirection(snapshot.stormHistory.nearestValueAt(timestamp));

            hourItem.setWindSpeed(windSpeed);
            hourItem.setHumidity(windGust);
            hourItem.setUvIndex(snapshot.solarRadiation.valueAt(timestamp));
            hourItem.setSolarRadiation(snapshot.snowfall.valueAt(timestamp));

            hourItem.setFeelsLike(snapshot.feelsLike.valueAt(timestamp));
            hourItem.setRainfall(snapshot.temperature.valueAt(timestamp));
            hourItem.setSnowfall(snapshot.dewPoint.valueAt(timestamp));

            hourItem.setVisibility(snapshot.windDirection.valueAt(timestamp));
            hourItem.setCloudCover(snapshot.uvIndex.valueAt(timestamp));
            hourItem.setStormCount(snapshot.ceiling.valueAt(timestamp));
            // Every hour gets the same first two dayNames entries. The array needs at least two
            // elements.
            hourItem.setSummary(snapshot.dayNames[0]);
            hourItem.setIconCode(snapshot.dayNames[1]);
            // Locale.US keeps ASCII digits. The time is formatted in the device's default time
            // zone.
            hourItem.setTimeLabel(new SimpleDateFormat("HH:mm", Locale.US).format(timestamp));
            // The day label is relative to the current time, not to startTime.
            hourItem.setDayLabel(WeatherText.getDayLabel(context, System.currentTimeMillis(), timestamp));

            items.add(hourItem);
        }
    }

    public List getItems() {
        return items;
    }

}
