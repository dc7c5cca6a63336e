/*
 * Static helpers shared by the Meteo3 screen tests, all reading through the Robolectric
 * application. They return the fragment in the Meteo3 nav host and values from the "city" and
 * "enter_counter" preference files. They also check a view's visibility and search a view tree
 * depth-first for a TextView with exact text. None keeps state of its own.
 */
package screens;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import pl.telvonix.icm.pogoda.R;

/** What the Meteo3 screen tests read back: the shown tab's fragment, the saved default city, a view by its text. */
final class Meteo3Screens {

    private Meteo3Screens() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Fragment shown(FragmentActivity a) {
        // Returns null before the nav host has a fragment, which the tests' instanceof checks
        // treat as false.
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main_meteo3);
    }

    static String defaultCity() {
        return app().getSharedPreferences("city", Context.MODE_PRIVATE).getString("default_city", null);
    }

    static int enterCount() {
        // Returns 0 when nothing is stored, so an unset counter reads the same as a stored 0.
        return app().getSharedPreferences("enter_counter", Context.MODE_PRIVATE).getInt("enter_counter", 0);
    }

    static boolean visible(android.app.Activity a, int id) {
        // Throws NullPointerException if the id isn't in the current layout, so callers check only
        // once the view exists.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The view under root showing exactly this text (e.g. a snackbar's message or action), or null. */
    static TextView withText(View root, String text) {
        // Compares getText().toString(), so styled text matches on its plain characters; the first
        // hit in pre-order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
