/*
 * Opens StandardChartsActivity with an intent carrying model_date in milliseconds and the grid
 * point as x and y strings. The first test starts offline and waits for the retry button and error
 * text with the content hidden. It then goes online, taps retry and checks the drawn bitmap: the
 * 540×660 chart with the horizontal legend drawable placed to its right. The second leaves out y
 * and expects only the error, with no image set.
 */
package screens;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.StandardChartsActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static screens.SearchCityActivityTest.find;
import static screens.SearchCityActivityTest.offline;

/** The standard meteogram with its legend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardChartsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void online() {
        // Restores the proxy properties even when a test fails midway.
        offline(false);
    }

    @Test
    public void showsTheMeteogramWithItsLegendAfterARetry() {
        StubServer.start();
        offline(true);
        // latestRun is in seconds, so it is multiplied by 1000; x and y are StubServer's column
        // and row for the Kraków coordinates, passed as strings.
        Intent intent = new Intent(app, StandardChartsActivity.class).putExtra("model_date", StubServer.latestRun() * 1000)
                .putExtra("x", String.valueOf(StubServer.col(19.945))).putExtra("y", String.valueOf(StubServer.row(50.0647)));
        Activity activity = Robolectric.buildActivity(StandardChartsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView(), content = activity.findViewById(R.id.contentLayout);
        String retry = app.getString(R.string.retry);
        Idle.until(() -> find(root, retry) != null);
        assertNotNull(find(root, app.getString(R.string.could_not_load_data)));
        assertEquals(View.GONE, content.getVisibility());

        offline(false);
        find(root, retry).performClick();
        Idle.until(() -> content.getVisibility() == View.VISIBLE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.chartImage)).getDrawable()).getBitmap();
        Bitmap legend = BitmapFactory.decodeResource(app.getResources(), R.drawable.legenda_poziomo_u);
        // The composite is the chart's 540 plus the legend's width, while the height stays 660, so
        // the legend sits beside the chart, not below it.
        assertEquals(540 + legend.getWidth(), shown.getWidth());
        assertEquals(660, shown.getHeight());
        // (5, 5) lies in the chart area, while the legend's centre pixel must reappear shifted
        // right by 540.
        assertEquals(Color.WHITE, shown.getPixel(5, 5));
        assertEquals(legend.getPixel(legend.getWidth() / 2, legend.getHeight() / 2),
                shown.getPixel(540 + legend.getWidth() / 2, legend.getHeight() / 2));
    }

    @Test
    public void withoutTheGridPointShowsOnlyTheError() {
        // No StubServer is started and y is missing, so the screen must reach the error text with
        // the image view left empty.
        Intent intent = new Intent(app, StandardChartsActivity.class).putExtra("model_date", 1L).putExtra("x", "1");
        Activity activity = Robolectric.buildActivity(StandardChartsActivity.class, intent).setup().get();
        Idle.until(() -> find(activity.getWindow().getDecorView(), app.getString(R.string.could_not_load_data)) != null);
        assertNull(((ImageView) activity.findViewById(R.id.chartImage)).getDrawable());
    }
}
