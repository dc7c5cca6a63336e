/*
 * Drives the app end to end: starts the stub server, opens MainActivity from a widget for a saved
 * city, picks the charts menu item and starts ChartsActivity with the intent that MainActivity
 * fired. Once the chart view is visible, it reads each LineChart's private mData by reflection and
 * checks every point against the stub server's own values at the same grid point. Finally it picks
 * the standard meteogram item and checks the extras handed to StandardChartsActivity.
 */
package screens;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.ChartsActivity;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import pl.telvonix.icm.pogoda.ui.StandardChartsActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forecast's nine series as line charts, and the standard meteogram from the menu. */
@RunWith(RobolectricTestRunner.class)
public class ChartsActivityTest {

    @Test
    public void drawsTheNineSeriesOfTheStandInForecastAndOpensTheStandardMeteogram() {
        StubServer.start();
        double lat = 50.0647, lon = 19.9450;
        MainActivity main = MainActivityTest.openFromWidget(MainActivityTest.saveCity("Kraków", lat, lon));
        shadowOf(main).clickMenuItem(R.id.action_charts);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class, intent).setup().get();
        // Waits until the chart container is shown before reading any chart data.
        Idle.until(() -> charts.findViewById(R.id.charts_view).getVisibility() == View.VISIBLE);
        assertEquals(",", PreferenceManager.getDefaultSharedPreferences(charts).getString("double_separator", ","));   // the user's, kept

        // Default units: Celsius, hPa, m/s, km. The stand-in's values at its grid point, hour by hour from the run.
        int x = StubServer.col(lon), y = StubServer.row(lat);
        // Turns the column and row back into the grid latitude and longitude whose values the stub
        // returns; the cell's values differ from the city's own coordinates.
        double gridLat = 66.85 - y * 0.036, gridLon = 6.01 + x * 0.06;
        // In seconds; the steps below add 3600 per hour, and the intent extra is checked as run ×
        // 1000.
        long run = StubServer.latestRun();
        int[] ids = {R.id.temperatures_chart, R.id.dewpoint_chart, R.id.pressures_chart, R.id.humidity_chart, R.id.clouds_chart,
                R.id.rainfall_chart, R.id.wind_chart, R.id.gust_chart, R.id.visibility_chart};
        String[] series = {"airtmp_point", "dwptmp_point", "slpres_aver", "realhum_aver", "cldtot_aver", "pcpttl_aver",
                "wind10_sd_true_prev_point", "wind_gust_max", "visibl_min"};
        // Index by index with ids and series: pressure ×0.01, cloud ×100 and visibility ×0.001
        // bring the stub's values to the shown hPa, percent and km.
        double[] scale = {1, 1, 0.01, 1, 100, 1, 1, 1, 0.001};
        for (int k = 0; k < ids.length; k++) {
            LineData data = ReflectionHelpers.getField((LineChart) charts.findViewById(ids[k]), "mData");
            assertNotNull(series[k], data);
            LineDataSet set = data.getDataSetByIndex(0);
            // 121 points, one per hour from the run.
            assertEquals(series[k], 121, set.getValues().size());
            // Point 0 is skipped, since it has no previous hour.
            for (int i = 1; i < 121; i++) {
                Entry e = set.getValues().get(i);
                // x advances 7 per hour.
                assertEquals(7 * i, e.getX(), 0);
                // Between this hour and the one before (StandardParam.valueAt reads data[k-1] at hour k), rounded twice.
                double a = StubServer.value(series[k], gridLat, gridLon, run + 3600L * i) * scale[k];
                double b = StubServer.value(series[k], gridLat, gridLon, run + 3600L * (i - 1)) * scale[k];
                // The ±0.56 margin covers the two roundings.
                assertTrue(series[k] + " at +" + i + " h: " + e.getY(), e.getY() > Math.min(a, b) - 0.56 && e.getY() < Math.max(a, b) + 0.56);
            }
        }

        shadowOf(charts).clickMenuItem(R.id.action_standard);
        Intent standard = shadowOf(charts).getNextStartedActivity();
        assertEquals(StandardChartsActivity.class.getName(), standard.getComponent().getClassName());
        assertEquals(run * 1000, standard.getLongExtra("model_date", 0));
        // The grid column and row are passed as strings.
        assertEquals(String.valueOf(x), standard.getStringExtra("x"));
        assertEquals(String.valueOf(y), standard.getStringExtra("y"));
    }
}
