package app.city;

import app.model.WeatherRecord;
import app.model.WeatherSnapshot;
import app.weather.WeatherText;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HourlyForecast {

    private final List items;

    public HourlyForecast(Context context, WeatherSnapshot snapshot, long startTime) {
        // Start at the first full hour after startTime, counted from the snapshot time
        long index = (long) Math.ceil((startTime - snapshot.firstTimestamp) / 3_600_000d);
        // For example, with snapshot.firstTimestamp 0 and startTime 5_400_000 (1.5 h), index is 2 and
        // the first item falls at 7_200_000.
        long firstTimestamp = snapshot.firstTimestamp + (DateUtils.HOUR_IN_MILLIS * index);
        // 429_600_000 - 1_200_000 = 428_400_000, which is exactly 119 h. Only hours up to
        // snapshot.firstTimestamp + 118 h are produced, so an index of 1 yields 118 items.
        long lastTimestamp = snapshot.firstTimestamp + (429_600_000 - 1_200_000);
        items = new ArrayList();

        for (long timestamp = firstTimestamp; timestamp < lastTimestamp; timestamp += DateUtils.HOUR_IN_MILLIS) {
            WeatherRecord hourItem = new WeatherRecord();
            hourItem.setCloudCover(snapshot.cloudCover.valueAt(timestamp));
            hourItem.setFog(snapshot.fog.valueAt(timestamp));
            hourItem.setHumidity(snapshot.humidity.valueAt(timestamp));

            hourItem.setPressure(snapshot.pressure.valueAt(timestamp));
            hourItem.setPrecipitation(snapshot.rainfallHistory.nearestValueAt(timestamp));
            hourItem.setStormLevel(snapshot.stormHistory.nearestValueAt(timestamp));

            hourItem.setTemperature(snapshot.temperature.valueAt(timestamp));
            hourItem.setWindSpeed(snapshot.windHistory.nearestValueAt(timestamp));
            hourItem.setWindGust(snapshot.windGust.valueAt(timestamp));
            hourItem.setVisibility(snapshot.visibility.valueAt(timestamp));

            hourItem.setFeelsLike(snapshot.feelsLike.valueAt(timestamp));
            hourItem.setDewPoint(snapshot.dewPoint.valueAt(timestamp));
            hourItem.setGroundTemperature(snapshot.groundTemperature.valueAt(timestamp));

            hourItem.setWindDirection(snapshot.windDirection.valueAt(timestamp));
            hourItem.setPrecipitationMax(snapshot.precipitationMax.valueAt(timestamp));
            hourItem.setPrecipitationChance(snapshot.precipitationChance.valueAt(timestamp));
            // Every hour gets the same first two sunTimes entries. The array needs at least two
            // elements.
            hourItem.setSunrise(snapshot.sunTimes[0]);
            hourItem.setSunset(snapshot.sunTimes[1]);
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
