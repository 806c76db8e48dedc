package com.calvafen.mobile.consumer.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.cart.CartMenu;
import com.calvafen.mobile.consumer.deeplink.NewProductSearchRoute;
import com.calvafen.mobile.consumer.deeplink.StoreSearchDeepLink;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.navigation.ProfileMenuHelper;
import com.calvafen.mobile.consumer.util.ActivityHelper;
import com.calvafen.mobile.consumer.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity styled from the mobile config: theme, action bar colours and title, the styler over
 * the content views, and (with hasActionBarMenu) the profile icon and the config's top-bar items
 * (search; cart or store locator) in the action bar.
 */
public abstract class AbstractStyledActivity extends AbstractLoggingActivity {
    private static final AppLogger log = new AppLogger(AbstractStyledActivity.class);

    /** Set by screens that show the profile icon and the top-bar items in the action bar. */
    protected boolean hasActionBarMenu = false;

    protected boolean usesDarkTheme() {
        return false;
    }

    /** The action bar title, or null to keep the activity label. */
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, while no views have been inflated yet.
        setTheme(usesDarkTheme() ? android.support.v7.appcompat.R.style.Theme_AppCompat : R.style.LightTheme);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Every styled screen shows the up arrow, and onOptionsItemSelected turns a press into
            // back.
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (getTitleText() != null) {
                actionBar.setTitle(getTitleText());
            }
        }
        if (getMobileConfig() != null) {
            ActivityHelper.applyTheme(this);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (getMobileConfig() != null) {
            // onContentChanged runs after each setContentView, so every new content tree under the
            // content root gets styled.
            MobileConfigManager.getInstance().getStyler().styleViews((ViewGroup) findViewById(android.R.id.content));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasActionBarMenu) {
            // The cart badge follows the cart, which other screens may have changed.
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true even when nothing is added, so the menu is still shown.
        super.onCreateOptionsMenu(menu);
        MobileConfig config = getMobileConfig();
        if (hasActionBarMenu && config != null) {
            // The profile item appears only when the config gives a menu icon URL.
            if (!TextUtils.isEmpty(config.getMenuIconUrl())) {
                MenuItem profileItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.profile_label);
                profileItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                profileItem.setActionView(R.layout.actionbar_profile);
                ProfileMenuHelper.setupProfileMenu(this, profileItem);
            }
            // The left slot can only be search. The right slot is either the cart or the store
            // locator, never both.
            if ("SEARCH".equals(config.getTopBarLeftType())) {
                menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.search_query_hint)
                        .setIcon(R.drawable.ic_search_white)
                        .setIntent(new NewProductSearchRoute().createIntent(this))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            String rightType = config.getTopBarRightType();
            if ("CART".equals(rightType)) {
                MenuItem cartItem = menu.add(Menu.NONE, R.id.action_cart, Menu.NONE, R.string.menu_drawer_cart);
                cartItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The cart uses its own action view, which updateCartMenuItem fills in, for
                // example with the badge.
                cartItem.setActionView(R.layout.actionbar_cart);
                CartMenu.updateCartMenuItem(this, cartItem);
            } else if ("LOCATION".equals(rightType)) {
                menu.add(Menu.NONE, R.id.action_store_locator, Menu.NONE, R.string.stores_title)
                        .setIntent(new StoreSearchDeepLink().createIntent(this))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home means back here; AbstractDrawerActivity overrides this to toggle its drawer.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads a JSON array extra written by Gson; null when absent or unreadable.
     */
    public <T> T[] getIntentExtraArray(String key, Class<T[]> arrayClass) {
        // arrayClass is the array type, for example Item[].class, so Gson reads the JSON array
        // straight into it.
        return getIntentExtraObject(key, arrayClass);
    }

    /**
     * Reads an object extra written by Gson; null when absent or unreadable.
     */
    public <T> T getIntentExtraObject(String key, Class<T> modelClass) {
        String json = getIntent().getStringExtra(key);
        // A missing extra gives null without a log entry; only an unreadable one is logged.
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, modelClass);
        } catch (JsonParseException e) {
            log.warnWithException("Bad extra " + key, e);
            return null;
        }
    }

    /**
     * Reads a JSON object extra; null when absent or unreadable.
     */
    public JSONObject getIntentExtraJson(String key) {
        String json = getIntent().getStringExtra(key);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            log.warnWithException("Bad extra " + key, e);
            return null;
        }
    }
}
