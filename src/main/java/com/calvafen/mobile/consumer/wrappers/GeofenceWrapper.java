/*
 * Exposes a geofence model's position, id, distance and radius. Construction rejects a model whose
 * isValid is false with IllegalArgumentException, and setRadius writes through to the same model
 * that getModel returns.
 */
package com.calvafen.mobile.consumer.wrappers;

import com.google.common.base.Preconditions;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GeofenceModel;

/**
 * A wrapper for a {@link com.calvafen.mobile.consumer.predictspringapi.gsonapimodels
 * .GeofenceModel}.
 */
public class GeofenceWrapper {
    private final GeofenceModel geofence;

    public GeofenceWrapper(GeofenceModel geofence) {
        Preconditions.checkArgument(geofence.isValid());
        this.geofence = geofence;
    }

    public double getLatitude() {
        return geofence.getLatitude();
    }

    public double getLongitude() {
        return geofence.getLongitude();
    }

    public String getId() {
        return geofence.getId();
    }

    public double getDistanceInKilometers() {
        return geofence.getDistanceInKilometers();
    }

    public float getRadiusInMeters() {
        return geofence.getRadiusInMeters().floatValue();
    }

    public void setRadius(float radius) {
        geofence.setRadius(radius);
    }

    public GeofenceModel getModel() {
        return geofence;
    }

    public String toDisplayString() {
        // Kilometres are divided by 1.6 to approximate miles, then truncated to two decimals
        // rather than rounded. For example, 5.0 km gives 3.125, which the int cast of 312.5 turns
        // into 312, so the result is 3.12.
        double distanceInMiles =(int) ((geofence.getDistanceInKilometers() / 1.6) * 100) / 100.0;
        return getId() + ": (r) " + getRadiusInMeters() + ": (d) " + String.valueOf(distanceInMiles);
    }
}
