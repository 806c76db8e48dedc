/*
 * Replaces the device's registered geofences with ones fetched near its current location.
 * onHandleWork stores the work intent and connects a GoogleApiClient. onConnected then runs
 * processLastLocation, which uses the last known location or, when there is none, requests updates
 * that arrive in onLocationChanged. registerGeofences removes the previously stored fence ids,
 * fetches nearby geofences, saves them, and, if mobile config allows, registers them together with
 * an exit-only region fence around the device. Transitions go to
 * GeofenceTransitionBroadcastReceiver. googleApiClient, geofenceIntent and connecting are instance
 * state shared across these asynchronous callbacks, so the client must be connected before any
 * location or geofencing call.
 */
package com.calvafen.mobile.consumer.intentservices;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.broadcastreceivers.GeofenceTransitionBroadcastReceiver;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.session.GeofenceManager;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.wrappers.GeofenceWrapper;

import java.util.ArrayList;
import java.util.List;

public class UpdateGeofencesJobIntentService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {
  private static final AppLogger logger = new AppLogger(UpdateGeofencesJobIntentService.class);

  private GoogleApiClient googleApiClient;
  private Intent geofenceIntent;
  /**
   * Set when a connection is started, and while true onHandleWork ignores further work on this
   * instance; no code in this class sets it back to false.
   */
  private boolean connecting = false;

  public static void enqueueWithIntent(Context context, Intent intent) {
    // Both enqueue methods share job id 1000, which must not be reused for another service class.
    enqueueWork(context, UpdateGeofencesJobIntentService.class, 1000, intent);
  }

  public static void enqueueUpdate(Context context) {
    enqueueWork(context, UpdateGeofencesJobIntentService.class, 1000, new Intent(context, UpdateGeofencesJobIntentService.class));
  }

  @Override
  public void onLocationChanged(Location location) {
    // Registration runs on this first fix, and updates are then removed, so each update request
    // leads to at most one registration.
    GeofenceManager.appendDebugLog(getApplicationContext(), " Location Changed: " + location);
    // A location that arrives through updates registers fences, as a last known one does.
    registerGeofences(location);
    //stop location updates
    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
  }


  protected void requestLocationUpdates() {
    LocationRequest locationRequest = new LocationRequest();
    // Intervals are in milliseconds: updates every 10 s, or as often as every 1 s when available,
    // at high accuracy.
    locationRequest.setInterval(10000);
    locationRequest.setFastestInterval(1000);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    try {
      LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    } catch (SecurityException e) {
    }

  }


  @Override
  protected void onHandleWork(Intent intent) {
    logger.debug("onHandleWork");
    // Without fine location permission, or while a connection is pending, the work intent is
    // dropped without logging.
    if (!connecting && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      connecting = true;

      // Kept so that processLastLocation, which runs later from onConnected, can read the
      // geofencing event from it.
      geofenceIntent = intent;

      GeofenceManager.appendDebugLog(getApplicationContext(), "Got geofence update intent: " + AppLogger.describeIntent(intent));

      googleApiClient = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
      // connect() is asynchronous; the outcome arrives in onConnected or onConnectionFailed, not
      // on this thread.
      googleApiClient.connect();
    }
  }

  private void processLastLocation() {
    if (geofenceIntent == null) {
      return;
    }
    if (!googleApiClient.isConnected()) {
      logger.warn("Google api client connect failed!");
      return;
    }
    // A null last location sends control through requestLocationUpdates and then
    // onLocationChanged, which skips the event error check below.
    Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    if (location == null) {
      // With no last known location, the coordinates shown in lastGeofenceLocation are cleared until a fresh
      // fix arrives.
      CalvaFenApplication.getInstance().lastGeofenceLocation = "";
      //request updates
      requestLocationUpdates();
      return;
    }

    // On an event error, no fences are removed or added, and the client is disconnected.
    GeofencingEvent event = GeofencingEvent.fromIntent(geofenceIntent);
    if (event.hasError()) {
      CalvaFenApplication.getInstance().lastGeofenceLocation = "";
      GeofenceManager.appendDebugLog(getApplicationContext(), "Location Services error: " + event.getErrorCode());
      googleApiClient.disconnect();
    } else {
      registerGeofences(location);
    }
  }

