/*
 * Shows the notification switches from an XML preference screen and listens to the app's default
 * shared preferences while the screen is in the foreground. A change to the in-store notification
 * key makes DeviceRegistrar send the device settings again; other keys are only stored.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;

/**
 * The notification switches NotificationHelper reads; the nearby-store one is also sent to the
 * backend with the device settings.
 */
public class NotificationPreferenceActivity extends AbstractStyledActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so the framework can recreate it through its no-argument constructor.
     */
    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.notification_preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // PreferenceFragment is a platform fragment, so it goes through getFragmentManager and
            // fills the window's content view; no layout is set.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes are handled only while the
        // screen is visible.
        CalvaFenApplication.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        CalvaFenApplication.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the nearby-store switch is sent to the backend; a change to any other key causes no
        // request.
        if ("pref_key_notifications_in_store".equals(key)) {
            new DeviceRegistrar(this).updateSettings();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.notification_preferences_title);
    }

    @Override
    protected String getScreenName() {
        return "NOTIFICATION_SETTINGS";
    }
}
