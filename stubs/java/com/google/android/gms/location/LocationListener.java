// Stand-in for Google Play services' LocationListener (com.google.android.gms.location), whose service is absent
// here: the member SearchCityFragment implements.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
