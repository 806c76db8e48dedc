/*
 * Gson-parsed list of nearby geofences; when the key is missing, the getter returns a new empty
 * list that is not stored.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetNearbyGeofencesResponse {

    @SerializedName("geofences")
    private List<GeofenceModel> geofences;

    public List<GeofenceModel> getGeofences() {
        return geofences == null ? Lists.<GeofenceModel>newArrayList() : geofences;
    }
}
