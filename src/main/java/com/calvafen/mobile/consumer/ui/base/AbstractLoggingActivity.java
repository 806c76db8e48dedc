package com.calvafen.mobile.consumer.ui.base;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.util.AppLogger;

/**
 * Keeps the current and previous screen names that analytics report, and feeds the activity
 * lifecycle to the tracker.
 */
public abstract class AbstractLoggingActivity extends AbstractBaseActivity {
    private static final AppLogger log = new AppLogger(AbstractLoggingActivity.class);
    /**
     * Package prefix for keys; "ID" becomes "com.calvafen.ID".
     */
    private static final String PACKAGE_PREFIX = "com.calvafen.";

    /** Shared by all screens: the screen shown now, the one before it, and the current home tab. */
    public static String currentScreen;
    public static String previousScreen;
    public static String defaultScreen;

    /**
     * The analytics name of this screen; null keeps the current screen unchanged.
     */
    protected abstract String getScreenName();

    /**
     * Prefixes an intent extra or argument key with the app's package, so keys do not clash with
     * other apps' extras.
     */
    public static String withPackagePrefix(String key) {
        return PACKAGE_PREFIX + key;
    }

    /**
     * Appends a name to the current screen, for example "HOME > Linen Shirt".
     */
    public static String buildBreadcrumb(String name) {
        // With no current screen the name stands alone, with no leading " > ".
        return currentScreen == null || currentScreen.isEmpty() ? name : currentScreen + " > " + name;
    }

    public void setCurrentScreen(String screenName) {
        // A null or unchanged name leaves both fields as they are. Resuming the same screen again
        // therefore never makes previousScreen equal currentScreen.
        if (screenName == null || screenName.equals(currentScreen)) {
            return;
        }
        previousScreen = currentScreen;
        currentScreen = screenName;
        log.debug("Screen: " + previousScreen + " -> " + currentScreen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to a screen makes it current again.
        setCurrentScreen(getScreenName());
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackActivity(this);
    }
}
