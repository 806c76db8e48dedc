// Stand-in for Play services' LocationServices (Play services can't run under Robolectric). The
// fused location comes from the system property "stubs.location" ("latitude,longitude", e.g.
// "40.7484,-73.9857"); fences are kept here and transitions go to the app's PendingIntent.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
