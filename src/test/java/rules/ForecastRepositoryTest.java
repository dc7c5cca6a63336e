/*
 * Runs ForecastRepository against the StubServer started before each test, then checks the cached
 * ModelDb and what is built on it: WeatherSnapshot readers, alerts, hourly records and day-part
 * groups. The repository reports through two Kotlin callbacks, one for an error and one for a
 * value; fetch, load and the timestamp call all route both through keep, which stores whichever
 * arrives in the one-slot array result. Each helper reads the slot right after the call returns,
 * so it assumes the callback has already run; clearing the slot first makes a silent call yield
 * null instead of a stale value.
 */
package rules;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.city.HourGrouper;
import app.city.HourlyForecast;
import app.model.WeatherAlertChecker;
import app.model.WeatherRecord;
import app.model.WeatherSnapshot;
import app.model2.ModelDb;
import app.repository.ForecastRepository;
import app.repository.ForecastRepository.ForecastError;
import app.repository.ForecastRepository.ModelDbPoint;
import calbevex.MeteogramPoint;
import kotlin.Unit;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The forecast cache every widget, notification and alert reads, and the hours built from it. */
@RunWith(RobolectricTestRunner.class)
public class ForecastRepositoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ForecastRepository repository = new ForecastRepository(app);
    /**
     * Shared one-slot holder for whatever the last callback delivered: a ForecastError, a
     * timestamp or a ModelDb.
     */
    private final Object[] result = new Object[1];

    @Before
    public void server() {
        StubServer.start();
    }

    private Object fetch(long run, double lat, double lon) {
        result[0] = null;
        repository.fetchForecast(run, new ModelDbPoint(lat, lon), e -> keep(e), db -> keep(db));
        return result[0];
    }

    private Object load(double lat, double lon) {
        result[0] = null;
        repository.loadCachedForecast(new ModelDbPoint(lat, lon), e -> keep(e), db -> keep(db));
        return result[0];
    }

    /**
     * Returns Unit.INSTANCE because the callbacks are Kotlin function types that must return Unit.
     */
    private Unit keep(Object o) {
        result[0] = o;
        return Unit.INSTANCE;
    }

    @Test
    public void fetchSaveAndLoadBackTheSameForecast() {
        repository.fetchLatestTimestamp(e -> keep(e), t -> keep(t));
        long run = (Long) result[0];
        // StubServer.latestRun is in seconds, while the repository reports milliseconds.
        assertEquals(StubServer.latestRun() * 1000, run);

        ModelDb fetched = (ModelDb) fetch(run, 50.0614, 19.9366);
        assertEquals(run, fetched.getModelUpdateTimestamp());
        assertEquals(run, fetched.getModelFirstTimestamp());
        // The grid point must be the stub's column and row for this longitude and latitude.
        assertEquals(new MeteogramPoint(StubServer.col(19.9366), StubServer.row(50.0614)), fetched.getCalbevex());
        // Hourly data (3_600_000 ms) with 121 values: the run itself plus 120 hours.
        assertEquals(3_600_000L, fetched.getSeaLevelPressureAverage().getDataInterval());
        assertEquals(121, fetched.getStormStrengthMax().getData().size());
        // The cache file is named after the point rounded to two decimals: 50.0614 gives 50.06 and
        // 19.9366 gives 19.94.
        assertTrue(new File(app.getFilesDir(), "model_db_cache/50.06,19.94.json").exists());

        // a nearby point rounds to the same cache file and reads back equal values
        ModelDb cached = (ModelDb) load(50.0649, 19.9351);
        assertEquals(fetched, cached);

        // the readers turn the API units into the shown ones
        WeatherSnapshot snapshot = new WeatherSnapshot(cached, 50.06, 19.94);
        // Samples every seventh hour, run + 1, 8, 15 ... 113 h, staying inside the 121 hourly
        // values.
        for (long t = run + 3_600_000L; t < run + 120 * 3_600_000L; t += 7 * 3_600_000L) {
            double hPa = snapshot.pressure.valueAt(t), km = snapshot.visibility.valueAt(t);
            int cloud = snapshot.cloudCover.valueAt(t), direction = snapshot.windDirection.valueAt(t);
            assertTrue("pressure " + hPa, hPa > 950 && hPa < 1050);
            assertTrue("visibility " + km, km >= 0.2 && km <= 30);
            assertTrue("cloud " + cloud, cloud >= 0 && cloud <= 100);
            assertTrue("humidity", snapshot.humidity.valueAt(t) >= 25 && snapshot.humidity.valueAt(t) <= 100);
            assertTrue("direction " + direction, direction >= 0 && direction < 360);
        }
        // the alert check reads the raw cached series
        assertTrue(new WeatherAlertChecker(app, snapshot, run + 3 * 3_600_000L).getAlerts().size() <= 3);

        // hourly records from the first full hour after the start to 118 h after the first value
        List<WeatherRecord> hours = new HourlyForecast(app, snapshot, run + 90 * 60_000L).getItems();
        // Starting at run + 90 min, the first full hour is run + 2 h, so record i is at run + (i +
        // 2) h, and 117 records end at run + 118 h.
        assertEquals(117, hours.size());
        // Formats in the JVM default zone; the record labels must match this.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        // Checks records 0, 13, 26 ... 104.
        for (int i = 0; i < hours.size(); i += 13) {
            WeatherRecord hour = hours.get(i);
            long t = run + (i + 2) * 3_600_000L;
            assertEquals(hhmm.format(t), hour.getTimeLabel());
            // A delta of 0 means the record holds the snapshot value unrounded; wind, rain and
            // storm come from nearestValueAt, the rest from valueAt.
            assertEquals(snapshot.temperature.valueAt(t), hour.getTemperature(), 0);
            assertEquals(snapshot.windHistory.nearestValueAt(t), hour.getWindSpeed(), 0);
            assertEquals(snapshot.rainfallHistory.nearestValueAt(t), hour.getPrecipitation(), 0);
            assertEquals(snapshot.cloudCover.valueAt(t), hour.getCloudCover());
            assertEquals(snapshot.humidity.valueAt(t), hour.getHumidity(), 0);
            assertEquals(snapshot.stormHistory.nearestValueAt(t), hour.getStormLevel());
            assertEquals(snapshot.windDirection.valueAt(t), hour.getWindDirection());
            assertEquals(snapshot.sunTimes[0], hour.getSunrise());
        }
    }

    @Test
    public void outsideTheModelAreaServerErrorAndMissingCache() throws Exception {
        long run = StubServer.latestRun() * 1000;
        // Latitude 40 lies outside the model area: the error is reported and no cache file is
        // written.
        assertEquals(ForecastError.FORECAST_NOT_AVAILABLE, fetch(run, 40.0, 19.9));
        assertFalse(new File(app.getFilesDir(), "model_db_cache/40.0,19.9.json").exists());
        // a run the server has not computed yet: 404
        assertEquals(ForecastError.SERVER_ERROR, fetch(run + 6 * 3_600_000L, 50.06, 19.94));

        // With no file the result is NO_CACHE; the truncated JSON written below must give NO_CACHE
        // too, not an exception.
        assertEquals(ForecastError.NO_CACHE, load(45.0, 10.0));
        File dir = new File(app.getFilesDir(), "model_db_cache");
        dir.mkdirs();
        Files.writeString(new File(dir, "45.0,10.0.json").toPath(), "{\"modelUpdateTimestamp\":");
        assertEquals(ForecastError.NO_CACHE, load(45.0, 10.0));
    }

    /**
     * Hour h is labelled h mod 24, so 24 to 30 become the next day's 00:00 to 06:00; the
     * temperature is h, and only 07:00 has rain, 0.4 mm.
     */
    private static WeatherRecord hour(int h) {
        WeatherRecord r = new WeatherRecord(0);
        r.setTimeLabel(String.format(Locale.US, "%02d:00", h % 24));
        r.setTemperature(h);
        r.setPrecipitation(h == 7 ? 0.4 : 0);
        return r;
    }

    @Test
    public void hoursGroupIntoDayParts() {
        List<WeatherRecord> hours = new ArrayList<>();
        // 27 records, 04:00 through 06:00 the next day.
        for (int h = 4; h <= 30; h++) hours.add(hour(h));
        List<WeatherRecord> parts = new HourGrouper(hours).getGroups();
        // Expected groups: night 04-05 (mean 4.5), morning 06-09 (7.5), afternoon 10-16 (13),
        // evening 17-20 (18.5), night 21-05 (25), then morning from 06 with only 30.
        int[] level = {3, 0, 1, 2, 3, 0};
        String[] first = {"04:00", "06:00", "10:00", "17:00", "21:00", "06:00"};
        double[] mean = {4.5, 7.5, 13, 18.5, 25, 30};
        assertEquals(level.length, parts.size());
        for (int i = 0; i < level.length; i++) {
            assertEquals(level[i], parts.get(i).getDayPart());
            assertEquals(first[i], parts.get(i).getTimeLabel());
            assertEquals(mean[i], parts.get(i).getTemperature(), 0);
        }
        // The 0.4 mm at 07:00 averaged over the four morning hours gives 0.1.
        assertEquals(0.1, parts.get(1).getPrecipitation(), 0);
    }
}
