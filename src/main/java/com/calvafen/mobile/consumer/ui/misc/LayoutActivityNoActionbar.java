package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.views.form.button.ButtonConfig;

import dagger.android.AndroidInjection;

/**
 * A full-screen layout without an action bar, for the login, sign-up and forgot-password layouts.
 * A successful login or sign-up opens the main screen or, for callers waiting on a result, returns
 * RESULT_OK. A layout sign-up link returns 2 to product detail (see DeepLinkClickListener).
 */
public class LayoutActivityNoActionbar extends AbstractStyledActivity implements LandingLayoutFragment.AuthResultListener {
    private static final String EXTRA_LAYOUT_ID = "layoutId";
    private static final String EXTRA_SHOULD_GO_TO_MAIN = "EXTRA_SHOULD_GO_TO_MAIN";
    private static final String EXTRA_SHOULD_FIRE_ANALYTICS = "shouldFireAnalytics";
    /** Offers the layout's continue-as-guest button (a sign-in asked for on the way to checkout). */
    public static final String EXTRA_CONTINUE_AS_GUEST = "continueAsGuest";

    public static Intent createIntent(Context context, String layoutId, boolean shouldGoToMain, boolean shouldFireAnalytics) {
        return new Intent(context, LayoutActivityNoActionbar.class)
                .putExtra(EXTRA_LAYOUT_ID, layoutId)
                .putExtra(EXTRA_SHOULD_GO_TO_MAIN, shouldGoToMain)
                .putExtra(EXTRA_SHOULD_FIRE_ANALYTICS, shouldFireAnalytics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so the fields are set before any restored fragment
        // can reach this activity.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // The theme may give no action bar at all, so it is only hidden when there is one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, LandingLayoutFragment.newAnalyticsInstance(
                            getIntent().getStringExtra(EXTRA_LAYOUT_ID), null,
                            getIntent().getBooleanExtra(EXTRA_SHOULD_FIRE_ANALYTICS, true),
                            getIntent().getBooleanExtra(EXTRA_CONTINUE_AS_GUEST, false)))
                    .commit();
        }
    }

    @Override
    public void onAuthResult(LoginResponse loginResponse, ButtonConfig.Action action, AnalyticsEvent event) {
        // Forgot-password closes the screen without setting a result, so a waiting caller sees
        // RESULT_CANCELED.
        if (action == ButtonConfig.Action.FORGOTPASSWORD) {
            finish();
        } else if (loginResponse != null) {
            if (getIntent().getBooleanExtra(EXTRA_SHOULD_GO_TO_MAIN, false)) {
                // No result is set on this path, so a caller waiting on a result sees
                // RESULT_CANCELED.
                LoginHelper.openMainActivity(this);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * The layout fragment names the screen after its layout.
     */
    @Override
    protected String getScreenName() {
        return null;
    }
}
