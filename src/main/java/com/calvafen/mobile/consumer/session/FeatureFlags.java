/*
 * Static flag checks: isEnabled reads a private field initialised to false, isNotDebugBuild
 * negates the application's debugMode, and isOfflineMode always returns false.
 */
package com.calvafen.mobile.consumer.session;

import com.calvafen.mobile.consumer.CalvaFenApplication;

public class FeatureFlags {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isNotDebugBuild() {
        return !CalvaFenApplication.debugMode;
    }

    public static boolean isOfflineMode() {
        return false;
    }
}
