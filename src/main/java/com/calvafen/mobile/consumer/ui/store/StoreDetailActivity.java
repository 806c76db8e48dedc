/*
 * Shows one store passed in the launching intent. createIntent puts StoreModel.toBundle() under
 * the "store" extra. onCreate parses that bundle's "storeModel" string with Gson, then fills the
 * summary, the week's hours, events and website. A missing store ends the screen with an error.
 */
package com.calvafen.mobile.consumer.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponseEntry;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.views.StoreHoursView;
import com.calvafen.mobile.consumer.views.StoreSummaryView;

/**
 * One store: address, call and directions, the week's hours, its events and website.
 */
public class StoreDetailActivity extends AbstractStyledActivity {
    private static final String EXTRA_STORE = "store";

    private StoreModel store;

    public static Intent createIntent(Context context, StoreModel store) {
        return new Intent(context, StoreDetailActivity.class).putExtra(EXTRA_STORE, store.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra(EXTRA_STORE);
        // The store is set before super.onCreate, so it is already available if the base class
        // asks getTitleText during setup.
        store = bundle == null ? null : new Gson().fromJson(bundle.getString("storeModel"), StoreModel.class);
        super.onCreate(savedInstanceState);
        // Either a missing extra or JSON that parses to null lands here, before any layout is set.
        if (store == null) {
            finishWithError("No store to show");
            return;
        }
        setContentView(R.layout.activity_store_detail);

        // StoreSummaryView takes a search entry, so the bare store is wrapped in one.
        StoreSearchResponseEntry entry = new StoreSearchResponseEntry();
        entry.setStore(store);
        ((StoreSummaryView) findViewById(R.id.store_summary)).setStore(entry);
        ((StoreHoursView) findViewById(R.id.store_hours)).setStoreHours(store.getHours());
        // orNull turns an absent optional into null, which hides that view.
        showOptional((TextView) findViewById(R.id.store_events), store.getStoreEvents().orNull());
        showOptional((TextView) findViewById(R.id.store_website), store.getWebsite().orNull());
    }

    private static void showOptional(TextView view, String text) {
        view.setText(text);
        // A null text hides the view. Any non-null text, even an empty one, leaves it visible.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getTitleText() {
        return store == null ? null : store.getName();
    }

    @Override
    protected String getScreenName() {
        return "STORE_DETAIL";
    }
}
