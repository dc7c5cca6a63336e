/*
 * Checks SendFeedbackActivity. openAndWait builds it and polls until the content scroll is
 * visible; success and failure both end in that state. One test loads the FAQ from StubServer and
 * then taps the e-mail card to check the started SENDTO intent. The other routes every connection
 * through a ProxySelector to a closed port and expects the HTML error string shown as plain text.
 */
package screens;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.SendFeedbackActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FAQ from the server (or the error text) and the e-mail card's intent. */
@RunWith(RobolectricTestRunner.class)
public class SendFeedbackActivityTest {

    private SendFeedbackActivity openAndWait() {
        SendFeedbackActivity a = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        Idle.until(() -> a.findViewById(R.id.contentScroll).getVisibility() == View.VISIBLE);
        // The progress layout must be gone once content shows, whether the FAQ loaded or failed.
        assertEquals(View.GONE, a.findViewById(R.id.progressLayout).getVisibility());
        return a;
    }

    @Test
    public void showsTheFaqAndTheCardWritesAnEmail() {
        StubServer.start();
        SendFeedbackActivity a = openAndWait();
        assertTrue(((TextView) a.findViewById(R.id.message)).getText().toString().contains("Where do the forecasts come from?"));

        a.findViewById(R.id.emailFeedbackDialog).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("mobile@forecast-service.example", mail.getData().getSchemeSpecificPart());
        // The subject is the localized send_feedback_title string, so the check holds in any
        // resource language.
        assertEquals(a.getString(R.string.send_feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void noConnectionShowsTheErrorText() {
        // The previous default selector is kept so the finally block restores it; otherwise later
        // tests in the same JVM would also lose their connections.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {           // every connection goes to a closed port
            @Override public List<Proxy> select(URI uri) { return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        try {
            SendFeedbackActivity a = openAndWait();
            // Html.fromHtml(...).toString() drops the markup, so only the visible characters are
            // compared.
            assertEquals(Html.fromHtml(a.getString(R.string.send_feedback_dialog_error)).toString(),
                    ((TextView) a.findViewById(R.id.message)).getText().toString());
        } finally {
            ProxySelector.setDefault(system);
        }
    }
}