  private void registerGeofences(final Location location) {

    // Stored fences are removed before the fetch, so if the fetch returns nothing, the device is
    // left with none registered.
    List<String> fences = GeofenceManager.getGeofenceIds(GeofenceManager.getStoredGeofences());
    //remove old/current fences
    if (fences != null && !fences.isEmpty()) {
      LocationServices.GeofencingApi.removeGeofences(googleApiClient, fences);
    }
    //request new fences to load
    GeofenceManager.fetchNearbyGeofences(location,
      new Response.Listener<List<GeofenceWrapper>>() {
        public void onResponse(List<GeofenceWrapper> geofences) {
          // For a null or empty response, neither saved geofences nor lastGeofenceLocation change.
          if (geofences == null || geofences.isEmpty()) {
            return;
          }

          GeofenceManager.saveGeofences(location.getLatitude(), location.getLongitude(), geofences);
          // Stored as "lat,lng", for example "37.5,-122.1".
          CalvaFenApplication.getInstance().lastGeofenceLocation = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());

          if (geofences.isEmpty()) {
            GeofenceManager.appendDebugLog(getApplicationContext(), "Called with empty geofences list");
            return;
          }
          // Fetched fences are still saved and the location recorded when geofencing is disabled;
          // only registration is skipped.
          if (!MobileConfigManager.getInstance().isGeofencingEnabled()) {
            GeofenceManager.appendDebugLog(getApplicationContext(), "Skipping geofence register because mobile config says to");
            return;
          }

          try {

            // The registration status comes back asynchronously to onResult on this service.
            LocationServices.GeofencingApi.addGeofences(
              googleApiClient,
              buildRequest(buildGeofences(geofences, location)),
              geofencePendingIntent()).setResultCallback(UpdateGeofencesJobIntentService.this);


          } catch (SecurityException e) {
            GeofenceManager.appendDebugLog(getApplicationContext(), "Error");
          }
        }
      }, new ApiCallback());
  }

  @Override
  public void onResult(Result result) {
    if (result.getStatus().isSuccess()) {
      GeofenceManager.appendDebugLog(getApplicationContext(), "Saving Geofence");
    } else {
      GeofenceManager.appendDebugLog(getApplicationContext(), "Registering geofence failed: " + result.getStatus().getStatusMessage() + " : " + result.getStatus().getStatusCode());

    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    GeofenceManager.appendDebugLog(getApplicationContext(), "Google API Client connection failed");
  }

  @Override
  public void onConnectionSuspended(int i) {
    GeofenceManager.appendDebugLog(getApplicationContext(), "Google API Client connection suspended");
  }

  @Override
  public void onConnected(Bundle bundle) {
    GeofenceManager.appendDebugLog(getApplicationContext(), "Google API Client connection successful");
    processLastLocation();
  }

  private PendingIntent geofencePendingIntent() {
    Intent intent = new Intent(getApplicationContext(), GeofenceTransitionBroadcastReceiver.class);
    // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every registration,
    // so every fence reports to one receiver.
    return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static GeofencingRequest buildRequest(List<Geofence> geofences) {
    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    // INITIAL_TRIGGER_ENTER fires ENTER at registration for fences already containing the device;
    // the exit-only region fence does not fire then.
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
    builder.addGeofences(geofences);
    return builder.build();
  }

  public List<Geofence> buildGeofences(List<GeofenceWrapper> geofences, Location location) {
    List<Geofence> geofenceList = new ArrayList<Geofence>();
    // The log is reset, then one display line is appended per fence.
    CalvaFenApplication.getInstance().registeredFencesLog = "Registered Fences" + "\n";
    for (GeofenceWrapper wrapper : geofences) {
      float radius = wrapper.getRadiusInMeters();
      // Radii below 250 m are raised to 250; for example, 100 becomes 250 and 400 stays 400. The
      // wrapper is updated with the raised value.
      if (radius < 250f) {
        radius = 250f;
      }
      wrapper.setRadius(radius);
      // Each fence reports both entering and exiting, and an expiration of -1
      // (Geofence.NEVER_EXPIRE) keeps it until removed.
      geofenceList.add(new Geofence.Builder().setRequestId(wrapper.getId()).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).setCircularRegion(wrapper.getLatitude(), wrapper.getLongitude(), radius).setExpirationDuration(-1).build());
      CalvaFenApplication.getInstance().registeredFencesLog = CalvaFenApplication.getInstance().registeredFencesLog + wrapper.toDisplayString() + "\n";
    }
    // The region fence is added only when at least one wrapper was built.
    if (geofenceList.size() > 0) {
      GeofenceWrapper wrapper = geofences.get(geofences.size() - 1);
      // The radius is the last wrapper's distance converted from km to m, for example 2.5 km
      // becomes 2500 m, centred on the device rather than the wrapper.
      float radius = (float) wrapper.getDistanceInKilometers() * 1000;
      geofenceList.add(new Geofence.Builder()
        .setRequestId("updateRegionGeofenceId")
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
        .setCircularRegion(location.getLatitude(), location.getLongitude(), radius)
        .setExpirationDuration(-1)
        .build());
    }
    return geofenceList;
  }
}
