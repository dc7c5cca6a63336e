// Stand-in for AstroLib's Latitude (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls.
package com.mhuss.AstroLib;

/** Observer latitude in degrees, north positive. */
public class Latitude {
    final double degrees;

    public Latitude(double degrees) {
        this.degrees = degrees;
    }
}
