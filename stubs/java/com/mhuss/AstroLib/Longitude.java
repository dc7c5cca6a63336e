// Stand-in for AstroLib's Longitude (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls.
package com.mhuss.AstroLib;

/** Observer longitude in degrees, east positive. */
public class Longitude {
    final double degrees;

    public Longitude(double degrees) {
        this.degrees = degrees;
    }
}
