/*
 * Checks UnitFormat and UnitConverter output as the settings change. set writes a string to the
 * default SharedPreferences with commit, so the next format call already sees it. Settings written
 * in a test stay for the rest of that test, so each assertion depends on the ones before it: the
 * "." separator and rounding in the first test, the switched units in the second. Robolectric
 * starts each test with fresh preferences, so a comma separator and metric units are in force at
 * the start.
 */
package rules;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import app.city.UnitFormat;
import app.weather.UnitConverter;

import static org.junit.Assert.assertEquals;

/** The unit, separator and rounding settings every shown value goes through. */
@RunWith(RobolectricTestRunner.class)
public class UnitFormatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    @Test
    public void temperatureFollowsUnitSeparatorAndRounding() {
        // With the unit the value keeps one decimal; without it 21.5 shows as 22.
        assertEquals("21,5 °C", UnitFormat.formatTemperature(app, 21.5, true));
        assertEquals("22", UnitFormat.formatTemperature(app, 21.5, false));
        set("temperature_unit", "f");
        // 21.5 × 9/5 + 32 = 70.7 °F.
        assertEquals("70,7 °F", UnitFormat.formatTemperature(app, 21.5, true));
        set("temperature_unit", "k");
        // 21.5 + 273.15 = 294.65 K, with both decimals kept.
        assertEquals("294,65 K", UnitFormat.formatTemperature(app, 21.5, true));
        set("temperature_unit", "c");
        set("double_separator", ".");
        assertEquals("21.5 °C", UnitFormat.formatTemperature(app, 21.5, true));
        assertEquals("0.5 mm/h", UnitFormat.formatRainfall(app, 0.5, true));
        set("rounding", "0");
        // Rounding "0" drops the decimals: -3.4 gives -3 and 1013.2 gives 1013.
        assertEquals("-3 °C", UnitFormat.formatTemperature(app, -3.4, true));
        assertEquals("1013 hPa", UnitFormat.formatPressure(app, 1013.2, true));
    }

    @Test
    public void windPressureVisibilityAndRainInEachUnit() {
        assertEquals("5,0 m/s", UnitFormat.formatWind(app, 5.0, true));
        // 5 m/s is 18 km/h (×3.6), 11.2 mph, 9.7 knots and Beaufort force 3.
        String[][] wind = {{"kmph", "18,0 km/h"}, {"mph", "11,2 mph"}, {"knot", "9,7 kn"}, {"b", "3 B"}};
        for (String[] w : wind) {
            set("wind_unit", w[0]);
            assertEquals(w[0], w[1], UnitFormat.formatWind(app, 5.0, true));
        }
        // wind_unit is still "b" after the loop, so the force shows without its unit as 3,0.
        assertEquals("3,0", UnitFormat.formatWind(app, 5.0, false));

        assertEquals("1013,2 hPa", UnitFormat.formatPressure(app, 1013.2, true));
        set("pressure_unit", "mmhg");
        // 1013.25 hPa is one standard atmosphere, 760 mmHg.
        assertEquals("760,0 mmHg", UnitFormat.formatPressure(app, 1013.25, true));

        assertEquals("12,5 km", UnitFormat.formatVisibility(app, 12.5, true));
        set("visibility_unit", "mi");
        // 10 km is 6.214 miles, shown with three decimals.
        assertEquals("6,214 mi", UnitFormat.formatVisibility(app, 10, true));

        assertEquals("0,5 mm/h", UnitFormat.formatRainfall(app, 0.5, true));
        assertEquals("0,5", UnitFormat.formatRainfall(app, 0.5, false));
    }

    @Test
    public void beaufortBandsRunKeysAndChartSteps() {
        // Upper edge in m/s of Beaufort forces 0 to 11; each edge maps to its own force and 0.1
        // m/s above it to the next.
        double[] upper = {0.5, 1.5, 3.3, 5.5, 7.9, 10.7, 13.8, 17.1, 20.7, 24.4, 28.4, 32.6};
        for (int force = 0; force < upper.length; force++) {
            assertEquals("top of " + force, force, UnitConverter.msToBeaufort(upper[force]), 0);
            assertEquals("above " + force, force + 1, UnitConverter.msToBeaufort(upper[force] + 0.1), 0);
        }

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
            // the model-run key is in UTC whatever the device zone
            assertEquals("2024121600", UnitConverter.formatTimestampKey(1734307200000L));
            // This timestamp is six hours after the one above plus 3599 s, and the key still ends
            // in hour 06, so minutes and seconds are dropped.
            assertEquals("2024121606", UnitConverter.formatTimestampKey(1734328800000L + 3599_000L));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Rounds to two decimals: 50.0647 gives 50.06.
        assertEquals(50.06, UnitConverter.round2(50.0647), 0);
        // chart x-axis: seven steps are one hour at width 540, 19 steps three hours otherwise
        assertEquals(1000 + 3_600_000L, (long) UnitConverter.calculateTimeOffset(540, 1000, 7));
        // 19 steps from 0 at width 720 give three hours, 10_800_000 ms.
        assertEquals(10_800_000L, (long) UnitConverter.calculateTimeOffset(720, 0, 19));
    }
}
