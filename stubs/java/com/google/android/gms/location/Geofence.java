// Stand-in for Play services' Geofence (Play services can't run under Robolectric): a circular
// region with the transitions it reports.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;

    Geofence(String requestId, int transitionTypes, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    boolean contains(android.location.Location location) {
        float[] distance = new float[1];
        android.location.Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            // In this stub the duration is only checked for being nonzero in build and is never
            // applied, so fences here don't expire, unlike Play services, which drops a fence once
            // its duration runs out.
            expirationDuration = millis;
            return this;
        }

        public Geofence build() {
            if (requestId == null || transitionTypes == 0 || radius <= 0 || expirationDuration == 0) {
                throw new IllegalArgumentException("Request id, transitions, region and expiration must be set");
            }
            return new Geofence(requestId, transitionTypes, latitude, longitude, radius);
        }
    }
}
