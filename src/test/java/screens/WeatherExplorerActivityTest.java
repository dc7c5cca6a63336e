/*
 * Drives the detail screen the way the main screen opens it. `open` taps a list row, takes the
 * intent that `MainActivity` started for a result, and builds `WeatherExplorerActivity` from that
 * intent. The test then checks that the detail screen repeats the row's texts, first for an hourly
 * row and then for a daily row. It ends by checking that an intent without the list closes the
 * screen. Each check compares against the row itself, so it holds whatever the stub server
 * returns.
 */
package screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import pl.telvonix.icm.pogoda.ui.WeatherExplorerActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static screens.MainActivityTest.text;

/** The details of an hour or a day part, from the intent the main screen's lists send. */
@RunWith(RobolectricTestRunner.class)
public class WeatherExplorerActivityTest {

    /**
     * The click alone starts nothing under Robolectric; it only records the intent on the main
     * activity's shadow. Building the activity from that recorded intent is what actually runs the
     * screen with exactly the extras the list sent.
     */
    private static Activity open(MainActivity main, View clicked) {
        clicked.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WeatherExplorerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTappedHourAndDayPartAsTheListsShowThem() {
        StubServer.start();
        MainActivity main = MainActivityTest.openFromWidget(MainActivityTest.saveCity("Kraków", 50.0647, 19.9450));

        // Row 1 rather than row 0 of the hourly list. The same detail screen reuses its day fields
        // for an hour: dayName gets the hour label, dayDate the description, windSummary the wind
        // and pressureSummary the temperature.
        View hour = MainActivityTest.row(main.findViewById(R.id.main_hourly_list), 1);
        Activity details = open(main, hour.findViewById(R.id.um_layout));
        assertFalse(details.isFinishing());
        assertEquals("Kraków", text(details.getWindow().getDecorView(), R.id.cityName));
        assertEquals(text(hour, R.id.um_hour_label), text(details.getWindow().getDecorView(), R.id.dayName));
        assertEquals(text(hour, R.id.um_label_description), text(details.getWindow().getDecorView(), R.id.dayDate));
        assertEquals(text(hour, R.id.um_wind_value), text(details.getWindow().getDecorView(), R.id.windSummary));
        assertEquals(text(hour, R.id.um_temperature_value), text(details.getWindow().getDecorView(), R.id.pressureSummary));
        // The thunder field has no counterpart in the row, so only its form is checked: one or
        // more digits followed by a percent sign.
        assertTrue(text(details.getWindow().getDecorView(), R.id.thunder).matches("\\d+%"));

        // A daily row maps differently from an hourly one. The bottom label goes to dayName and
        // the top label to dayDate. The temperature lands in windSummary and the rainfall in
        // pressureSummary.
        View day = MainActivityTest.row(main.findViewById(R.id.main_daily_list), 1);
        details = open(main, day.findViewById(R.id.um_card));
        assertFalse(details.isFinishing());
        assertEquals(text(day, R.id.um_label_bottom), text(details.getWindow().getDecorView(), R.id.dayName));
        assertEquals(text(day, R.id.um_label_top), text(details.getWindow().getDecorView(), R.id.dayDate));
        assertEquals(text(day, R.id.um_temperature), text(details.getWindow().getDecorView(), R.id.windSummary));
        assertEquals(text(day, R.id.um_rainfall), text(details.getWindow().getDecorView(), R.id.pressureSummary));

        // An intent without the list closes the screen instead of showing it half filled.
        Intent broken = new Intent(main, WeatherExplorerActivity.class).putExtra("type", "hour_summary");
        // The intent carries only the "type" extra, so the activity must finish during setup
        // rather than throw or render empty fields.
        assertTrue(Robolectric.buildActivity(WeatherExplorerActivity.class, broken).setup().get().isFinishing());
    }
}
