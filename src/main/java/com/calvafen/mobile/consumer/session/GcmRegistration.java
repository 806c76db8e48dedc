/*
 * Obtains a GCM registration ID, reports it to the backend through DeviceRegistrar, and caches it
 * in the default shared preferences together with the app version code that was current when it
 * was stored. getRegistrationId treats the cached ID as usable only while that stored version
 * matches the running app's version code, so after an upgrade callers see absent and register
 * again. registerInBackground runs the blocking registerWithGcm on a new thread, and the ID is
 * stored only from the backend's success listener.
 */
package com.calvafen.mobile.consumer.session;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationResponse;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;

import java.io.IOException;

public class GcmRegistration {
    /**
     * Both preference keys are prefixed with the canonical class name so they do not clash with
     * other entries in the shared default preferences.
     */
    private static final String registrationIdKey = GcmRegistration.class.getCanonicalName() + "registration_id";
    private static final String appVersionKey = GcmRegistration.class.getCanonicalName() + "appVersion";
    private static final AppLogger logger = new AppLogger(GcmRegistration.class);

    private GcmRegistration() {
    }

    private static int getAppVersion() {
        return CalvaFenApplication.getInstance().getAppVersionCode();
    }

    /**
     * The ID and the version code go through one editor, so apply() persists them together as a
     * pair.
     */
    private static void storeRegistration(String regid) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        preferences
                .edit()
                .putString(registrationIdKey, regid)
                .putInt(appVersionKey, getAppVersion())
                .apply();
    }

    public static Optional<String> getRegistrationId() {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        // The empty default puts a missing ID and an empty stored ID into the same absent case.
        String registrationId = preferences.getString(registrationIdKey, "");
        if (registrationId.isEmpty()) {
            logger.debug("Registration ID is missing. This must be a new install");
            return Optional.absent();
        }

        // MIN_VALUE as the default means an ID stored without a version counts as a mismatch for
        // any real version code.
        int registeredVersion = preferences.getInt(appVersionKey, Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion()) {
            logger.debug("Registration ID is for a previous version. This must be a new version");
            return Optional.absent();
        }

        logger.debug("Registration ID is current.");
        return Optional.of(registrationId);
    }

    public static void registerInBackground() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                logger.debug("Running thread to register GCM ID");
                registerWithGcm();
            }
        };

        new Thread(runnable).start();
    }

    public static void registerWithGcm() {
        final String registrationId;
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(CalvaFenApplication.getInstance());

            // register can throw IOException, which is caught below; the method then returns
            // without storing anything.
            registrationId = gcm.register("YOUR_GCM_SENDER_ID");
            logger.debug("Generated new registration ID.");

            // registrationId is final so the anonymous listener can capture it; because storage
            // happens only in the success listener, a failed backend call leaves the preferences
            // as they were.
            new DeviceRegistrar(CalvaFenApplication.getInstance()).registerDevice(registrationId, new Response.Listener<DeviceRegistrationResponse>() {
                @Override
                public void onResponse(DeviceRegistrationResponse response) {
                    storeRegistration(registrationId);
                }
            }, new ApiCallback());
        } catch (IOException ex) {
        }
    }
}
