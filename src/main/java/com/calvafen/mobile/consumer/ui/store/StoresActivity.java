/*
 * Hosts a StoreLocatorFragment and decides from the intent's mode extra what a tapped store does.
 * The factory intents set the extras that onCreate turns into fragment arguments: a query, a
 * coordinate pair, or neither, which tells the fragment to use the device location.
 * onStoreSelected and getTitleText each read the mode from the intent again, with browse as the
 * default.
 */
package com.calvafen.mobile.consumer.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponseEntry;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

/**
 * Store locator screen. In browse mode a tapped store opens its details; in select mode it is
 * returned under "store" (StoreModel.toBundle()); set-my-store mode also keeps it as the store
 * that searches use.
 */
public class StoresActivity extends AbstractStyledActivity implements StoreSelectionListener {
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_QUERY = "query";
    private static final String EXTRA_LATITUDE = "latitude";
    private static final String EXTRA_LONGITUDE = "longitude";
    /**
     * Values stored under EXTRA_MODE. An intent without the extra behaves as browse.
     */
    private static final int MODE_BROWSE = 0;
    private static final int MODE_SET_MY_STORE = 1;
    private static final int MODE_SELECT = 2;

    public static Intent createQueryIntent(Context context, String query) {
        return new Intent(context, StoresActivity.class).putExtra(EXTRA_QUERY, query);
    }

    public static Intent createLatLongIntent(Context context, double latitude, double longitude) {
        return new Intent(context, StoresActivity.class).putExtra(EXTRA_LATITUDE, latitude).putExtra(EXTRA_LONGITUDE, longitude);
    }

    public static Intent createNearMeIntent(Context context) {
        return new Intent(context, StoresActivity.class);
    }

    public static Intent createSetMyStoreIntent(Context context) {
        // Set-my-store and select both build on the near-me intent, so the list starts from the
        // device location.
        return createNearMeIntent(context).putExtra(EXTRA_MODE, MODE_SET_MY_STORE);
    }

    public static Intent createSelectIntent(Context context) {
        return createNearMeIntent(context).putExtra(EXTRA_MODE, MODE_SELECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only the first creation adds the fragment. After recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Both extras are needed. A single coordinate counts as none, so the 0 defaults are
            // never used.
            boolean located = intent.hasExtra(EXTRA_LATITUDE) && intent.hasExtra(EXTRA_LONGITUDE);
            String query = intent.getStringExtra(EXTRA_QUERY);
            // nearMe is true only with neither a query nor coordinates. createQueryIntent, for
            // example, sets a query, so nearMe is false.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, StoreLocatorFragment.newInstance(query,
                            located ? intent.getDoubleExtra(EXTRA_LATITUDE, 0) : null,
                            located ? intent.getDoubleExtra(EXTRA_LONGITUDE, 0) : null,
                            query == null && !located))
                    .commit();
        }
    }

    @Override
    public void onStoreSelected(StoreModel store) {
        // Read on every tap, defaulting to browse when no mode extra is present.
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_BROWSE);
        if (mode == MODE_BROWSE) {
            // Browse mode opens the store's details and keeps this screen open.
            startActivity(StoreDetailActivity.createIntent(this, store));
            return;
        }
        if (mode == MODE_SET_MY_STORE) {
            // Set-my-store saves the store, wrapped in a search entry and serialised with Gson,
            // under YOUR_STORE_FOR_SEARCH. It then returns the store the same way select mode
            // does.
            StoreSearchResponseEntry entry = new StoreSearchResponseEntry();
            entry.setStore(store);
            AppConfig.setValue(AppConfig.ConfigKey.YOUR_STORE_FOR_SEARCH, new Gson().toJson(entry));
        }
        // Callers read the result from the "store" extra as a StoreModel bundle.
        setResult(RESULT_OK, new Intent().putExtra("store", store.toBundle()));
        finish();
    }

    @Override
    protected String getTitleText() {
        // The title follows the same mode extra as onStoreSelected.
        switch (getIntent().getIntExtra(EXTRA_MODE, MODE_BROWSE)) {
            case MODE_SET_MY_STORE:
                return getString(R.string.set_my_store_title);
            case MODE_SELECT:
                return getString(R.string.checkout_choose_store);
            default:
                return getString(R.string.stores_title);
        }
    }

    @Override
    protected String getScreenName() {
        return "STORE_LOCATOR";
    }
}
