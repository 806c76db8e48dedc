/*
 * Handles geofence transition events queued through enqueueGeofenceTransition. Only the first
 * triggering geofence of an event is examined. Leaving the special updateRegionGeofenceId fence
 * schedules a geofence refresh through UpdateGeofencesJobIntentService. Entering any other fence
 * asks GeofenceManager for that fence's action and shows the returned notification if there is
 * one. Each outcome of the lookup is appended to the geofence debug log.
 */
package com.calvafen.mobile.consumer.intentservices;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.session.GeofenceManager;
import com.calvafen.mobile.consumer.session.NotificationHelper;
import com.calvafen.mobile.consumer.wrappers.PushNotification;

import java.util.List;

/**
 * A service that receives geofence transition events from Google Play Services
 * and shows a notification when an entered geofence has one.
 */
public class GeofenceTransitionsJobIntentService extends JobIntentService {
  public static void enqueueGeofenceTransition(Context context, Intent intent) {
    // Job id 1001 keeps this work apart from UpdateGeofencesJobIntentService, which enqueues under
    // 1000; JobIntentService expects each id to stay tied to one service class.
    enqueueWork(context, GeofenceTransitionsJobIntentService.class, 1001, intent);
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
    if (event.hasError()) {
      Log.e("GeofenceTransitions", "Goefencing Error " + event.getErrorCode());

    } else {
      // An event that reports an error is only logged, and no transition is read from it.
      int transition = event.getGeofenceTransition();
      List<Geofence> geofences = event.getTriggeringGeofences();

      if (geofences != null && geofences.size() > 0) {
        // Other geofences in the same event are ignored, so two fences entered at once yield at
        // most one action.
        final String requestId = geofences.get(0).getRequestId();

        // updateRegionGeofenceId is the exit-only fence that
        // UpdateGeofencesJobIntentService.buildGeofences centres on the device, so exiting it
        // starts a new fetch; entering it, or exiting an ordinary fence, does nothing.
        if (transition == Geofence.GEOFENCE_TRANSITION_EXIT && requestId.equals("updateRegionGeofenceId")) {
          UpdateGeofencesJobIntentService.enqueueUpdate(GeofenceTransitionsJobIntentService.this);
        } else if (transition == Geofence.GEOFENCE_TRANSITION_ENTER && !requestId.equals("updateRegionGeofenceId")) {
          GeofenceManager.requestGeofenceAction(requestId,
            new Response.Listener<Optional<PushNotification>>() {
              public void onResponse(Optional<PushNotification> notification) {
                if (notification.isPresent()) {
                  GeofenceManager.appendDebugLog(CalvaFenApplication.getInstance().getApplicationContext(), "Geofence <" + requestId + "> has notification");
                  NotificationHelper.showNotification(notification.get());
                } else {
                  GeofenceManager.appendDebugLog(CalvaFenApplication.getInstance().getApplicationContext(), "Geofence <" + requestId + ">does not have notification");
                }
              }
            },
            new ApiCallback() {
              @Override
              public void onServiceError(ApiResponse response) {
                GeofenceManager.appendDebugLog(CalvaFenApplication.getInstance().getApplicationContext(), "Geofence <" + requestId + ">does not have notification");
              }

              @Override
              public void onNetworkError(ApiResponse response) {
                GeofenceManager.appendDebugLog(CalvaFenApplication.getInstance().getApplicationContext(), "Geofence <" + requestId + ">does not have notification");
              }
            }
          );
        }
      }
    }
  }
}
