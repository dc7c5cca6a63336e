// Stand-in for AstroLib's RiseSet (com.mhuss.AstroLib), which no registry serves: the member AstroTimes calls,
// computed by commons-suncalc.
package com.mhuss.AstroLib;

import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class RiseSet {
    /**
     * Rise (a) and set (b) of the sun (type 0) or the moon (type 1) for the observer in the day that starts at
     * the given Julian Day, as fractions of a day after it (UT); -1 where the event does not happen that day.
     */
    public static TimePair getTimes(int type, double jd, ObsInfo oi) {
        Instant start = DateOps.toInstant(jd);
        ZonedDateTime from = start.atZone(ZoneOffset.UTC);
        double lat = oi.latitude.degrees;
        double lon = oi.longitude.degrees;
        ZonedDateTime rise;
        ZonedDateTime set;
        if (type == 0) {
            SunTimes times = SunTimes.compute().timezone(ZoneOffset.UTC).on(from).at(lat, lon).limit(Duration.ofDays(1)).execute();
            rise = times.getRise();
            set = times.getSet();
        } else {
            MoonTimes times = MoonTimes.compute().timezone(ZoneOffset.UTC).on(from).at(lat, lon).limit(Duration.ofDays(1)).execute();
            rise = times.getRise();
            set = times.getSet();
        }
        return new TimePair(dayFraction(start, rise), dayFraction(start, set));
    }

    private static double dayFraction(Instant start, ZonedDateTime event) {
        return event == null ? -1 : Duration.between(start, event.toInstant()).toMillis() / 86400000.0;
    }
}
