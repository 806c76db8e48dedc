/*
 * Keeps the app's geofence data: a snapshot of GeofenceWrapper models is persisted as a set of
 * Gson JSON strings plus float center coordinates in the default shared preferences, and read back
 * with invalid entries dropped. fetchNearbyGeofences asks the API for geofences around a location
 * and hands valid wrappers to the listener. requestGeofenceAction asks what to do when a geofence
 * fires and turns a notification action into a PushNotification. Action requests for one geofence
 * ID are throttled to one per 20 minutes using elapsed-realtime stamps held in a map on the
 * application instance, and appendDebugLog keeps a rolling text log on that same instance.
 */
package com.calvafen.mobile.consumer.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GeofenceActionType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GeofenceModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetGeofenceActionResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetNearbyGeofencesResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.wrappers.GeofenceWrapper;
import com.calvafen.mobile.consumer.wrappers.NotificationType;
import com.calvafen.mobile.consumer.wrappers.PushNotification;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GeofenceManager {
    private static final AppLogger logger = new AppLogger(GeofenceManager.class);

    private GeofenceManager() {
    }


    public static List<GeofenceWrapper> getStoredGeofences() {
        Gson gson = new Gson();

        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        // A fresh empty set is the default, so a first run yields an empty list; entries come back
        // in the stored set's order, which is not defined.
        Set<String> geofenceJsonList = preferences.getStringSet("StoredGeofences_List_v2", new HashSet<String>());

        List<GeofenceWrapper> storedGeofences = Lists.newLinkedList();

        for (String json : geofenceJsonList) {
            logger.debug("Adding geofence: " + json);
            GeofenceModel model = gson.fromJson(json, GeofenceModel.class);
            // Invalid models are logged and skipped rather than failing the whole load, so one bad
            // entry only shrinks the result.
            if (model.isValid()) {
                storedGeofences.add(new GeofenceWrapper(model));
            } else {
                logger.wtf("Stored geofence json is not valid: " + json);
            }
        }

        return storedGeofences;
    }

    public static void saveGeofences(double centerLatitude, double centerLongitude, List<GeofenceWrapper> geofences) {
        Gson gson = new Gson();

        // Models that serialise to identical JSON collapse into one entry because they are kept in
        // a set.
        Set<String> json = Sets.newHashSet();

        for (GeofenceWrapper geofence : geofences) {
            json.add(gson.toJson(geofence.getModel()));
        }

        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        // putStringSet replaces the whole stored set, so each save overwrites the previous
        // snapshot rather than merging with it; the center is narrowed to float and keeps only
        // about seven significant digits.
        preferences
                .edit()
                .putStringSet("StoredGeofences_List_v2", json)
                .putFloat("StoredGeofences_CenterLat_v2", (float) centerLatitude)
                .putFloat("StoredGeofences_CenterLong_v2", (float) centerLongitude)
                .apply();
    }

    public static String fetchNearbyGeofences(Location currentLocation, final Response.Listener<List<GeofenceWrapper>> listener, final ApiCallback callback) {
        return CalvaFenApiRequests.requestNearbyGeofences(currentLocation.getLatitude(), currentLocation.getLongitude(), 20, new Response.Listener<GetNearbyGeofencesResponse>() {
            @Override
            public void onResponse(GetNearbyGeofencesResponse jsonResults) {
                List<GeofenceWrapper> results = Lists.newLinkedList();
                for (GeofenceModel model : jsonResults.getGeofences()) {
                    // A single invalid model aborts the whole response: the error callback
                    // receives it and the listener is never called, so callers get either every
                    // geofence or none.
                    if (!model.isValid()) {
                        callback.onServiceError(ApiResponse.invalidModel(model));
                        return;
                    }

                    results.add(new GeofenceWrapper(model));
                }

                listener.onResponse(results);
            }
        }, callback);
    }

    public static String requestGeofenceAction(String geofenceId, final Response.Listener<Optional<PushNotification>> listener, final ApiCallback callback) {
        // Stays null when the call is throttled or there is no installation ID; in both cases the
        // listener is answered synchronously with absent before this method returns.
        String requestId = null;

        if (canRequestGeofenceAction(geofenceId)) {
            String installationId = DeviceRegistrar.getInstallationId();

            if (installationId != null) {
                // The geofence is stamped before the request is sent, so a failed or still pending
                // request also blocks another attempt for the next 20 minutes.
                markGeofenceAction(geofenceId);
                requestId = CalvaFenApiRequests.requestGeofenceAction(geofenceId, installationId, new Response.Listener<GetGeofenceActionResponse>() {
                    @Override
                    public void onResponse(GetGeofenceActionResponse response) {
                        // Only a NOTIFICATION action with a present notification yields a
                        // PushNotification; any other action type answers absent, and an invalid
                        // notification goes to the error callback instead of the listener.
                        if (response.getActionType() == GeofenceActionType.NOTIFICATION && response.getNotification().isPresent()) {
                            NotificationModel model = response.getNotification().get();
                            if (model.isValid()) {
                                listener.onResponse(Optional.of(new PushNotification(NotificationType.GEOFENCE, model)));
                            } else {
                                callback.onServiceError(ApiResponse.invalidModel(model));
                            }
                        } else {
                            listener.onResponse(Optional.<PushNotification>absent());
                        }
                    }
                }, callback);
            } else {
                logger.warn("Cannot get geofence action without installation ID");
                listener.onResponse(Optional.<PushNotification>absent());
            }
        } else {
            logger.debug("Skipping geofence action call because last call for this geofence ID was too recent");
            listener.onResponse(Optional.<PushNotification>absent());
        }

        return requestId;
    }

    public static List<String> getGeofenceIds(List<GeofenceWrapper> geofences) {
        List<String> idList = Lists.newLinkedList();

        // Keeps input order, with duplicate IDs included.
        for (GeofenceWrapper geofence : geofences) {
            idList.add(geofence.getId());
        }

        return idList;
    }

    /**
     * An ID that has never been stamped is always allowed.
     */
    private static boolean canRequestGeofenceAction(String id) {
        Map<String, Long> updateTimes = CalvaFenApplication.getInstance().getLastUpdateTimes();

        Long lastUpdate = updateTimes.get(id);

        if (lastUpdate == null) {
            return true;
        } else {
            // elapsedRealtime counts from boot and ignores wall-clock changes; e.g. a stamp at
            // 1,000,000 ms allows the next call only once the clock passes 2,200,000 ms (1,000,000
            // + 1,200,000), and exactly 2,200,000 is still refused by the strict comparison.
            return SystemClock.elapsedRealtime() > lastUpdate + TimeUnit.MINUTES.toMillis(20);
        }
    }

    private static void markGeofenceAction(String id) {
        Map<String, Long> updateTimes = CalvaFenApplication.getInstance().getLastUpdateTimes();
        // Overwrites any earlier stamp for the ID in the map shared through the application
        // instance, which is the same map canRequestGeofenceAction reads.
        updateTimes.put(id, SystemClock.elapsedRealtime());
    }

    /**
     * Appends to the application's geofenceDebugLog field as a rolling log. Once over 2,147,483
     * characters, the first 2,140,000 are dropped, keeping roughly the last 7,483 plus the new
     * message.
     */
    public static void appendDebugLog(Context context, String msg) {
        CalvaFenApplication.getInstance().geofenceDebugLog += msg + "\n";

        if (CalvaFenApplication.getInstance().geofenceDebugLog.length() > 2147483) {
            CalvaFenApplication.getInstance().geofenceDebugLog = CalvaFenApplication.getInstance().geofenceDebugLog.substring(2140000);
        }
    }
}
