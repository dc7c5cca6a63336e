/*
 * Tests ForecasterCommentActivity: loading the comment from StubServer, the translate link offered
 * under a non-Polish default locale, refreshing through the SwipeRefreshLayout listener, and
 * error-and-retry with the network cut. The network is cut for the whole JVM by swapping the
 * default HTTPS socket factory and the default proxy selector. Every swapped global is restored in
 * finally, so later tests keep a working network and their usual locale.
 */
package screens;

import android.content.Intent;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.ForecasterCommentActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static screens.Meteo3Screens.*;

/** ForecasterCommentActivity shows the stand-in's comment, links a translation off Polish, retries, refreshes. */
@RunWith(RobolectricTestRunner.class)
public class Meteo3ForecasterCommentTest {

    @Test
    public void showsTheCommentWithATranslateLinkAndSwipeRefreshesIt() throws Exception {
        StubServer.start();
        ForecasterCommentActivity a = Robolectric.buildActivity(ForecasterCommentActivity.class).setup().get();
        Idle.until(() -> visible(a, R.id.forecaster_comment_content));
        assertTrue(((TextView) a.findViewById(R.id.text_comment)).getText().toString().contains("Synoptyk dyżurny"));
        assertTrue(visible(a, R.id.translate_layout));
        // The link opens an ACTION_VIEW intent, which lands on the application's started-activity
        // queue.
        a.findViewById(R.id.translator).performClick();
        Intent translate = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, translate.getAction());
        // Only the prefix is checked: the pl-to-en language pair and the percent-encoded start of
        // the comment text.
        assertTrue(translate.getDataString().startsWith("https://translate.google.com/#pl/en/Prognoza%20z%20przebiegu%20modelu"));

        // Reads a private field by reflection. If it is missing, getDeclaredField throws
        // NoSuchFieldException, which the test lets escape through throws Exception.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");   // what a pull-down gesture calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.comment_refresh_layout))).onRefresh();
        // Checked without waiting: calling onRefresh hides the translate layout and shows loading
        // synchronously.
        assertFalse(visible(a, R.id.translate_layout));
        assertTrue(visible(a, R.id.loading_layout));
        Idle.until(() -> visible(a, R.id.forecaster_comment_content) && visible(a, R.id.translate_layout));
    }

    @Test
    public void retriesAfterAConnectionErrorAndOffersNoTranslationInPolish() {
        StubServer.start();
        // The three globals are saved before swapping, so finally can restore exactly these
        // values.
        Locale locale = Locale.getDefault();
        SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
        ProxySelector proxies = ProxySelector.getDefault();
        // Under a Polish default locale, the screen must not offer a translation.
        Locale.setDefault(new Locale("pl", "PL"));
        HttpsURLConnection.setDefaultSSLSocketFactory(new Offline());   // offline for URLConnection and HttpClient
        // Every URI is routed through a local proxy address, and connectFailed ignores the
        // failure, so no route to StubServer is left.
        ProxySelector.setDefault(new Offline.Proxies());
        try {
            ForecasterCommentActivity a = Robolectric.buildActivity(ForecasterCommentActivity.class).setup().get();
            String retry = a.getString(R.string.hint_retry);
            Idle.until(() -> withText(a.getWindow().getDecorView(), retry) != null);
            assertTrue(withText(a.getWindow().getDecorView(), a.getString(R.string.alert_connection_error)) != null);
            assertFalse(visible(a, R.id.forecaster_comment_content));

            // The defaults are restored before the retry so the reload succeeds; finally repeats
            // the restore in case an assertion throws earlier.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls);             // back online
            ProxySelector.setDefault(proxies);
            withText(a.getWindow().getDecorView(), retry).performClick();
            Idle.until(() -> visible(a, R.id.forecaster_comment_content));
            // Even after a successful reload, no translation is offered under the Polish locale.
            assertFalse(visible(a, R.id.translate_layout));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(tls);
            ProxySelector.setDefault(proxies);
            Locale.setDefault(locale);
        }
    }

    /** No network: every TLS connection fails, and every proxy refuses. */
    private static final class Offline extends SSLSocketFactory {
        /**
         * select returns the same single HTTP proxy for every URI, so there is no direct route to
         * fall back on.
         */
        static final class Proxies extends ProxySelector {
            @Override public List<Proxy> select(URI uri) { return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))); }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        }

        /**
         * Declared to return Socket only so that each createSocket override is a single return; it
         * always throws.
         */
        private static Socket fail() throws IOException {
            throw new IOException("offline");
        }

        /**
         * No cipher suites are offered, since every socket creation fails anyway.
         */
        @Override public String[] getDefaultCipherSuites() { return new String[0]; }
        @Override public String[] getSupportedCipherSuites() { return new String[0]; }
        @Override public Socket createSocket() throws IOException { return fail(); }
        @Override public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { return fail(); }
        @Override public Socket createSocket(String host, int port) throws IOException { return fail(); }
        @Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return fail(); }
        @Override public Socket createSocket(InetAddress host, int port) throws IOException { return fail(); }
        @Override public Socket createSocket(InetAddress a, int port, InetAddress local, int localPort) throws IOException { return fail(); }
    }
}
