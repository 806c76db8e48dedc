// Stand-in for Play services' GeofencingEvent (Play services can't run under Robolectric): reads
// the transition the stand-in GeofencingApi put into the intent. An intent without one is an
// event with error code -1 (no error) and no transition, as with Play services.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private static final String ERROR = "com.google.android.location.intent.extra.error_code";
    private static final String TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(ERROR, -1);
        transition = intent.getIntExtra(TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(GEOFENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                geofences.add(new Geofence(id, transition, 0, 0, 0));
            }
        }
    }

    static Intent toIntent(int transition, String requestId) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(requestId);
        return new Intent().putExtra(TRANSITION, transition).putStringArrayListExtra(GEOFENCE_IDS, ids);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences.isEmpty() ? null : geofences;
    }
}
