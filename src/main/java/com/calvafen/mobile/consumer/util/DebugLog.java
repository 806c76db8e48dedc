/*
 * Wraps Crashlytics so that crash reports, log lines, user ids and custom keys are sent only when
 * crashReportingEnabled is set. Both flags are read once from FeatureFlags when the class loads.
 * initialize registers the Crashlytics kit with Fabric under the same flag, and the other methods
 * then call the Crashlytics statics directly.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.calvafen.mobile.consumer.session.FeatureFlags;

import io.fabric.sdk.android.Fabric;

public class DebugLog {

    /**
     * Static and computed at class load, so a later change in FeatureFlags has no effect on this
     * class.
     */
    private static boolean crashReportingEnabled = FeatureFlags.isNotDebugBuild();
    private static boolean expectedErrorsEnabled = FeatureFlags.isOfflineMode();

    public static void initialize(Context context) {

        if (crashReportingEnabled) {
            Fabric.with(context, new Crashlytics());
        }
    }

    public static void setUserId(String uid) {
        if (crashReportingEnabled) {
            Crashlytics.setUserIdentifier(uid);
        }
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void recordExceptionWithMessage(Exception ex, String message) {
        // An AppLogger.StackTraceException is dropped unless expectedErrorsEnabled is set, and
        // this check runs before the crash-reporting flag. Other exceptions are sent with the
        // message attached as a log line.
        if (ex instanceof AppLogger.StackTraceException && !expectedErrorsEnabled) {
            return;
        }
        if (crashReportingEnabled) {
            Crashlytics.logException(ex);
            Crashlytics.log(message);
        }
    }

    public static void recordException(Exception ex) {
        if (crashReportingEnabled) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Gated by crashReportingEnabled, like the record and key methods.
     */
    public static void log(String message) {
        if (crashReportingEnabled) {
            Crashlytics.log(message);
        }
    }

    public static void setIntKey(String key, int value) {
        if (crashReportingEnabled) {
            Crashlytics.setInt(key, value);
        }
    }

    public static void setKey(String key, String value) {
        if (crashReportingEnabled) {
            Crashlytics.setString(key, value);
        }
    }
}
