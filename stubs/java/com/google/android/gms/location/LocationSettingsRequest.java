// Stand-in for Google Play services' LocationSettingsRequest (com.google.android.gms.location), whose service is
// absent here: the builder LocationTracker calls.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    LocationSettingsRequest() {
    }

    public static class Builder {
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
