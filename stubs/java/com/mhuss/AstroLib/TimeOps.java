// Stand-in for AstroLib's TimeOps (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls.
package com.mhuss.AstroLib;

import java.util.Locale;

public class TimeOps {
    /** A fraction of a day as 24-hour "HH:MM", rounded to the minute; "--:--" for a negative (missing) time. */
    public static String formatTime(double dayFraction) {
        if (dayFraction < 0) {
            return "--:--";
        }
        long minutes = Math.round(dayFraction * 1440) % 1440;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
