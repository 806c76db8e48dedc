/*
 * Opens one LandingLayoutFragment, either by layout id or from a JSON string, along with an
 * analytics event, and sets the action-bar title from the title extra. The fragment reports its
 * form results through onAuthResult. A login response or a forgot-password action there closes the
 * screen with RESULT_OK.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.views.form.button.ButtonConfig;

import org.json.JSONObject;

/**
 * One config layout, by id or as prebuilt JSON, titled with the layout's name. A login, sign-up or
 * forgot-password form in it closes the screen once done.
 */
public class SingleLayoutActivity extends AbstractStyledActivity implements LandingLayoutFragment.AuthResultListener {
    private static final String EXTRA_LAYOUT_ID = "layoutId";
    private static final String EXTRA_LAYOUT_JSON = "layoutJson";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_EVENT = "ae";

    /**
     * The unnamed flag and preview are accepted as the deep links pass them; no layout reads them.
     */
    public static Intent createIntent(Context context, String layoutId, boolean unused, String title, boolean preview, String event) {
        // Only the id, title and event go into the intent.
        return new Intent(context, SingleLayoutActivity.class)
                .putExtra(EXTRA_LAYOUT_ID, layoutId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_EVENT, event);
    }

    public static Intent createIntent(Context context, JSONObject layout, boolean unused, String event) {
        // The JSON is stored as a string; there is no title extra, so setLayoutTitle leaves the
        // current title.
        return new Intent(context, SingleLayoutActivity.class)
                .putExtra(EXTRA_LAYOUT_JSON, layout.toString())
                .putExtra(EXTRA_EVENT, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Runs on every create, not only the first, so a recreated screen gets its title again.
        setLayoutTitle(getIntent().getStringExtra(EXTRA_TITLE));
        if (savedInstanceState == null) {
            String layoutId = getIntent().getStringExtra(EXTRA_LAYOUT_ID);
            String event = getIntent().getStringExtra(EXTRA_EVENT);
            // The id takes precedence; the JSON extra is read only when no id is set.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, layoutId != null
                            ? LandingLayoutFragment.newLayoutInstance(layoutId, getIntent().getStringExtra(EXTRA_TITLE), event)
                            : LandingLayoutFragment.newJsonLayoutInstance(getIntent().getStringExtra(EXTRA_LAYOUT_JSON), event))
                    .commit();
        }
    }

    @Override
    public void onAuthResult(LoginResponse loginResponse, ButtonConfig.Action action, AnalyticsEvent event) {
        // A null response with any action other than forgot-password leaves the screen open.
        if (loginResponse != null || action == ButtonConfig.Action.FORGOTPASSWORD) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void setLayoutTitle(String title) {
        // A null title, or no action bar, leaves the current title unchanged.
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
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
