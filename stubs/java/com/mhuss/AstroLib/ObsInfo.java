// Stand-in for AstroLib's ObsInfo (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls.
package com.mhuss.AstroLib;

/** The observer's place on Earth. */
public class ObsInfo {
    final Latitude latitude;
    final Longitude longitude;

    public ObsInfo(Latitude latitude, Longitude longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
