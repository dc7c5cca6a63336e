// Stand-in for Google Play services' LocationSettingsResponse (com.google.android.gms.location), whose service is
// absent here: the result type of SettingsClient.checkLocationSettings, which LocationTracker does not read.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
