/*
 * Receives geofence transition broadcasts and passes each intent to
 * GeofenceTransitionsJobIntentService for background handling, then reports success to the sender.
 */
package com.calvafen.mobile.consumer.broadcastreceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.intentservices.GeofenceTransitionsJobIntentService;
import com.calvafen.mobile.consumer.util.AppLogger;

public class GeofenceTransitionBroadcastReceiver extends BroadcastReceiver {

    private static final AppLogger logger = new AppLogger(GeofenceTransitionBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("GeofenceTransitionBroadcastReceiver");
        GeofenceTransitionsJobIntentService.enqueueGeofenceTransition(context, intent);
        // The result code is set right after the hand-off, and it only matters when the broadcast
        // was sent as an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
