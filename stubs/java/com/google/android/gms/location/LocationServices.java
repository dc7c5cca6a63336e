// Stand-in for Google Play services' LocationServices (com.google.android.gms.location), whose service is absent
// here: the members LocationTracker and SearchCityFragment call, answering from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
