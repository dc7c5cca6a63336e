/*
 * Exercises the search tab of MainMeteo3Activity. With no saved city, the activity opens on
 * SearchCityFragment listing the predefined places, and typing into the field queries StubServer.
 * Choosing a searched or located place saves the default city as "name;col;row" and switches to
 * FragmentsHolder. Meteo3Screens supplies the shown, defaultCity, visible, withText and app
 * helpers, and MainActivityTest.locateAt fakes the GPS fix.
 */
package screens;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.calbevex.FragmentsHolder;
import app.citypicker.CityAdapter;
import app.citypicker.SearchCityFragment;
import app.place.NamedPlace;
import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3.MainMeteo3Activity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static screens.Meteo3Screens.*;

/** The city picker tab (SearchCityFragment + CityViewModel) searching the stand-in and saving the choice. */
@RunWith(RobolectricTestRunner.class)
public class Meteo3CityPickerTabTest {

    private static MainMeteo3Activity openSearch() {
        StubServer.start();
        MainMeteo3Activity a = Robolectric.buildActivity(MainMeteo3Activity.class).setup().get();   // no city: search tab
        // With no default city saved, the search tab must come up without any user action.
        Idle.until(() -> shown(a) instanceof SearchCityFragment && places(a).size() == 10);       // the predefined cities
        return a;
    }

    private static List<NamedPlace> places(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Returns an empty list when another tab has no recycler view, so polling conditions stay
        // false instead of throwing. getCurrentList is the adapter's submitted list, which may be
        // ahead of the bound views.
        return list == null ? Collections.emptyList() : ((CityAdapter) list.getAdapter()).getCurrentList();
    }

    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.search_field)).setText(text);
        // Waits until the remote answer has replaced the local list with exactly one RemotePlace.
        Idle.until(() -> places(a).size() == 1 && places(a).get(0) instanceof NamedPlace.RemotePlace);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind the holder for position
        // 0; without it, the holder lookup below can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void choosingASearchedOrLocatedPlaceSavesItAndShowsTheMeteogram() {
        MainMeteo3Activity a = openSearch();
        search(a, "Krak");
        Idle.until(() -> shown(a) instanceof FragmentsHolder);
        // col is taken from the longitude and row from the latitude, joined with ";" after the
        // display name.
        String krakow = "Krakow, małopolskie, Poland;" + StubServer.col(19.9450) + ";" + StubServer.row(50.0647);
        assertEquals(krakow, defaultCity());

        a.findViewById(R.id.navigation_search).performClick();          // history first, then the predefined cities
        // Eleven entries means the one history entry plus the ten predefined cities, with history
        // first.
        Idle.until(() -> shown(a) instanceof SearchCityFragment && places(a).size() == 11);
        NamedPlace.LocalPlace first = (NamedPlace.LocalPlace) places(a).get(0);
        assertTrue(first.isFromHistory());
        assertEquals(krakow, first.getName() + ";" + first.getPointX() + ";" + first.getPointY());

        MainActivityTest.locateAt(52.2297, 21.0122);
        a.findViewById(R.id.locate_button).performClick();
        Idle.until(() -> shown(a) instanceof FragmentsHolder);
        // For a located place, the saved name carries the coordinates rounded to two decimals.
        assertEquals("Warsaw, (52.23, 21.01);" + StubServer.col(21.0122) + ";" + StubServer.row(52.2297), defaultCity());
    }

    @Test
    public void leavingBeforeAFixStopsTheLocationRequest() {
        MainMeteo3Activity a = openSearch();
        // Permissions are granted but no fix is stored, so the location request stays pending.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        a.findViewById(R.id.locate_button).performClick();
        // Waits until the locate button has actually registered a GPS request.
        Idle.until(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Switching away from the search tab before a fix arrives must remove the pending request.
        a.findViewById(R.id.navigation_calbevex).performClick();
        Idle.until(() -> shown(a) instanceof FragmentsHolder);
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aPlaceOutsideTheModelAreaShowsTheErrorAndSavesNothing() {
        MainMeteo3Activity a = openSearch();
        search(a, "Stockh");                                              // 59.3 N: the forecast API answers 400
        String message = a.getString(R.string.error_gps_p2k);
        Idle.until(() -> withText(a.getWindow().getDecorView(), message) != null);
        assertTrue(visible(a, R.id.layout));
        // The failed place is not saved, and the search tab stays shown.
        assertNull(defaultCity());
        assertTrue(shown(a) instanceof SearchCityFragment);
    }
}
