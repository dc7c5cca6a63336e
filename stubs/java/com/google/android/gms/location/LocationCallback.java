// Stand-in for Google Play services' LocationCallback (com.google.android.gms.location), whose service is absent
// here: the member WeatherLoadTask overrides.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
