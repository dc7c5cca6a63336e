/*
 * Checks the texts and icons that WeatherText, WindText and WeatherIcons pick for chosen inputs,
 * comparing either with literal English text or with R.string values so icon tests follow the
 * resources. Tests that depend on the clock set the JVM default zone in try/finally and restore
 * it, since day labels and alert times are formatted in the default zone. No preferences are
 * written, so the tests do not depend on each other.
 */
package rules;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

import app.weather.WeatherIcons;
import app.weather.WeatherText;
import app.weather.WindText;
import pl.telvonix.icm.pogoda.R;

import static org.junit.Assert.assertEquals;

/** Texts and icons of the forecast lists, details, widgets and notifications. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTextTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weatherDescriptionBands() {
        // callers pass cloud %, fog %, rain mm/h, storm level, temperature, wind m/s
        assertEquals("Partly cloudy, moderate rain, thunderstorms, strong breeze, fog likely",
                WeatherText.describeWeather(app, 50, 85, 2.0, 2, 5.0, 12.0));
        assertEquals("Overcast, very light snow, risk of thunderstorms, possible fog",
                WeatherText.describeWeather(app, 100, 30, 0.1, 1, -3.0, 2.0));
        // 29 % fog adds no fog phrase and 8 m/s no wind phrase, leaving only the cloud text.
        assertEquals("Clear sky", WeatherText.describeWeather(app, 0, 29, 0, 0, 20.0, 8.0));
        assertEquals("Nearly overcast, heavy rain, fresh breeze",
                WeatherText.describeWeather(app, 99, 0, 4.0, 0, 0.0, 8.1));
    }

    @Test
    public void dayPartAndDayLabels() {
        String[] parts = new String[4];
        // Day part index 0 to 3 maps in order to morning, afternoon, evening, night.
        for (int i = 0; i < 4; i++) parts[i] = WeatherText.describeTendency(app, i);
        assertEquals(Arrays.asList("Morning", "Afternoon", "Evening", "Night"), Arrays.asList(parts));

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
            long noon = 1797418800000L;     // Wed 2026-12-16 12:00 in Warsaw
            long hour = 3_600_000L;
            // HourlyForecast passes (now, the hour's time)
            assertEquals("Today", WeatherText.getDayLabel(app, noon, noon + 6 * hour));
            assertEquals("Tomorrow", WeatherText.getDayLabel(app, noon, noon + 21 * hour));
            assertEquals("Saturday", WeatherText.getDayLabel(app, noon, noon + 72 * hour));
            // just after midnight the day's own hours are still today
            long halfPastMidnight = noon - 11 * hour - hour / 2;
            assertEquals("Today", WeatherText.getDayLabel(app, halfPastMidnight, noon));
            assertEquals("Tomorrow", WeatherText.getDayLabel(app, halfPastMidnight, noon + 24 * hour));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alertTextsByType() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            long start = 1734350400000L;    // 12:00 UTC; the alert hour is shown one hour on
            // The window ends do not appear in the text: rain ending two hours later and the 0
            // ends give the same "From 13:00" form, and type 0mmph reads "below 1 mm/h".
            assertEquals("From 13:00 expect rain below 1 mm/h. From 13:00 expect wind above 11 m/s. "
                            + "From 13:00 expect severe thunderstorms.",
                    WeatherText.formatWarnings(app, Arrays.asList("rainfalls_0mmph|" + start + "|" + (start + 7_200_000),
                            "wind_11mps|" + start + "|0", "storms_3|" + start + "|0")));
            // An empty list gives an empty string.
            assertEquals("", WeatherText.formatWarnings(app, Arrays.asList()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private String icon(String time, double temp, int fog, double rain, int storm, double wind, int cloud) {
        // Sunrise is fixed at 07:30 and sunset at 15:40 for every icon below.
        return WindText.getWeatherDescription(app, "07:30", "15:40", time, temp, fog, rain, storm, wind, cloud);
    }

    @Test
    public void weatherIconByDayNightAndConditions() {
        assertEquals(app.getString(R.string.loc_wdsc_clear_day), icon("12:00", 5, 0, 0, 0, 2, 10));
        // Both 07:30 and 15:40 count as day while 15:41 is night, so the bounds are inclusive to
        // the minute.
        assertEquals(app.getString(R.string.loc_wdsc_clear_day), icon("07:30", 5, 0, 0, 0, 2, 10));
        assertEquals(app.getString(R.string.loc_wdsc_clear_day), icon("15:40", 5, 0, 0, 0, 2, 10));
        assertEquals(app.getString(R.string.loc_wdsc_clear_night), icon("15:41", 5, 0, 0, 0, 2, 10));
        assertEquals(app.getString(R.string.loc_wdsc_clear_night), icon("03:00", 5, 0, 0, 0, 2, 10));
        // storms come first
        assertEquals(app.getString(R.string.loc_wdsc_cloudy_no_rain), icon("12:00", 5, 0, 0, 2, 2, 10));
        // With storm level 2 the cloud cover still chooses: 10 % gives the cloudy no-rain icon, 30
        // % the overcast day icon.
        assertEquals(app.getString(R.string.loc_wdsc_overcast_skies_day), icon("12:00", 5, 0, 0, 2, 2, 30));
        // Storm level 1 at night with 1 mm/h at -2 degrees gives the night snow icon.
        assertEquals(app.getString(R.string.loc_wdsc_slight_chance_snow_night), icon("22:00", -2, 0, 1, 1, 2, 30));
        // fog, heat, cloud bands
        assertEquals(app.getString(R.string.loc_wdsc_rain_likely_day), icon("12:00", 5, 90, 0, 0, 2, 80));
        // 31 degrees at 10 % cloud gives mostly sunny instead of clear.
        assertEquals(app.getString(R.string.loc_wdsc_mostly_sunny_day), icon("12:00", 31, 0, 0, 0, 2, 10));
        assertEquals(app.getString(R.string.loc_wdsc_partly_cloudy_day), icon("12:00", 5, 0, 0, 0, 2, 50));
        assertEquals(app.getString(R.string.loc_wdsc_cloudy_day), icon("12:00", 5, 0, 0, 0, 2, 80));
        // rain or snow by temperature, wind
        assertEquals(app.getString(R.string.loc_wdsc_occasional_light_rain_day), icon("12:00", 3, 0, 2, 0, 2, 30));
        // The same 2 mm/h at -3 degrees gives the ice icon instead of rain.
        assertEquals(app.getString(R.string.loc_wdsc_a_little_ice_day), icon("12:00", -3, 0, 2, 0, 2, 30));
        assertEquals(app.getString(R.string.loc_wdsc_a_heavy_rain_day), icon("12:00", 3, 0, 5, 0, 2, 80));
        // 12 m/s with 2 mm/h at night gives the rainstorm icon.
        assertEquals(app.getString(R.string.loc_wdsc_a_rainstorm_night), icon("23:00", 3, 0, 2, 0, 12, 30));
        // 15 m/s without rain: windy by day, mostly cloudy windy by night.
        assertEquals(app.getString(R.string.loc_wdsc_windy_day), icon("12:00", 5, 0, 0, 0, 15, 30));
        assertEquals(app.getString(R.string.loc_wdsc_mostly_cloudy_windy_night), icon("23:00", 5, 0, 0, 0, 15, 30));
    }

    @Test
    public void windDirectionSectors() {
        // Eight 45-degree sectors centred on the compass points, with boundaries between 22 and
        // 23, 67 and 68 and so on; 338 to 359 wrap back to N.
        Object[][] sectors = {{0, "N"}, {22, "N"}, {23, "NE"}, {67, "NE"}, {68, "E"}, {112, "E"}, {113, "SE"},
                {157, "SE"}, {158, "S"}, {202, "S"}, {203, "SW"}, {247, "SW"}, {248, "W"}, {292, "W"}, {293, "NW"},
                {337, "NW"}, {338, "N"}, {359, "N"}};
        for (Object[] s : sectors)
            assertEquals(s[0] + "°", s[1], WindText.getDirectionName(app, (Integer) s[0]));
        // the arrow shows where the wind blows to
        assertEquals(app.getString(R.string.wi_direction_down), WindText.getDirectionIcon(app, 0));
        assertEquals(app.getString(R.string.wi_direction_left), WindText.getDirectionIcon(app, 90));
        assertEquals(app.getString(R.string.wi_direction_up_right), WindText.getDirectionIcon(app, 225));
    }

    @Test
    public void temperatureIconBySignAndRange() {
        // 0.2 rounds to 0, which takes the lc form as negatives do; positives take hc; 12.96
        // rounds to 13; ±130 is the last icon and beyond it the default is used.
        assertEquals(R.drawable.i0_lc, WeatherIcons.iconForTemperature(0.2));
        assertEquals(R.drawable.i5_lc, WeatherIcons.iconForTemperature(-5));
        assertEquals(R.drawable.i5_hc, WeatherIcons.iconForTemperature(5));
        assertEquals(R.drawable.i13_hc, WeatherIcons.iconForTemperature(12.96));
        assertEquals(R.drawable.i130_hc, WeatherIcons.iconForTemperature(130));
        assertEquals(R.drawable.i130_lc, WeatherIcons.iconForTemperature(-130));
        assertEquals(R.drawable.temperature_default, WeatherIcons.iconForTemperature(131));
        assertEquals(R.drawable.temperature_default, WeatherIcons.iconForTemperature(-131));
    }
}
