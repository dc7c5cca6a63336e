/*
 * Checks two preference-backed rules using Robolectric's application context. The first is
 * EnterCounter's answer over successive entries and after a reset. The second is CityHistorySaver
 * and CityHistoryLoader round-tripping a bounded list with the newest city first.
 */
package screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.city2.City;
import app.cityhistory.CityHistoryLoader;
import app.cityhistory.CityHistorySaver;
import app.counter.EnterCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static screens.Meteo3Screens.*;

/** The review counter's thresholds and the city history's order and limit. */
@RunWith(RobolectricTestRunner.class)
public class Meteo3RulesTest {

    @Test
    public void enterCounterAsksFromTheSeventhEntryUntilResetThenNeverAgain() {
        EnterCounter counter = new EnterCounter(app());
        // Entries one to six return false; the seventh and every later one return true until
        // resetCounter is called.
        for (int i = 1; i <= 6; i++) assertFalse(counter.incrementEnterCount());
        assertTrue(counter.incrementEnterCount());
        assertTrue(counter.incrementEnterCount());                       // not reset (review failed): asks again
        counter.resetCounter();
        for (int i = 0; i < 10; i++) assertFalse(counter.incrementEnterCount());
        // Ten increments after the reset still leave the stored value at -1, so the reset is a
        // lasting state rather than a restart from zero.
        assertEquals(-1, enterCount());
    }

    @Test
    public void cityHistoryKeepsTheTenNewestAndMovesARepeatedCityToTheFront() {
        CityHistorySaver saver = new CityHistorySaver(app());
        // Twelve saves C0..C11 exceed the ten-entry limit. Re-saving C5 moves it to the front,
        // giving C5, C11, C10, C9, C8, C7, C6, C4, C3, C2.
        for (int i = 0; i < 12; i++) saver.saveCity(new City("C" + i, i, 100 + i));
        saver.saveCity(new City("C5", 5, 105));
        List<City> history = new CityHistoryLoader(app()).loadCities();
        assertEquals(10, history.size());
        assertEquals(new City("C5", 5, 105), history.get(0));
        assertEquals(new City("C11", 11, 111), history.get(1));
        assertEquals(new City("C2", 2, 102), history.get(9));            // C0, C1 dropped; C5 only once
    }
}
