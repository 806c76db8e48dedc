// Stand-in for Play services' LocationRequest (Play services can't run under Robolectric): how
// often the stand-in FusedLocationApi reports a fix.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = 600000;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    // Every fix of the stand-in comes from the same setting, whatever the priority.
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
