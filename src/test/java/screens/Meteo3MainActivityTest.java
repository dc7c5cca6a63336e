/*
 * Tests how MainMeteo3Activity handles the city_csv extra and its bottom navigation. A new intent
 * reloads only when it carries an action; a loaded city becomes the default and selects the
 * navigation_calbevex tab. The informations and old tabs start other activities and then fall back
 * to navigation_calbevex. The second test seeds the enter_counter preference to check the review
 * prompt on the seventh load and the counter reset after it.
 */
package screens;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.calbevex.FragmentsHolder;
import app.citypicker.SearchCityFragment;
import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3.MainMeteo3Activity;
import pl.telvonix.icm.pogoda.ui.ForecasterCommentActivity;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static screens.Meteo3Screens.*;

/** MainMeteo3Activity's default city, tabs and reloads, and the review prompt after 7 loads. */
@RunWith(RobolectricTestRunner.class)
public class Meteo3MainActivityTest {

    /**
     * Has the same name;col;row shape that defaultCity returns.
     */
    private static final String GDANSK = "Gdańsk;196;356";

    @Test
    public void newIntentCitySetsTheMeteogramTabAndTheTabsSwitchScreens() {
        StubServer.start();
        ActivityController<MainMeteo3Activity> c = Robolectric.buildActivity(MainMeteo3Activity.class).setup();
        MainMeteo3Activity a = c.get();
        BottomNavigationView nav = a.findViewById(R.id.nav_view);
        // With no default city saved, the screen opens on the search tab.
        Idle.until(() -> shown(a) instanceof SearchCityFragment);
        assertEquals(R.id.navigation_search, nav.getSelectedItemId());

        c.newIntent(new Intent().putExtra("city_csv", GDANSK));          // no action: no reload
        // The actionless intent left no default city behind.
        assertNull(defaultCity());
        c.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("city_csv", GDANSK));
        Idle.until(() -> shown(a) instanceof FragmentsHolder);
        assertEquals(GDANSK, defaultCity());
        assertEquals(R.id.navigation_calbevex, nav.getSelectedItemId());

        a.findViewById(R.id.navigation_search).performClick();
        Idle.until(() -> shown(a) instanceof SearchCityFragment);
        a.findViewById(R.id.navigation_informations).performClick();
        // Starting the comment screen does not switch tabs: the selection returns to
        // navigation_calbevex.
        assertEquals(ForecasterCommentActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        Idle.until(() -> shown(a) instanceof FragmentsHolder && nav.getSelectedItemId() == R.id.navigation_calbevex);
        a.findViewById(R.id.navigation_old).performClick();
        // The old screen is started as a separate activity, and the selection again returns to
        // navigation_calbevex.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        Idle.until(() -> nav.getSelectedItemId() == R.id.navigation_calbevex);
    }

    @Test
    public void seventhLoadAsksForReviewAndItsCompletionResetsTheCounter() {
        StubServer.start();
        // commit stores the value synchronously before setup; the launch below raises it from 5 to
        // 6.
        app().getSharedPreferences("enter_counter", Context.MODE_PRIVATE).edit().putInt("enter_counter", 5).commit();
        ActivityController<MainMeteo3Activity> c = Robolectric.buildActivity(MainMeteo3Activity.class,
                new Intent().putExtra("city_csv", GDANSK)).setup();
        Idle.until(() -> shown(c.get()) instanceof FragmentsHolder);
        assertEquals(GDANSK, defaultCity());
        assertEquals(6, enterCount());                                   // sixth load: no review yet

        // An ACTION_VIEW intent with no extra reloads the saved city.
        c.newIntent(new Intent(Intent.ACTION_VIEW));                      // seventh load
        // Waits for the counter to read -1, the value left once the review flow completes.
        Idle.until(() -> enterCount() == -1);
    }
}
