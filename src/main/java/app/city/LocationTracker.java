/*
 * Wraps fused location updates behind a settings check. The constructor builds a high-accuracy
 * request and asks the settings client whether location is usable. Updates start only on success,
 * and they reach the caller's callback on the calling thread's Looper. A failed check or no active
 * network sets the offline flag and removes the updates again. Latitude and longitude are written
 * only through the setters, so the class just stores them for the callback's owner to read back.
 */
package app.city;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public class LocationTracker {

    private Context context;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private double latitude;
    private double longitude;
    private boolean offline = false;

    public LocationTracker(Context c, LocationCallback locationCallback) {
        context = c;
        this.locationCallback = locationCallback;
        createRequest();
        requestSettings();
    }

    private void requestSettings() {
        LocationSettingsRequest.Builder settingsRequest = new LocationSettingsRequest.Builder();
        LocationServices.getSettingsClient(context).checkLocationSettings(settingsRequest.build())
                .addOnSuccessListener(locationSettings -> onSettingsSuccess())
                .addOnFailureListener(this::onSettingsFailure);
    }

    private void createRequest() {
        // Asks for updates every 5000 ms and accepts them as often as every 2500 ms.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void onSettingsSuccess() {
        startUpdates();
    }

    private void onSettingsFailure(Exception e) {
        // When the check fails before startUpdates has run, no client exists yet, and stopUpdates
        // catches the resulting exception.
        stopUpdates();
        offline = true;
    }

    private void startUpdates() {
        try {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            // The network test comes after the request, so without a network the updates just
            // requested are removed at once.
            if (!isNetworkAvailable()) {
                stopUpdates();
                offline = true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void stopUpdates() {
        try {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
