// Stand-in for AstroLib's DateOps (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls.
package com.mhuss.AstroLib;

import java.time.Instant;
import java.util.Calendar;

/** Conversions between calendar instants and Julian Days (UT). */
public class DateOps {
    /** Julian Day of the Unix epoch, 1970-01-01 00:00 UT. */
    private static final double UNIX_EPOCH_JD = 2440587.5;
    private static final double DAY_MS = 86400000.0;

    public static double calendarToDoubleDay(Calendar calendar) {
        return UNIX_EPOCH_JD + calendar.getTimeInMillis() / DAY_MS;
    }

    static Instant toInstant(double jd) {
        return Instant.ofEpochMilli(Math.round((jd - UNIX_EPOCH_JD) * DAY_MS));
    }

    static double toJd(Instant instant) {
        return UNIX_EPOCH_JD + instant.toEpochMilli() / DAY_MS;
    }
}
