/*
 * Registers the device with the backend and keeps the installation ID the server assigns in
 * default shared preferences under "InstallationID". registerDevice gathers app, device and
 * account details from the application singleton into a DeviceRegistrationRequest and sends it. It
 * saves any returned ID and, on a first install, marks the app registered and first-login and
 * tracks a new-install event before handing the response to the caller's listener. updateSettings
 * reuses the stored ID to post notification settings as JSON.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.notifications.NotificationOpenHandler;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationResponse;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.NotificationHelper;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrar {
    private static final AppLogger logger = new AppLogger(DeviceRegistrar.class);
    /**
     * These are the default shared preferences of the given context; saveInstallationId writes
     * here, while the static getInstallationId reads the default preferences through the
     * application instance.
     */
    private final SharedPreferences preferences;
    private final NotificationOpenHandler notificationOpenHandler;

    public DeviceRegistrar(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        notificationOpenHandler = new NotificationOpenHandler(context);
    }

    private void saveInstallationId(String installationId) {
        logger.info("Saving installation ID: " + installationId);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("InstallationID", installationId);
        // commit writes synchronously, so the new ID is already readable through getInstallationId
        // when the response listener later runs.
        editor.commit();
    }

    private String toApiFlag(boolean flag) {
        return flag ? "TRUE" : "FALSE";
    }

    public static String getInstallationId() {
        return PreferenceManager.getDefaultSharedPreferences(CalvaFenApplication.getInstance()).getString("InstallationID", null);
    }

    public void registerDevice(String pushRegistrationId, final Response.Listener<DeviceRegistrationResponse> listener, ApiCallback errorHandler) {
        // Captured before the request so the response callback can tell a first install from a
        // re-registration.
        final String installationId = getInstallationId();
        DeviceRegistrationRequest request = new DeviceRegistrationRequest();
        // Without a stored ID the field is left unset, which is the case the response callback
        // treats as a new install.
        if (installationId != null) {
            request.setInstallationId(installationId);
        }
        request.setNewNotifications("TRUE");
        request.setAppVersion(CalvaFenApplication.getInstance().getAppVersionName());
        request.setAndroidDeviceId(CalvaFenApplication.getInstance().getAndroidId());
        request.setAppAvailableMemory(CalvaFenApplication.getInstance().getMemoryClass());
        request.setScreenWidth(CalvaFenApplication.getInstance().getScreenWidth());
        request.setDeviceModel(CalvaFenApplication.getInstance().getDeviceModel());
        request.setAndroidSDKVersion(CalvaFenApplication.getInstance().getSdkVersion());
        request.setExpiringNotifications("TRUE");
        request.setMerchantID(CalvaFenApplication.getInstance().merchantId);
        request.setTimeZone(CalvaFenApplication.getInstance().getTimeZoneName());
        request.setDeviceOSVersion(CalvaFenApplication.getInstance().getOsVersion());
        request.setDeviceManufacturer(CalvaFenApplication.getInstance().getDeviceManufacturer());
        request.setScreenHeight(CalvaFenApplication.getInstance().getScreenHeight());
        request.setPushRegistrationID(pushRegistrationId);
        request.setApiVersion(1);

        // getEmail must not return null, or isEmpty throws; an empty string means no email is
        // sent.
        if(!LoginHelper.getEmail().isEmpty()) {
            request.setEmail(LoginHelper.getEmail());
        }

        // Total memory is only sent on SDK 16 and above; older devices leave the field unset.
        if (Build.VERSION.SDK_INT >= 16) {
            request.setDeviceTotalMemory(CalvaFenApplication.getInstance().getTotalMemoryMb());
        }
        // errorHandler is handed to the request unchanged; this class adds no failure handling of
        // its own.
        CalvaFenApiRequests.requestDeviceRegistration(request, new Response.Listener<DeviceRegistrationResponse>() {
            @Override
            public void onResponse(DeviceRegistrationResponse response) {
                // A response without an ID leaves the stored value untouched but is still passed
                // to the listener.
                if (response.getInstallationId() != null) {
                    saveInstallationId(response.getInstallationId());

                    //if it didn't previously have an installationId, it's the initial install
                    if( installationId == null || (installationId.isEmpty()) && !response.getInstallationId().isEmpty()) {
                        CalvaFenApplication.getInstance().setRegistered(true);

                        CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                                new TrackingEvent("LOGIN_OPTIONS",
                                EventType.NAVIGATION, AnalyticsEvent.NEW_INSTALL, "", 0));
                        CalvaFenApplication.getInstance().setFirstLogin(true);
                    }

                }
                // Runs after the ID and first-install flags are updated, whether or not the
                // response carried an ID.
                listener.onResponse(response);
            }
        },
        errorHandler
        );
    }

    public void updateSettings() {
        JSONObject request = new JSONObject();
        String installationId = getInstallationId();
        // The settings call is keyed by installation ID, so before any ID is stored it only logs a
        // warning and sends nothing.
        if (installationId == null) {
            logger.warn("Tried to update device preferences without InstallationID");
            return;
        }
        try {
            request.put("InstallationID", installationId);
            request.put("MerchantID", CalvaFenApplication.getInstance().merchantId);
            request.put("NewNotifications", "TRUE");
            request.put("NearbyNotifications", toApiFlag(NotificationHelper.areStoreNotificationsEnabled()));
            request.put("ExpiringNotifications", "TRUE");

            logger.info(request.toString(3));
            // The reply is only logged and a fresh ApiCallback handles errors, so the caller
            // learns no outcome from this method.
            ApiClient.postJsonWithCallback("UpdateSettings", request, "appsettings", (Response.Listener<JSONObject>) new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    logger.debug("Got settings update response: " + response.toString());
                }
            }, new ApiCallback());
        } catch (JSONException e) {
            logger.errorWithException("Some problem creating registration json", e);
        }

    }
}
