/*
 * Checks AstroTimes' sun and moon figures against separate arithmetic under Robolectric. The sun
 * test calls getSunTimes twice for one point under two JVM default zones and compares the "HH:mm"
 * strings through minutes, so it relies on getSunTimes reading the default zone at each call. The
 * moon test recomputes illumination from a mean synodic month and compares it with
 * getMoonIlluminationPercent. The zone is restored in finally so later tests see the original
 * default.
 */
package rules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import app.city.AstroTimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sun times pick the day or night icons; the moon figure goes with the snapshot. */
@RunWith(RobolectricTestRunner.class)
public class AstroTimesTest {

    /**
     * Turns exactly "HH:mm" into minutes since midnight, e.g. "07:45" gives 7*60+45 = 465; the
     * regex check fails the test with the odd string as its message instead of throwing a parse
     * error.
     */
    private static int minutes(String hhmm) {
        assertTrue(hhmm, hhmm.matches("\\d\\d:\\d\\d"));
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void sunriseBeforeSunsetInLocalTimeForKrakow() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            String[] utc = AstroTimes.getSunTimes(50.06, 19.94);
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
            String[] local = AstroTimes.getSunTimes(50.06, 19.94);
            int rise = minutes(local[0]), set = minutes(local[1]);
            assertTrue(local[0] + "-" + local[1], rise >= 3 * 60 && rise <= 8 * 60 + 30 && set >= 15 * 60 && set <= 21 * 60 + 30);
            // between 7 h 40 min (December) and 16 h 30 min (June) of daylight
            assertTrue(local[0] + "-" + local[1], set - rise >= 460 && set - rise <= 990);
            // Warsaw's offset now, in minutes (60 in winter, 120 in summer); the local strings
            // must be the UTC ones shifted by exactly this much.
            int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000;
            assertEquals(offset, minutes(local[0]) - minutes(utc[0]));
            assertEquals(offset, minutes(local[1]) - minutes(utc[1]));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void moonIlluminationFollowsThePhase() {
        // Current time as a Julian day; 2440587.5 is the Julian day at Unix time zero.
        double jd = 2440587.5 + System.currentTimeMillis() / 86400000.0;
        // Truncating to a whole Julian day and subtracting half a day snaps to a midnight UTC
        // between half a day and a day and a half before now.
        double instant = (long) jd - 0.5;
        double synodic = 29.530588853;
        // Days since the reference new moon, folded into [0, synodic) by the double modulo so the
        // age stays non-negative.
        double age = ((instant - 2451550.26) % synodic + synodic) % synodic;    // mean new moon of 2000-01-06
        // Illuminated share is (1 - cos(phase angle)) / 2 in percent: age 0 gives 0, a quarter
        // month 50, half a month 100.
        double expected = (1 - Math.cos(2 * Math.PI * age / synodic)) / 2 * 100;
        int percent = AstroTimes.getMoonIlluminationPercent();
        // The figure's sign carries waxing or waning, so only its magnitude is compared, within 12
        // points.
        assertEquals(expected, Math.abs(percent), 12);
        // Near new or full moon a small difference in age could put the phase on the other half,
        // so the sign is only checked away from those ends.
        if (expected > 12 && expected < 88)
            assertEquals("positive while waxing", age < synodic / 2, percent > 0);
    }
}
