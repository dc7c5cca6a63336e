/*
 * Drives MainMeteo3Activity's meteogram tab through Robolectric against StubServer. open() starts
 * the server and, when given one, stores a default city in the "city" preferences as name, column
 * and row separated by semicolons; then it builds and sets up the activity. The tests poll with
 * Idle.until until layout_meteo or layout_error becomes visible, then compare what the ImageView
 * holds. The legend choice and the default city persist in shared preferences, so a second
 * activity opened with a null city reuses what the first one left. The helpers app(), visible()
 * and shown() come from Meteo3Screens.
 */
package screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.calbevex.FragmentsHolder;
import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3.MainMeteo3Activity;
import pl.telvonix.icm.pogoda.ui.SettingsActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static screens.Meteo3Screens.*;

/** The meteogram tab (FragmentsHolder + MeteogramViewModel) against the stand-in's meteogram. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Meteo3MeteogramTabTest {

    /**
     * Writing with commit() before setup() makes the city readable on the activity's first load; a
     * null cityCsv leaves whatever an earlier call stored.
     */
    private static ActivityController<MainMeteo3Activity> open(String cityCsv) {
        StubServer.start();
        if (cityCsv != null)
            app().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("default_city", cityCsv).commit();
        return Robolectric.buildActivity(MainMeteo3Activity.class).setup();
    }

    /**
     * The casts need the image view to already hold a BitmapDrawable, so callers wait for
     * layout_meteo first; in the polling lambdas the && short-circuits before imageWidth is
     * reached.
     */
    private static Bitmap image(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_meteo)).getDrawable()).getBitmap();
    }

    private static int imageWidth(Activity a) {
        return image(a).getWidth();
    }

    @Test
    public void showsTheMeteogramKeepsTheLegendChoiceAndSettingsOkRecreates() throws Exception {
        MainMeteo3Activity a = open("Warszawa;250;406").get();
        Idle.until(() -> visible(a, R.id.layout_meteo));
        assertEquals("Warszawa", ((TextView) a.findViewById(R.id.text_city_name)).getText().toString());
        // StubServer.latestRun() is in epoch seconds, formatted in UTC as yyyyMMddHH; for example
        // 0 seconds gives 1970010100, and that is the fdate value in the request.
        String run = DateTimeFormatter.ofPattern("yyyyMMddHH").withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(StubServer.latestRun()));
        // Column 250 and row 406 are the second and third fields of "Warszawa;250;406", so the CSV
        // order is name;col;row.
        try (InputStream latest = new URL("https://old.meteo.pl/um/metco/mgram_pict.php?ntype=0u&fdate=" + run
                + "&row=406&col=250&lang=en").openStream()) {                 // the point's meteogram of the latest run
            // sameAs compares dimensions and every pixel, so the shown image must be the fetched
            // one unaltered.
            assertTrue(BitmapFactory.decodeStream(latest).sameAs(image(a)));  // and no legend
        }

        Toolbar bar = a.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.legend_menu, 0);
        // A width over 540 means something was added beside the plain meteogram, which the legend
        // does; the poll can't pass before the image reloads.
        Idle.until(() -> visible(a, R.id.layout_meteo) && imageWidth(a) > 540);   // legend banner prepended
        assertTrue(bar.getMenu().findItem(R.id.legend_menu).isChecked());

        // No city is written here, so this second activity relies on the stored city and the
        // stored legend choice, and its image is already the wide one.
        ActivityController<MainMeteo3Activity> c = open(null);          // kept for the next screen
        MainMeteo3Activity b = c.get();
        Idle.until(() -> visible(b, R.id.layout_meteo) && imageWidth(b) > 540);
        ((Toolbar) b.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.settings_menu, 0);
        ShadowActivity.IntentForResult settings = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        shadowOf(b).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        // RESULT_OK from settings must recreate the activity: c.get() then returns a new instance,
        // and the meteogram tab's fragment is back in the nav host.
        Idle.until(() -> c.get() != b && shown(c.get()) instanceof FragmentsHolder);
    }

    @Test
    public void showsTheErrorScreenForAServerErrorAndForNoCity() {
        MainMeteo3Activity a = open("Daleko;5000;5000").get();          // outside the grid: the stand-in answers 404
        Idle.until(() -> visible(a, R.id.layout_error));
        assertEquals(a.getString(R.string.errorMessage), ((TextView) a.findViewById(R.id.text_error)).getText().toString());

        app().getSharedPreferences("city", Context.MODE_PRIVATE).edit().clear().commit();
        a.findViewById(R.id.navigation_search).performClick();
        Idle.until(() -> !(shown(a) instanceof FragmentsHolder));
        a.findViewById(R.id.navigation_calbevex).performClick();
        Idle.until(() -> shown(a) instanceof FragmentsHolder && a.findViewById(R.id.text_error) != null
                && a.getString(R.string.townNotSet).equals(((TextView) a.findViewById(R.id.text_error)).getText().toString()));
        assertTrue(visible(a, R.id.layout_error));
    }
}
