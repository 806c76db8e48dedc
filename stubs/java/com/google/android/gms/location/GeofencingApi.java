// Stand-in for Play services' GeofencingApi (Play services can't run under Robolectric). Fences
// are kept here with the app's PendingIntent. deliverTransitions(location) (stand-in only) sends
// an ENTER or EXIT to that PendingIntent for each fence the location moved into or out of, as
// Play services does; addGeofences sends the initial ENTER for the "stubs.location" fix.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {
    private static final class Registered {
        final Geofence fence;
        final PendingIntent intent;
        Boolean inside;

        Registered(Geofence fence, PendingIntent intent) {
            this.fence = fence;
            this.intent = intent;
        }
    }

    private final Map<String, Registered> fences = new LinkedHashMap<>();
    private Context context;

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        // The client is used only for its context, so an unconnected one is taken; Play services
        // throws IllegalStateException then.
        context = client.getContext();
        Location location = FusedLocationProviderApi.currentLocation();
        for (Geofence fence : request.geofences) {
            Registered registered = new Registered(fence, pendingIntent);
            fences.put(fence.getRequestId(), registered);
            if (location != null) {
                registered.inside = fence.contains(location);
                if (registered.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    send(registered, Geofence.GEOFENCE_TRANSITION_ENTER);
                }
            }
        }
        return new PendingResult<>(new Status(0, "geofences added"));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        fences.keySet().removeAll(requestIds);
        return new PendingResult<>(new Status(0, "geofences removed"));
    }

    /** Stand-in only: the device is now at this location; returns how many transitions were sent. */
    public synchronized int deliverTransitions(Location location) {
        int sent = 0;
        for (Registered registered : new ArrayList<>(fences.values())) {
            boolean inside = registered.fence.contains(location);
            if (registered.inside == null || registered.inside != inside) {
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if (registered.inside != null || inside) {
                    sent += send(registered, transition) ? 1 : 0;
                }
                registered.inside = inside;
            }
        }
        return sent;
    }

    private boolean send(Registered registered, int transition) {
        if ((registered.fence.transitionTypes & transition) == 0) {
            return false;
        }
        Intent fillIn = GeofencingEvent.toIntent(transition, registered.fence.getRequestId());
        try {
            registered.intent.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            fences.remove(registered.fence.getRequestId());
            return false;
        }
    }
}
