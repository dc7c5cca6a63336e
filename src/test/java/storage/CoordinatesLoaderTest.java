/*
 * Checks that `CoordinatesLoader` turns a city name or a postal code into a grid point. The point
 * is compared with the stub server's column and row for Warsaw's coordinates. A name the server
 * does not redirect yields null instead of an error.
 */
package storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geo.CoordinatesLoader;
import app.meteo.MeteoPoint;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** CoordinatesLoader.fetchCoordinates reads a city's grid point from the server's redirect. */
@RunWith(RobolectricTestRunner.class)
public class CoordinatesLoaderTest {

    /**
     * `fetchCoordinates` is a suspend function. Calling it through `runBlocking` with the lambda's
     * continuation blocks the test thread until it returns.
     */
    private static MeteoPoint fetch(String city, String postal) throws InterruptedException {
        return BuildersKt.<MeteoPoint>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new CoordinatesLoader().fetchCoordinates(city, postal, cont));
    }

    @Test
    public void gridPointFromTheRedirect() throws Exception {
        StubServer.start();
        MeteoPoint warsaw = new MeteoPoint(String.valueOf(StubServer.col(21.0122)), String.valueOf(StubServer.row(52.2297)));
        assertEquals(warsaw, fetch("Warszawa", ""));
        // The lookup by postal code alone must reach the same grid point as the lookup by city
        // name.
        assertEquals(warsaw, fetch("", "00-001"));
        assertNull(fetch("Atlantis", ""));          // no redirect (404): no point
    }
}
