/*
 * Builds a ModelDb from inline JSON, wraps it in a WeatherSnapshot and checks the alert keys
 * WeatherAlertChecker returns. Each key is "type|window start|window end" in milliseconds.
 * Reported windows are remembered across checker instances, so the order of calls matters: a
 * second check with the same now returns nothing. The selected types come from the
 * "notification_weather_alert_details" string set in default preferences.
 */
package rules;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import app.model.WeatherAlertChecker;
import app.model.WeatherSnapshot;
import app.model2.ModelDb;

import static org.junit.Assert.assertEquals;

/** The weather alerts of the background pass, read from a cached forecast. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAlertTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * T is the run and first value time; H is one hour in ms.
     */
    private static final long T = 1734307200000L, H = 3_600_000L;

    /**
     * One series as JSON: its values, first timestamp T and hourly interval.
     */
    private static String series(String name, String values) {
        return "\"" + name + "\":{\"data\":[" + values + "],\"firstTimestamp\":" + T + ",\"dataInterval\":" + H + "}";
    }

    @Test
    public void alertWindowsPerSelectedTypeOncePerWindow() {
        // only the series the alerts read: rain mm/h, storm level, wind m/s, hourly from the run T
        ModelDb db = ModelDb.factory.fromJson2("{\"modelUpdateTimestamp\":" + T + ",\"modelFirstTimestamp\":" + T
                + ",\"calbevex\":{\"x\":230,\"y\":469}," + series("precipitationTotalAverage", "0,0,2,3,0,0") + ","
                + series("stormStrengthMax", "0,0,1,3,3,0") + "," + series("wind10SpeedPoint", "5,5,12,12,12,5") + "}");
        WeatherSnapshot snapshot = new WeatherSnapshot(db, 50.06, 19.94);
        // Ten minutes into hour 2.
        long now = T + 2 * H + 600_000L;

        // all types selected (the default): any rain, storms of level 3 only, wind; from the hour holding now
        assertEquals(Arrays.asList("rainfalls_0mmph|" + (T + 2 * H) + "|" + (T + 4 * H),
                "wind_11mps|" + (T + 2 * H) + "|" + (T + 5 * H)), new WeatherAlertChecker(app, snapshot, now).getAlerts());
        // the same windows are not reported again
        assertEquals(Collections.emptyList(), new WeatherAlertChecker(app, snapshot, now).getAlerts());
        // nothing starts in the hour holding now
        assertEquals(Collections.emptyList(), new WeatherAlertChecker(app, snapshot, T + 600_000L).getAlerts());

        // Only the 1.5 mm/h rain and level 1 storm types are selected; rain 2 and 3 give the same
        // window, and storm levels 1, 3, 3 at hours 2-4 end at T+5H; these keys are new, so they
        // are reported even after the earlier calls.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("notification_weather_alert_details",
                new HashSet<>(Arrays.asList("rainfalls_1_5mmph", "storms_1"))).commit();
        assertEquals(Arrays.asList("rainfalls_1_5mmph|" + (T + 2 * H) + "|" + (T + 4 * H),
                "storms_1|" + (T + 2 * H) + "|" + (T + 5 * H)), new WeatherAlertChecker(app, snapshot, now).getAlerts());
    }
}
