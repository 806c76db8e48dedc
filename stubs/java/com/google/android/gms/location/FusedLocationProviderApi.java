// Stand-in for Play services' FusedLocationProviderApi (Play services can't run under
// Robolectric). The last location is read from the system property "stubs.location"
// ("latitude,longitude"); without it there is no fix. Updates repeat the current fix every
// request interval on the main thread until the listener is removed.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FusedLocationProviderApi {
    public static final String LOCATION_PROPERTY = "stubs.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Runnable> updates = new ConcurrentHashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The client argument is ignored, and the fix comes from the "stubs.location" system property
     * rather than the device, unlike Play services, which answers from the provider's last known
     * location.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return currentLocation();
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
                                                        final LocationListener listener) {
        removeLocationUpdates(client, listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                Location location = currentLocation();
                if (location != null) {
                    listener.onLocationChanged(location);
                }
                if (updates.get(listener) == this) {
                    // Every report repeats the fix built from the property at the longer of the
                    // two intervals, whereas Play services delivers fresh fixes at the requested
                    // interval and may send them as often as the fastest interval.
                    handler.postDelayed(this, Math.max(request.interval, request.fastestInterval));
                }
            }
        };
        updates.put(listener, report);
        handler.post(report);
        return new PendingResult<>(new Status(0, "updates requested"));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Runnable report = updates.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
        return new PendingResult<>(new Status(0, "updates removed"));
    }

    static Location currentLocation() {
        String value = System.getProperty(LOCATION_PROPERTY, "").trim();
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
