/*
 * Drives SearchCityActivity under the Polish resource qualifier. searchFor waits for the
 * SearchView in the decor tree, sets a query without submitting it, and polls until a given result
 * panel shows. offline() points the JVM's HTTPS proxy properties at a local closed port so
 * requests fail. The @After method always switches them back, so a failing test can't leave later
 * ones offline. find() is reused by StandardChartsActivityTest.
 */
package screens;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.search_city.SearchCityActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old city search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl")
public class SearchCityActivityTest {

    /** No connection: requests go to a proxy on a closed port. */
    static void offline(boolean on) {
        // These are JVM-wide system properties, so they affect every HTTPS URL connection in the
        // process, not just this activity's.
        if (on) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
        } else {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** The first view under root that is of the class or shows the text. */
    static View find(View root, Object classOrText) {
        // The Class comparison uses equals on the exact runtime class, so a subclass of the
        // requested class does not match; any other object is compared with the view's text.
        if (classOrText.equals(root.getClass()) || root instanceof TextView && ((TextView) root).getText().toString().equals(classOrText))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), classOrText);
                if (found != null) return found;
            }
        return null;
    }

    @After
    public void online() {
        offline(false);
    }

    /**
     * setQuery with submit false means the activity must react to text changes alone; the shown id
     * is the panel expected once the answer arrives.
     */
    private static SearchCityActivity searchFor(SearchCityActivity activity, String query, int shown) {
        View root = activity.getWindow().getDecorView();
        Idle.until(() -> find(root, SearchView.class) != null);
        ((SearchView) find(root, SearchView.class)).setQuery(query, false);
        Idle.until(() -> activity.findViewById(shown).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void findsCitiesAndReturnsTheChosenOneSavedAsACityFile() throws Exception {
        StubServer.start();
        SearchCityActivity activity = searchFor(Robolectric.buildActivity(SearchCityActivity.class).setup().get(), "krak", R.id.rl_recycler_view);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Idle.until(() -> list.getChildCount() > 0);
        // "krak" must give exactly one result, whose row shows the city name and, separately, the
        // region with the country.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kraków", MainActivityTest.text(list.getChildAt(0), R.id.cityName));
        assertEquals("małopolskie, Polska", MainActivityTest.text(list.getChildAt(0), R.id.cityDescription));

        list.getChildAt(0).findViewById(R.id.cityContainer).performClick();
        // Tapping a row finishes at once with RESULT_OK. It returns city_name as "name, region,
        // country" and writes files/cities/<city_name>.json with the plain name and coordinates.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String name = shadowOf(activity).getResultIntent().getStringExtra("city_name");
        assertEquals("Kraków, małopolskie, Polska", name);
        JSONObject city = new JSONObject(Files.readString(new File(activity.getFilesDir(), "cities/" + name + ".json").toPath()));
        assertEquals("Kraków", city.getString("pure_city_name"));
        assertEquals(50.0647, city.getDouble("latitude"), 1e-9);
        assertEquals(19.945, city.getDouble("longitude"), 1e-9);
    }

    @Test
    public void showsNoResultsAndTheConnectionErrorAndBackReturnsFirstUser() {
        StubServer.start();
        SearchCityActivity activity = searchFor(Robolectric.buildActivity(SearchCityActivity.class).setup().get(), "zzz", R.id.rl_no_data);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_recycler_view).getVisibility());

        offline(true);
        ((SearchView) find(activity.getWindow().getDecorView(), SearchView.class)).setQuery("war", false);
        String message = activity.getString(R.string.network_error);
        Idle.until(() -> find(activity.getWindow().getDecorView(), message) != null);
        // On a network error both the no-data and the results panels are hidden and only the
        // message shows.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_recycler_view).getVisibility());

        // A query cleared while its search runs: the screen stays empty.
        offline(false);
        ((SearchView) find(activity.getWindow().getDecorView(), SearchView.class)).setQuery("krak", false);
        ((SearchView) find(activity.getWindow().getDecorView(), SearchView.class)).setQuery("", false);
        // Waits up to three seconds for results that must not appear. Idle.until returns early
        // only if the results panel becomes visible, and the assertion then fails.
        long end = System.currentTimeMillis() + 3000;
        Idle.until(() -> System.currentTimeMillis() > end || activity.findViewById(R.id.rl_recycler_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_recycler_view).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving without a choice finishes with RESULT_FIRST_USER, which callers can tell apart
        // from RESULT_OK for a chosen city.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }
}
