/*
 * Gson-parsed reply naming what to do for a geofence, with an optional notification payload
 * returned as a Guava Optional.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class GetGeofenceActionResponse {
  @SerializedName("actionType")
  private String actionType;

  @SerializedName("notification")
  private NotificationModel notification;

  public GeofenceActionType getActionType() {
    // A null is stored back as empty. The match ignores case, so "Notification" maps to
    // NOTIFICATION, while null, empty or any other text maps to NONE.
    if (actionType == null) {
      actionType = "";
    }

    if (actionType.equalsIgnoreCase("notification")) {
      return GeofenceActionType.NOTIFICATION;
    }

    return GeofenceActionType.NONE;
  }

  public Optional<NotificationModel> getNotification() {
    return Optional.fromNullable(notification);
  }
}
