/*
 * Keeps two developer settings in the app's default shared preferences: a staging-mode flag and an
 * optional MC token. When the flag is unset, staging falls back to FeatureFlags.isEnabled(), and
 * the token reads as absent. Writes go through apply(), so they are saved asynchronously.
 */
package com.calvafen.mobile.consumer.session;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.util.AppLogger;

/**
 * Developer settings: staging mode and an MC token kept in the default preferences.
 */
public class DevSettings {
    private static final AppLogger LOG = new AppLogger(DevSettings.class);

    private DevSettings() {}

    /**
     * False when no token is stored.
     */
    public static boolean isPsDevToken() {
        Optional<String> mcToken = getMcToken();
        return mcToken.isPresent() && mcToken.get().startsWith("psdev");
    }

    public static boolean isStagingMode() {
        return CalvaFenApplication.getDefaultPreferences()
                .getBoolean("DevSettingsController.stagingMode", FeatureFlags.isEnabled());
    }

    public static Optional<String> getMcToken() {
        return Optional.fromNullable(CalvaFenApplication.getDefaultPreferences()
                .getString("DevSettingsController.mcToken", null));
    }

    public static void setDevMode(boolean isStagingMode, String mcToken) {
        // Only whether the token is null is logged, never its value.
        LOG.info("Dev mode change: staging is " + isStagingMode + ", token is " + (mcToken != null ? "set" : "not set"));
        CalvaFenApplication.getDefaultPreferences().edit()
                .putBoolean("DevSettingsController.stagingMode", isStagingMode)
                .putString("DevSettingsController.mcToken", mcToken)
                .apply();
    }

    public static void resetDevSettings() {
        LOG.info("Dev mode is reset");
        CalvaFenApplication.getDefaultPreferences().edit()
                .remove("DevSettingsController.stagingMode")
                .remove("DevSettingsController.mcToken")
                .apply();
        // This stores staging as an explicit false, so later reads no longer fall back to the
        // feature flag. A null token removes that key again.
        setDevMode(false, null);
    }
}
