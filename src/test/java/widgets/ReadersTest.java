/*
 * Checks how a forecast snapshot answers for a given time. Temperature is read by linear
 * interpolation between hourly points. Rainfall is read as the nearest hourly point. Both hold at
 * the first and last points outside the range. The forecast is built from literal JSON, with
 * series that start at T and step by one hour.
 */
package widgets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.WeatherSnapshot;
import app.model2.ModelDb;

import static org.junit.Assert.assertEquals;

/** What the widgets and the notification show at a time: the forecast's value for that time. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    private static final long T = 1734307200000L, H = 3_600_000L;

    /**
     * Builds one JSON series in the shape the model parser reads: the values, the first timestamp
     * T and the interval of one hour.
     */
    private static String series(String name, String values) {
        return "\"" + name + "\":{\"data\":[" + values + "],\"firstTimestamp\":" + T + ",\"dataInterval\":" + H + "}";
    }

    @Test
    public void readersGiveTheValueOfTheHourAndInterpolateBetweenHours() {
        WeatherSnapshot s = new WeatherSnapshot(ModelDb.factory.fromJson2("{\"modelUpdateTimestamp\":" + T
                + ",\"modelFirstTimestamp\":" + T + ",\"calbevex\":{\"x\":253,\"y\":407}," + series("airTemperaturePoint", "10,12,16")
                + "," + series("precipitationTotalAverage", "0,1,2.5") + "}"), 52.23, 21.01);
        // The times probe one hour before the start, the start, one hour in, halfway between the
        // second and third points, the last point, and three hours past the end.
        long[] at = {T - H, T, T + H, T + 3 * H / 2, T + 2 * H, T + 5 * H};
        // At T + 1.5 h the temperature lies halfway between 12 and 16, so 14. Before T it holds at
        // 10 and after the end at 16.
        double[] temperature = {10, 10, 12, 14, 16, 16};
        double[] rain = {0, 0, 1, 2.5, 2.5, 2.5};   // the half hour rounds to the even hour
        for (int i = 0; i < at.length; i++) {
            assertEquals("temperature at " + i, temperature[i], s.temperature.valueAt(at[i]), 1e-9);
            assertEquals("rain at " + i, rain[i], s.rainfallHistory.nearestValueAt(at[i]), 1e-9);
        }
        // 20 minutes past T + H is nearest to index 1. 20 minutes before T + 2H is nearest to
        // index 2.
        assertEquals(1, s.rainfallHistory.nearestValueAt(T + H + 20 * 60_000), 1e-9);
        assertEquals(2.5, s.rainfallHistory.nearestValueAt(T + 2 * H - 20 * 60_000), 1e-9);
    }
}
