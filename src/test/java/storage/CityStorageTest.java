/*
 * Exercises city storage under files/cities, one JSON file per city named after it, in one ordered
 * scenario. Saving feeds listing. Renaming and rewriting act on the renamed file. Deleting is
 * checked against the default-city preference. Every step depends on the state the previous step
 * left behind, so the order of calls matters.
 */
package storage;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.city.CityStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The city files under files/cities: save the GPS city, list, check a name, rename, rewrite, delete. */
@RunWith(RobolectricTestRunner.class)
public class CityStorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the file exactly as stored, as UTF-8, so the assertions see what CityStorage wrote and
     * not what it would return.
     */
    private JSONObject read(String city) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "cities/" + city + ".json").toPath()), "UTF-8"));
    }

    @Test
    public void cityFiles() throws Exception {
        assertTrue(CityStorage.listCities(app).isEmpty());
        String krakow = "{\"city_name\":\"Krakow\",\"pure_city_name\":\"Krakow\",\"latitude\":\"50.06\",\"longitude\":\"19.94\",\"hourly\":[1,2]}";
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        CityStorage.saveGpsCity(app, krakow, analytics);
        // The second city is the same JSON with the name swapped. The listing then returns Gdansk
        // before Krakow, which is name order rather than save order.
        CityStorage.saveGpsCity(app, krakow.replace("Krakow", "Gdansk"), analytics);
        assertEquals(List.of("Gdansk", "Krakow"), CityStorage.listCities(app));
        // The GPS save keeps the given JSON verbatim, including the extra "hourly" array.
        assertEquals(krakow, read("Krakow").toString());

        // Each rejected name covers a different rule: a case-only clash with the existing Krakow,
        // a reserved name, a leading space or dot, path and drive separators, a double dot, and a
        // clash with the file extension in another case.
        for (String taken : new String[]{"krakow", "CURRENT_LOCATION", " Gdynia", ".Gdynia", "", "a/b", "a\\b", "a:b", "a..b", "Gdynia.JSON"})
            assertTrue(taken, CityStorage.isInvalidCityName(app, taken));
        assertFalse(CityStorage.isInvalidCityName(app, "Gdynia"));

        // Renaming rewrites both name fields inside the file, not just the file name, and keeps
        // the coordinates.
        CityStorage.renameCity(app, "Krakow", "Home");
        assertEquals(List.of("Gdansk", "Home"), CityStorage.listCities(app));
        JSONObject home = read("Home");
        assertEquals("Home", home.getString("city_name"));
        assertEquals("Home", home.getString("pure_city_name"));
        assertEquals("50.06", home.getString("latitude"));

        CityStorage.rewriteCityJson(app, "Home");
        // The rewrite drops every field except the four identity fields, so the hourly array saved
        // earlier is gone.
        assertEquals("{\"city_name\":\"Home\",\"pure_city_name\":\"Home\",\"latitude\":\"50.06\",\"longitude\":\"19.94\"}", read("Home").toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("default_city", "Home").commit();
        CityStorage.deleteCity(app, "Gdansk");
        assertEquals("Home", prefs.getString("default_city", null));       // another city's default stays
        CityStorage.deleteCity(app, "Home");
        assertFalse(prefs.contains("default_city"));                         // the deleted default is cleared
        assertTrue(CityStorage.listCities(app).isEmpty());
    }
}
