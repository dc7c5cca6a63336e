/*
 * Walks the feature tour slide by slide and checks each slide's title. On each slide the test
 * presses the visible "Next" button, and on the last one "Done". The tour must finish only after
 * that final press. Titles and buttons are found by scanning the whole visible view tree, so the
 * test does not depend on the tour's layout ids.
 */
package screens;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.WhatsNewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tour's slides in order; Done on the last one closes it. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {

    /**
     * Collects every visible TextView in depth-first order. Button extends TextView, so the
     * slide's buttons land in the same list as the titles, and one scan serves both lookups.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void pagesThroughTheSlidesAndDoneCloses() {
        WhatsNewActivity a = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        int[] titles = {R.string.summary, R.string.chart_colors_title, R.string.separators, R.string.bottom_altitude_shortcut,
                R.string.im_days_ago_title, R.string.better_localization, R.string.image, R.string.feedback};
        // Eight titles mean eight passes. Pass 7 presses "Done" and every earlier pass presses
        // "Next", so isFinishing stays false until the loop ends.
        for (int i = 0; i < titles.length; i++) {
            // Idles the main looper so the page change posted by the previous click is applied
            // before the views are scanned.
            shadowOf(Looper.getMainLooper()).idle();
            List<TextView> shown = new ArrayList<>();
            collect(a.getWindow().getDecorView(), shown);
            String title = a.getString(titles[i]);
            assertTrue(title, shown.stream().anyMatch(t -> t.getText().toString().equals(title)));
            assertFalse(a.isFinishing());
            String next = i == titles.length - 1 ? "Done" : "Next";
            // `get()` throws NoSuchElementException when no visible button has the expected label,
            // so a missing button fails the test at this point.
            shown.stream().filter(t -> t instanceof Button && t.getText().toString().equals(next)).findFirst().get().performClick();
        }
        assertTrue(a.isFinishing());
    }
}
