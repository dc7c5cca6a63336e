// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), whose service is absent
// here: the members LocationTracker and SearchCityFragment call.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 3600000;
    private long fastestInterval = -1;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** High accuracy listens to GPS as well as the network provider; other priorities to the network only. */
    boolean usesGps() {
        return priority == PRIORITY_HIGH_ACCURACY;
    }

    /** The shortest time between two updates: the fastest interval when set, else the interval. */
    long getMinUpdateInterval() {
        return fastestInterval < 0 ? interval : Math.min(fastestInterval, interval);
    }

    public static class Builder {
        private final LocationRequest request = new LocationRequest();

        public Builder(int priority, long intervalMillis) {
            request.setPriority(priority).setInterval(intervalMillis);
        }

        public LocationRequest build() {
            return request;
        }
    }
}
