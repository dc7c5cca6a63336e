/*
 * Checks StartActivity's routing. routeFor stores the startup choice in the default shared
 * preferences when given one, sets up a StartActivity, and returns the class name of the activity
 * it started. A null choice leaves the preference unset and so shows the default route,
 * MainMeteo3Activity. That first launch must also broadcast an app-widget update to
 * WidgetCalbevex.
 */
package screens;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.telvonix.icm.pogoda.meteo3.appwidget.calbevex.WidgetCalbevex;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;
import pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3.MainMeteo3Activity;
import pl.telvonix.icm.pogoda.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen routes by the startup choice and asks WidgetCalbevex to refresh. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String routeFor(String choice) {
        if (choice != null)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_startup_screen", choice).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        // getNextStartedActivity consumes the intent, so each call yields the route of this launch
        // rather than an earlier one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByStartupChoiceAndRefreshesTheMeteogramWidget() {
        assertEquals(MainMeteo3Activity.class.getName(), routeFor(null));
        // The refresh must be an explicit broadcast to WidgetCalbevex with the standard
        // APPWIDGET_UPDATE action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "android.appwidget.action.APPWIDGET_UPDATE".equals(i.getAction())
                        && WidgetCalbevex.class.getName().equals(i.getComponent().getClassName())));
        // "homepage" and "meteo3" both route to MainMeteo3Activity; only "meteo2" leads to
        // MainActivity.
        assertEquals(MainMeteo3Activity.class.getName(), routeFor("homepage"));
        assertEquals(MainMeteo3Activity.class.getName(), routeFor("meteo3"));
        assertEquals(MainActivity.class.getName(), routeFor("meteo2"));
    }
}
