/*
 * Handles a launch intent that came from tapping a notification. When the intent carries a
 * notification ID, it dismisses that notification and reports the open to the server with
 * installation, merchant and variant IDs.
 */
package com.calvafen.mobile.consumer.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.collect.Maps;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;

import java.util.HashMap;

@Deprecated
public class NotificationOpenHandler {
    private static final AppLogger log = new AppLogger(NotificationOpenHandler.class);

    /**
     * The context argument is ignored; all work happens in the static methods.
     */
    public NotificationOpenHandler(Context context){
        
    }

    /**
     * False for a null intent, for missing extras, or for extras without the ID key, so callers
     * may pass any launch intent.
     */
    private static boolean hasNotificationId(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            return extras != null && extras.containsKey("com.calvafen.mobile.consumer.notifications.ID");
        } else {
            return false;
        }
    }

    public static boolean handleOpenedNotification(Context context, Intent intent) {
        if (!hasNotificationId(intent)) {
            // Tells the caller the intent was not a notification open, and nothing is cancelled or
            // posted.
            return false;
        } else {
            //cancel notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getExtras().getInt("com.calvafen.mobile.consumer.notifications.ID"));

            HashMap<String, String> params = Maps.newHashMap();

            String installationId = DeviceRegistrar.getInstallationId();
            // The installation ID is put only when available. Merchant and variant IDs are always
            // put, with the variant read from the DATA bundle extra.
            if (installationId != null) {
                params.put("InstallationID", installationId);
            }

            params.put("MerchantID", CalvaFenApplication.getInstance().merchantId);
            params.put("VariantID", intent.getExtras().getBundle("com.calvafen.mobile.consumer.notifications.DATA").getString("VariantID"));

            // Sent as AckNotificationOpened with null as the last argument; true tells the caller
            // the intent was handled as a notification open.
            ApiClient.postParams("AckNotificationOpened",params, "opennotification",null);

            return true;
        }
    }
}
