/*
 * Carries the drawer's menu items as JSON in the intent, and on each resume decodes them and
 * builds rows into a vertical list inside a scroll view through NavMenuBuilder. Which rows show
 * depends on the merchant-login flag, on whether a session token exists, and on several config
 * values.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.navigation.NavMenuBuilder;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import java.util.Arrays;
import java.util.List;

/**
 * A sub menu of the navigation drawer, as rows built the way the drawer builds its own.
 */
public class SettingsActivity extends AbstractStyledActivity {
    private static final String EXTRA_MENU_ITEMS = "menuItems";

    private LinearLayout links;

    /**
     * The flag is accepted as the drawer passes it (false); the screen does not read it.
     */
    public static Intent newIntent(Activity activity, List<NavMenuItem> items, boolean unused) {
        // Gson turns the list into a String extra; onResume reads it back as an array of the same
        // type.
        return new Intent(activity, SettingsActivity.class).putExtra(EXTRA_MENU_ITEMS, new Gson().toJson(items));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        links = new LinearLayout(this);
        links.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(links);
        // The background color is set only when a config is loaded.
        if (getMobileConfig() != null) {
            scrollView.setBackgroundColor(getMobileConfig().getIosMenuBackgroundColor());
        }
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state decides which rows show, so they are rebuilt each time.
        NavMenuItem[] items = getIntentExtraArray(EXTRA_MENU_ITEMS, NavMenuItem[].class);
        MobileConfig config = getMobileConfig();
        // Old rows are removed first so that repeated resumes do not append duplicates.
        links.removeAllViews();
        // With no items, or no config, the screen stays empty.
        if (items != null && items.length > 0 && config != null) {
            NavMenuBuilder.addMenuItems(this, CalvaFenApplication.getInstance().getAdobeAnalytics(), links, Arrays.asList(items),
                    AppConfig.isEnabled(AppConfig.ConfigKey.HAS_MERCHANT_LOGIN), SessionCache.getToken().isPresent(), null,
                    config.hasCategoryBrowse(), config.isNativeCheckout(), config.getPaymentInformationUrl(),
                    config.getShippingAddressesUrl(), config.getOrderHistoryUrl(), config.getMenuTextStyle(), null);
        }
    }

    @Override
    protected String getScreenName() {
        return "SETTINGS";
    }
}
