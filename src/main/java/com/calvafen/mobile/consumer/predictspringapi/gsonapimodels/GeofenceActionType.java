/*
 * The actions a geofence can trigger, as chosen by GetGeofenceActionResponse.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum GeofenceActionType {
  NONE, NOTIFICATION
}
