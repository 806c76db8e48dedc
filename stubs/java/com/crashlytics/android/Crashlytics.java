// Stand-in for Crashlytics (Crashlytics/Fabric isn't served): reports go to the local log (tag
// "Crashlytics") instead of a server, and only once Fabric.with started a Crashlytics kit whose
// core isn't disabled, as with the real kit.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    private static boolean active() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit != null && !kit.core.isDisabled();
    }

    public static void log(String message) {
        if (active()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void logException(Throwable throwable) {
        if (active()) {
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }

    public static void setUserIdentifier(String identifier) {
        if (active()) {
            Log.i(TAG, "user: " + identifier);
        }
    }

    public static void setInt(String key, int value) {
        if (active()) {
            Log.i(TAG, key + " = " + value);
        }
    }

    public static void setString(String key, String value) {
        if (active()) {
            Log.i(TAG, key + " = " + value);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return core == null ? new Crashlytics() : new Crashlytics(core);
        }
    }
}
