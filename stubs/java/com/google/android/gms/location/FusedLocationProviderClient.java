// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location), whose
// service is absent here: the members LocationTracker and SearchCityFragment call. Fixes come from Android's
// LocationManager (GPS and network providers), so a run or a test sets them through it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    /** The platform listener registered for each callback or listener of the app. */
    private final Map<Object, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return request(request, callback, location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))), looper);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        return request(request, listener, listener, looper);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return remove(callback);
    }

    public Task<Void> removeLocationUpdates(LocationListener listener) {
        return remove(listener);
    }

    /**
     * Listens to the providers the request's priority asks for on the looper (the calling thread's when null).
     * The newest last known fix, if any, is delivered first, as a fused provider answers at once from its cache.
     * Without the location permission the LocationManager throws SecurityException.
     */
    private Task<Void> request(LocationRequest request, Object key, LocationListener deliver, Looper looper) {
        remove(key);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper target = looper != null ? looper : Looper.myLooper();
        registered.put(key, listener);
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider) && (request.usesGps() || !provider.equals(LocationManager.GPS_PROVIDER))) {
                // Minimum distance is always 0 here; the fused provider also honours the request's
                // minimum update distance.
                manager.requestLocationUpdates(provider, request.getMinUpdateInterval(), 0f, listener, target);
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        }
        if (newest != null) {
            Location first = newest;
            new Handler(target).post(() -> {
                if (registered.get(key) == listener) {
                    listener.onLocationChanged(first);
                }
            });
        }
        return Tasks.forResult(null);
    }

    private Task<Void> remove(Object key) {
        android.location.LocationListener listener = registered.remove(key);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
