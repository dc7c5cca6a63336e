// Stand-in for AstroLib's AstroDate (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls.
package com.mhuss.AstroLib;

/** A date held as a Julian Day; the no-argument one is the J2000 epoch (1 Jan 2000, 12:00 UT). */
public class AstroDate {
    private final double jd;

    public AstroDate() {
        jd = 2451545.0;
    }

    public double jd() {
        return jd;
    }
}
