// Stand-in for AstroLib's Lunar (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls,
// computed by commons-suncalc.
package com.mhuss.AstroLib;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonPhase;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

/** The moon at one instant, set by calcFundamentals. */
public class Lunar {
    private Instant instant;

    /** Sets the instant, given in Julian centuries (36525 days) after J2000. */
    public void calcFundamentals(double centuries) {
        instant = DateOps.toInstant(new AstroDate().jd() + centuries * 36525.);
    }

    /** Illuminated fraction of the moon's disc (0..1) as seen from the Earth's centre. */
    public double illuminatedFraction() throws NoInitException {
        if (instant == null) {
            throw new NoInitException("calcFundamentals was not called");
        }
        return MoonIllumination.compute().geocentric().on(instant.atZone(ZoneOffset.UTC)).execute().getFraction();
    }

    /**
     * Julian Day of a phase of the lunation that holds the given day: quarter 0 is its new moon (the last one
     * on or before jd), 1 the first quarter, 2 the full moon and 3 the last quarter after that new moon.
     */
    public static double getPhase(long jd, int quarter) {
        Instant day = DateOps.toInstant(jd);
        Instant newMoon = nextPhase(day.minus(31, ChronoUnit.DAYS), 0);
        for (Instant next = nextPhase(newMoon.plus(1, ChronoUnit.DAYS), 0); !next.isAfter(day); next = nextPhase(next.plus(1, ChronoUnit.DAYS), 0)) {
            newMoon = next;
        }
        return DateOps.toJd(quarter == 0 ? newMoon : nextPhase(newMoon, quarter * 90.0));
    }

    private static Instant nextPhase(Instant from, double angle) {
        return MoonPhase.compute().timezone(ZoneOffset.UTC).on(from.atZone(ZoneOffset.UTC)).phase(angle).execute().getTime().toInstant();
    }
}
