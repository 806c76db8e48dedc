package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

/**
 * A geofence near the device: its centre, radius in metres and distance from the query point in
 * kilometres. All five are required.
 */
public class GeofenceModel extends BaseModel {

    @SerializedName("id")
    private String id;

    /**
     * Boxed, so a missing key stays null and isValid can tell it from 0.
     */
    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("radius")
    private Float radius;

    @SerializedName("distance")
    private Double distance;

    @Override
    public boolean isValid() {
        return notNull(id, latitude, longitude, radius, distance);
    }

    public String getId() {
        return id;
    }

    /**
     * Unboxing throws NullPointerException on a missing value, so check isValid first. The same
     * goes for longitude and distance.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistanceInKilometers() {
        return distance;
    }

    public Number getRadiusInMeters() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
