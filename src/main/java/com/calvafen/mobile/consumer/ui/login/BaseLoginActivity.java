/*
 * Shared base for the login screens. Before the activity is created it installs an inflater
 * factory that applies the configured font. It then sets a light theme and an action bar with an
 * up arrow and a title supplied by the subclass. Up navigation finishes the activity unless a
 * progress indicator is showing.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.util.ActivityHelper;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.TypefaceInflaterFactory;

abstract class BaseLoginActivity extends AbstractLoggingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MobileConfig config = MobileConfigManager.getInstance().getConfig();

        if (config != null) {
            // A LayoutInflater accepts only one factory, so it is set here before super.onCreate,
            // ahead of anything else that could install one; the factory is skipped when the font
            // fails to preload.
            if (TypefaceHelper.preload(getAssets(), config.getAndroidFont())) {
                TypefaceInflaterFactory factory = new TypefaceInflaterFactory(TypefaceHelper.getTypeface(getAssets(), config.getAndroidFont()), this);
                LayoutInflater.from(this).setFactory(factory);
            }
            super.onCreate(savedInstanceState);

            setTheme(R.style.LightTheme);
            ActivityHelper.applyTheme(this);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle(getTitleResId());
            }
        } else {
            // Without a mobile config, none of the font, theme or action bar setup happens.
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        // Returning false while progress shows ignores every menu tap, including up, so a running
        // operation is not abandoned.
        if (isProgressShowing()) {
            result = false;
        } else if (menuItem.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    /**
     * String resource id shown as the action bar title; it is only read when a config exists.
     */
    protected abstract int getTitleResId();
}
