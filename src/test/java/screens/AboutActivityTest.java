/*
 * Builds AboutActivity through create, start and resume with Robolectric and compares the text of
 * R.id.text_version with a fixed string, so a change to the version name or to the "v. " prefix
 * must be mirrored here.
 */
package screens;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.AboutActivity;

import static org.junit.Assert.assertEquals;

/** The About screen shows the app's version (versionName of the manifest). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v. 1.0", ((TextView) a.findViewById(R.id.text_version)).getText().toString());
    }
}
