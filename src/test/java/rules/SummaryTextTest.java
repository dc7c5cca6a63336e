/*
 * Checks SummaryText's English output for hand-built records. buildSummary takes hourly records
 * first and day-part records second; rec fills only the fields the summary reads, and
 * tomorrowMidday turns a record into tomorrow's day part 1, which feeds the "Tomorrow" sentence.
 * buildWarnings and isNotable take the same five values, and the second test probes each threshold
 * on both sides.
 */
package rules;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.WeatherRecord;
import app.weather.SummaryText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The old main screen's summary and the details' warning line. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTextTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A record as HourlyForecast/HourGrouper fill it: rain, wind speed, storm level, temperature, cloud %. */
    private static WeatherRecord rec(double rain, double wind, int storm, double temp, int cloud) {
        WeatherRecord r = new WeatherRecord(0);
        r.setPrecipitation(rain);
        r.setWindSpeed(wind);
        r.setStormLevel(storm);
        r.setTemperature(temp);
        r.setCloudCover(cloud);
        // Every record is "Today" unless tomorrowMidday changes it.
        r.setDayLabel("Today");
        return r;
    }

    private static List<WeatherRecord> hours(int n) {
        List<WeatherRecord> list = new ArrayList<>();
        // A calm baseline hour: no rain, 3 m/s, no storm, 10 degrees, 20 % cloud.
        for (int i = 0; i < n; i++) list.add(rec(0, 3, 0, 10, 20));
        return list;
    }

    private static WeatherRecord tomorrowMidday(WeatherRecord r) {
        r.setDayPart(1);
        r.setDayLabel("Tomorrow");
        return r;
    }

    @Test
    public void summaryOverAForecast() {
        List<WeatherRecord> calm = hours(11);
        // Ten hourly records give the no-data text; eleven, as in the calls below, give a summary.
        assertEquals("No forecast data.", SummaryText.buildSummary(app, hours(10), calm));

        List<WeatherRecord> days = Arrays.asList(rec(0, 3, 0, 10, 20), rec(0.5, 3, 0, 10, 20),
                tomorrowMidday(rec(0, 3, 0, 10, 20)));
        // Calm hours add no sentence; the 0.5 mm in today's second part gives "Precipitation later
        // in the day", and tomorrow's calm part "no change".
        assertEquals("Precipitation later in the day. \n\nTomorrow no change is expected. ",
                SummaryText.buildSummary(app, calm, days));

        // hours 11 and later are not read
        List<WeatherRecord> stormy = hours(12);
        // Rain at hour 2, 12 m/s and 30 degrees at hour 5, a storm at hour 10; the -20 degrees at
        // hour 11 is past the read range and adds no "very cold".
        stormy.set(2, rec(1.0, 3, 0, 10, 20));
        stormy.set(5, rec(0, 12, 0, 30, 20));
        stormy.set(10, rec(0, 3, 1, 10, 20));
        stormy.set(11, rec(0, 3, 0, -20, 20));
        // 80 % cloud in today's second part gives "Overcast later in the day"; tomorrow's 2 mm at
        // -6 degrees with 12 m/s and storm 1 reads as snow, thunderstorms and strong wind, plus
        // "very cold tomorrow".
        days = Arrays.asList(rec(0, 3, 0, 10, 20), rec(0, 3, 0, 10, 80), rec(0, 3, 0, 10, 20),
                tomorrowMidday(rec(2, 12, 1, -6, 90)));
        assertEquals("Overcast later in the day. It will be hot. Rain with strong wind is expected. "
                        + "Thunderstorms are possible. \n\nTomorrow again expect snow, thunderstorms and strong wind. "
                        + "It will be very cold tomorrow.",
                SummaryText.buildSummary(app, stormy, days));

        List<WeatherRecord> frosty = hours(11);
        // Frost, snow, wind and storm only in the first two hours; with calm day parts, tomorrow
        // reads "the weather calms down".
        frosty.set(0, rec(0.2, 3, 0, -6, 20));
        frosty.set(1, rec(0, 12, 1, -1, 20));
        days = Arrays.asList(rec(0, 3, 0, 10, 20), rec(0, 3, 0, 10, 20), tomorrowMidday(rec(0, 3, 0, 10, 20)));
        assertEquals("Changeable weather in the coming hours. It will be very cold. Snow with strong wind is expected. "
                        + "Thunderstorms are possible. \n\nTomorrow the weather calms down. ",
                SummaryText.buildSummary(app, frosty, days));
    }

    @Test
    public void warningLineAndNotableFlag() {
        // callers pass fog %, rain mm/h, temperature, wind m/s, storm level
        assertEquals("dense fog, heavy snowfall, severe frost, strong wind and severe thunderstorms",
                SummaryText.buildWarnings(app, 85, 6.0, -15.0, 11.0, 3));
        // 6 mm/h at 35 degrees is rain, not snow, and heat follows rain in the list.
        assertEquals("heavy rain and extreme heat", SummaryText.buildWarnings(app, 0, 6.0, 35.0, 0, 0));
        // Each value just under its threshold (fog 85 %, 6 mm/h, 35 degrees, 11 m/s, storm 3)
        // gives an empty line.
        assertEquals("", SummaryText.buildWarnings(app, 84, 5.9, 34.9, 10.9, 2));
        assertFalse(SummaryText.isNotable(84, 5.9, 34.9, 10.9, 2));
        // -14.9 degrees is not yet severe frost, which starts at -15.
        assertFalse(SummaryText.isNotable(0, 0, -14.9, 0, 0));
        // Each row crosses exactly one threshold, so any single condition makes the hour notable.
        int[][] one = {{85, 0, 0, 0, 0}, {0, 6, 0, 0, 0}, {0, 0, 35, 0, 0}, {0, 0, -15, 0, 0}, {0, 0, 0, 11, 0}, {0, 0, 0, 0, 3}};
        for (int[] o : one) assertTrue(Arrays.toString(o), SummaryText.isNotable(o[0], o[1], o[2], o[3], o[4]));
    }
}
